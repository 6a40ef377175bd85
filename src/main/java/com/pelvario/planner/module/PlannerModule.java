/*
 * Exposes native features to JavaScript as a React Native module registered under the name
 * IPlanner. Promise-based methods answer queries about the app, the push token, the last push
 * click, the auth flag and version data. Fire-and-forget methods record login state in SPManager
 * and Bugly. Several methods need the current activity and reject with ERROR_NULL_ACTIVITY when
 * there is none. captureWholeWebView settles its promise later through a queued UI block, and
 * checkVersion through a VcsClient callback.
 */
package com.pelvario.planner.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.pelvario.planner.BuildConfig;
import com.pelvario.planner.MainApplication;
import com.pelvario.planner.MainHelper;
import com.pelvario.planner.manager.BuglyManager;
import com.pelvario.planner.other.Toaster;
import com.pelvario.planner.sp.SPManager;
import com.pelvario.planner.tpns.TPNSUtils;
import com.pelvario.planner.tpns.XGPushClickedWrapper;
import com.pelvario.planner.update.UpdateHelper;
import com.pelvario.planner.upgrade.utils.VersionUtil;
import com.pelvario.planner.vcs.VcsClient;
import com.pelvario.planner.vcs.VcsManager;
import com.pelvario.planner.wrapper.ReadableMapWrapper;
import com.tencent.android.tpush.XGPushConfig;

@SuppressWarnings("unused")
public class PlannerModule extends ReactContextBaseJavaModule {

    public static final String TAG = "PlannerModule";
    public static final String ERROR_NULL_ACTIVITY = "The current activity is null.";
    /**
     * Kept so captureWholeWebView can reach UIManagerModule and pass the context on to
     * WebViewShot.
     */
    private final ReactApplicationContext reactContext;

    public PlannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript finds the module in NativeModules under this name.
        return "IPlanner";
    }

    @ReactMethod
    public void toast(ReadableMap readableMap, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(new Throwable(ERROR_NULL_ACTIVITY));
            return;
        }
        // Both keys are read with the plain ReadableMap getters, so the caller must supply message
        // and androidLong.
        String message = readableMap.getString("message");
        boolean androidLong = readableMap.getBoolean("androidLong");
        Toaster.show(message, androidLong);
        promise.resolve("");
    }

    @ReactMethod
    public void getAppInfo(ReadableMap arg, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(new Throwable(ERROR_NULL_ACTIVITY));
            return;
        }
        WritableMap writableMap = Arguments.createMap();
        // Resolves one map that combines the build flag, the installed app version, the stored
        // bundle version and code, and the bundle version shipped in the app's assets.
        writableMap.putBoolean("atTest", BuildConfig.AT_TEST);
        writableMap.putString("appVersion", VersionUtil.getNowVersionName(activity));
        writableMap.putString("bundleVersion", SPManager.get().getBundleVersion());
        writableMap.putString("bundleCode", SPManager.get().getBundleCode());
        writableMap.putString("basicBundleVersion", UpdateHelper.getAssetsBundleVersion(activity));
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void getCheckVersionData(ReadableMap arg, Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        String data = VcsManager.sCheckVersionData;
        // Null or empty cached version data becomes an empty string, so JavaScript always receives
        // a string field.
        writableMap.putString("versionData", TextUtils.isEmpty(data) ? "" : data);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void onInit(ReadableMap arg, Promise promise) {
        ReadableMapWrapper wrapper = new ReadableMapWrapper(arg);
        String loginName = wrapper.getString("loginName", "");
        // An empty or missing loginName leaves the Bugly user id as it was.
        if (!TextUtils.isEmpty(loginName)) {
            BuglyManager.setUserId(loginName);
        }

        promise.resolve("");
    }

    @ReactMethod
    public void downloadPreviewFile(ReadableMap arg, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(new Throwable(ERROR_NULL_ACTIVITY));
            return;
        }
        ReadableMapWrapper wrapper = new ReadableMapWrapper(arg);
        String uriAddress = wrapper.getString("uri", "");

        try {
            if (TextUtils.isEmpty(uriAddress)) {
                promise.reject(new Throwable("The uri is empty."));
                return;
            }

            // The uri is opened with ACTION_VIEW, so whichever installed app handles that scheme
            // or type shows or downloads it. A parse or launch exception goes to the catch.
            Uri uri = Uri.parse(uriAddress);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
        promise.resolve("");
    }


    @ReactMethod
    public void captureWholeWebView(int viewTag, ReadableMap options, final Promise promise) {
        // quality is a fraction that WebViewShot multiplies by 100 for JPEG compression, so 0.8
        // gives 80.
        double quality = options.getDouble("quality");
        try {
            Activity activity = getCurrentActivity();
            UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
            if (uiManager != null) {
                // The block runs on the UI thread when the UI manager flushes its queued
                // operations, at which point the React tag can be resolved to a native view.
                // WebViewShot settles the promise.
                WebViewShot task = new WebViewShot(viewTag, quality, reactContext, activity, promise);
                uiManager.addUIBlock(task);
            }
        } catch (Throwable e) {
            promise.reject("", "Failed to snapshot view tag " + viewTag);
        }
    }

    @ReactMethod
    public void getPushToken(ReadableMap options, Promise promise) {
        try {
            // Reads the token from the TPNS config, and any exception thrown by the SDK rejects
            // the promise.
            String deviceToken = XGPushConfig.getToken(MainApplication.getInstance());
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("token", deviceToken);
            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getPushClick(ReadableMap options, Promise promise) {
        try {
            // Holds the last push click recorded by TPNSUtils. When no click has been seen, the
            // promise resolves with null.
            XGPushClickedWrapper lastWrapper = TPNSUtils.sLastPushClickedWrapper;
            if (lastWrapper == null) {
                promise.resolve(null);
            } else {
                promise.resolve(lastWrapper.toMap());
            }
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void onLogin(ReadableMap options) {
        ReadableMapWrapper wrapper = new ReadableMapWrapper(options);
        String userId = wrapper.getString("userId");

        // 存储
        SPManager.get().setUserId(userId);
        BuglyManager.setUserId(wrapper.getString("loginName"));

        Activity activity = getCurrentActivity();
        // When the activity is live, login also starts a version check, with no callback, unlike
        // checkVersion below.
        if (activity != null && !activity.isFinishing()) {
            VcsManager.checkVersion(activity);
        }
    }

    @ReactMethod
    public void onLogout(ReadableMap options) {
        // Logging out clears only the stored user id, and the Bugly user id stays set.
        SPManager.get().setUserId("");
    }

    @ReactMethod
    public void setAuthFlag(ReadableMap options) {
        // The flag string goes to MainHelper, and getAuthFlag reads it back from there.
        MainHelper.setAuthFlag(options.getString("value"));
    }

    @ReactMethod
    public void getAuthFlag(ReadableMap arg, Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("value", MainHelper.getAuthFlag());
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void checkVersion(ReadableMap arg, final Promise promise) {
        Activity activity = getCurrentActivity();
        // A finishing activity is rejected the same way as a missing one, with the same message.
        if (activity == null || activity.isFinishing()) {
            promise.reject(new Throwable(ERROR_NULL_ACTIVITY));
            return;
        }
        // With an activity, the promise is settled through this callback, with the raw version
        // string on success.
        VcsManager.checkVersion(activity, new VcsClient.VcsCallback() {
            @Override
            public void onFailed(Exception e) {
                promise.reject(e);
            }

            @Override
            public void onSuccess(String versionData) {
                promise.resolve(versionData);
            }
        });
    }
}
