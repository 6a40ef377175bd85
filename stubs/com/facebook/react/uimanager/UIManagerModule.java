// Stand-in for React Native's UIManagerModule: it runs UI blocks on the main thread against the
// current activity's views, since React Native's native bridge can't load on the JVM.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public void addUIBlock(UIBlock block) {
        new Handler(Looper.getMainLooper()).post(() -> block.execute(new NativeViewHierarchyManager(getCurrentActivity())));
    }
}
