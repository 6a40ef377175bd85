// Stand-in for React Native's ReactApplication: the JVM can't load React Native's native bridge.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
