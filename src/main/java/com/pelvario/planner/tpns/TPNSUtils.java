/*
 * Connects the Tencent push SDK to the app. registerPush is called from MainApplication.onCreate.
 * handlePushClick runs from MainActivity.onResume; when the SDK reports a notification click, it
 * wraps the click, keeps it in sLastPushClickedWrapper and passes it to
 * RnEventManager.postPushClick.
 */
package com.pelvario.planner.tpns;

import android.app.Activity;
import android.content.Context;

import com.pelvario.planner.event.RnEventManager;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

public class TPNSUtils {
    /**
     * Holds the most recent click; nothing here clears it, so it stays until a later click
     * replaces it.
     */
    public static XGPushClickedWrapper sLastPushClickedWrapper;

    public static void registerPush(Context context) {
        XGPushManager.registerPush(context);
    }

    public static void handlePushClick(Activity activity) {
        XGPushClickedResult result = XGPushManager.onActivityStarted(activity);
        // A null result means the SDK has no notification click for this start, so nothing is
        // stored or posted.
        if (result != null) {
            sLastPushClickedWrapper = new XGPushClickedWrapper(result);
            RnEventManager.postPushClick(sLastPushClickedWrapper);
        }
    }
}
