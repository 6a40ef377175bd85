// Stand-in for React Native's WritableMap, a plain map on the JVM, where React Native's native
// maps can't load.
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public WritableMap copy() {
        WritableMap copy = new WritableMap();
        copy.mMap.putAll(mMap);
        return copy;
    }
}
