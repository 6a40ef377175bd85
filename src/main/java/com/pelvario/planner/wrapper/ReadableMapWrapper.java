/*
 * Null-tolerant reader over a React Native ReadableMap. getString returns the default for a null
 * map, a missing key or an explicit null value; without a given default, that is an empty string.
 * Otherwise it returns the map's own string.
 */
package com.pelvario.planner.wrapper;

import com.facebook.react.bridge.ReadableMap;

public class ReadableMapWrapper {
    private final ReadableMap mMap;

    public ReadableMapWrapper(ReadableMap map) {
        mMap = map;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        if (mMap == null || !mMap.hasKey(key) || mMap.isNull(key)) {
            return defaultValue;
        }
        return mMap.getString(key);
    }
}
