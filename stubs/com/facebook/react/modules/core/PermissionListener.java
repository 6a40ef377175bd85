// Stand-in for React Native's PermissionListener: the JVM can't load React Native's native bridge.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
