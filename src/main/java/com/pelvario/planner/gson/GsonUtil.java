/*
 * Enum singleton that shares one default Gson instance for parsing and, through toString, for
 * writing any object as JSON.
 */
package com.pelvario.planner.gson;

import com.google.gson.Gson;

public enum GsonUtil {
    INSTANCE;

    private final Gson mGson = new Gson();

    public Gson getGson() {
        return mGson;
    }

    public String toString(Object object) {
        return mGson.toJson(object);
    }
}
