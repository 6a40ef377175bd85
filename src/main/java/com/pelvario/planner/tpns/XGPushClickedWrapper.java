/*
 * Turns a push-click result from the Tencent push SDK into a React Native map with the keys msgId,
 * title, content and customContent. A wrapper built with a null result returns null instead of a
 * map.
 */
package com.pelvario.planner.tpns;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.android.tpush.XGPushClickedResult;

public class XGPushClickedWrapper {
    private final XGPushClickedResult mResult;

    public XGPushClickedWrapper(XGPushClickedResult result) {
        mResult = result;
    }

    public WritableMap toMap() {
        if (mResult == null) {
            return null;
        }
        WritableMap map = Arguments.createMap();
        // The message id is converted with String.valueOf, so it crosses the bridge as text.
        map.putString("msgId", String.valueOf(mResult.getMsgId()));
        map.putString("title", mResult.getTitle());
        map.putString("content", mResult.getContent());
        map.putString("customContent", mResult.getCustomContent());
        return map;
    }
}
