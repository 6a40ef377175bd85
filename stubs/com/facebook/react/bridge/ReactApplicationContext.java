// Stand-in for React Native's ReactApplicationContext: the JVM can't load React Native's native bridge.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
