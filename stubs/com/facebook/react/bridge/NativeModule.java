// Stand-in for React Native's NativeModule: the JVM can't load React Native's native bridge.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
