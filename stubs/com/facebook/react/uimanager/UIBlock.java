// Stand-in for React Native's UIBlock: the JVM can't load React Native's native bridge.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
