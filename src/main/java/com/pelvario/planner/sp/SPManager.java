/*
 * Singleton over the private "planner" preferences file, which it fetches through MainApplication
 * on every call. The bundle getters return an empty string when their key is unset, and setUserId
 * stores the user id.
 */
package com.pelvario.planner.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvario.planner.MainApplication;

public class SPManager {
    private static final SPManager sInstance = new SPManager();

    public static SPManager get() {
        return sInstance;
    }

    private SharedPreferences preferences() {
        return MainApplication.getInstance().getSharedPreferences("planner", Context.MODE_PRIVATE);
    }

    public String getBundleVersion() {
        return preferences().getString("bundleVersion", "");
    }

    public String getBundleCode() {
        return preferences().getString("bundleCode", "");
    }

    public void setUserId(String userId) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after it already sees the new value.
        preferences().edit().putString("userId", userId).apply();
    }
}
