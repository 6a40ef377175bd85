/*
 * Pushes native-side events to the React Native JavaScript layer as device events. Each public
 * post method builds a map payload and hands it, with a fixed event name, to the private post.
 * That method finds the current React context through the application's ReactNativeHost and emits
 * through RCTDeviceEventEmitter. When React has no instance manager or context yet, the event is
 * dropped silently and is not queued.
 */
package com.pelvario.planner.event;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.orhanobut.logger.Logger;
import com.pelvario.planner.BuildConfig;
import com.pelvario.planner.MainApplication;
import com.pelvario.planner.sensors.SensorsFocusPopup;
import com.pelvario.planner.tpns.XGPushClickedWrapper;

import java.util.HashMap;

/**
 * 用来和 RN 通信
 */
public class RnEventManager {


    @SuppressLint("VisibleForTests")
    private static void post(String eventName, WritableMap params) {
        if (BuildConfig.AT_TEST) {
            // Only test builds log, and they convert a copy of the params rather than the map that
            // is emitted.
            HashMap logMap = params == null ? null : params.copy().toHashMap();
            Logger.t("RnEventManager").i("发送 RN 事件：eventName = %s, params = %s", eventName, logMap);
        }
        ReactInstanceManager reactInstanceManager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        if (reactInstanceManager == null) {
            return;
        }
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }


    public static void postSensorsFocusPopup(SensorsFocusPopup bodyBean) {
        post("on_sensors_focus_popup", bodyBean.toMap());
    }

    public static void postPushClick(XGPushClickedWrapper wrapper) {
        // A null wrapper or a null map skips the event with a warning. toMap is called again below
        // to build the payload.
        if (wrapper == null || wrapper.toMap() == null) {
            Logger.t("RnEventManager").w("postTPNSClick, wrapper or it's map is null");
            return;
        }
        post("on_push_click", wrapper.toMap());
    }

    public static void postOnCheckVersion(String versionData) {
        // Null or empty version data emits nothing.
        if (TextUtils.isEmpty(versionData)) {
            return;
        }
        WritableMap map = Arguments.createMap();
        map.putString("versionData", versionData);
        post("on_check_version", map);
    }
}
