// Stand-in for React Native's DeviceEventManagerModule: the JVM can't load React Native's native bridge.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
