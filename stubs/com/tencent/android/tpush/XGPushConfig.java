// Stand-in for Tencent push's XGPushConfig (the SDK is not served): the device token kept on the device.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return preferences(context).getString("token", null);
    }
}
