// Stand-in for React Native's Arguments: the JVM can't load React Native's native maps.
package com.facebook.react.bridge;

import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableMap writableMap = new WritableMap();
        writableMap.mMap.putAll(map);
        return writableMap;
    }
}
