// Stand-in for Tencent push's XGPushManager (the SDK is not served): registering makes and keeps a
// device token; a click arrives as the extras of the intent that opened the activity.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context) {
        if (XGPushConfig.getToken(context) == null) {
            XGPushConfig.preferences(context).edit().putString("token", UUID.randomUUID().toString()).apply();
        }
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra("msgId")) {
            return null;
        }
        XGPushClickedResult result = new XGPushClickedResult(intent.getLongExtra("msgId", 0),
                intent.getStringExtra("title"), intent.getStringExtra("content"), intent.getStringExtra("custom_content"));
        intent.removeExtra("msgId");
        return result;
    }
}
