// Stand-in for React Native's ReadableMap, a plain map on the JVM, where React Native's native
// maps can't load.
package com.facebook.react.bridge;

import java.util.HashMap;

public class ReadableMap {
    protected final HashMap<String, Object> mMap = new HashMap<>();

    public boolean hasKey(String name) {
        return mMap.containsKey(name);
    }

    public boolean isNull(String name) {
        return mMap.get(name) == null;
    }

    public String getString(String name) {
        return (String) mMap.get(name);
    }

    public boolean getBoolean(String name) {
        return (Boolean) mMap.get(name);
    }

    public double getDouble(String name) {
        return ((Number) mMap.get(name)).doubleValue();
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mMap);
    }
}
