// Stand-in for React Native's PermissionAwareActivity: the JVM can't load React Native's native bridge.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
