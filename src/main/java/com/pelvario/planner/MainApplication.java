/*
 * Application entry point for the whole process. onCreate first publishes the instance for static
 * access, then sets up logging, crash reporting and push registration. The React Native host it
 * owns supplies one package, PlannerPackage. MainHelper, SPManager, Toaster and others reach the
 * context through getInstance, so they work only after onCreate has run.
 */
package com.pelvario.planner;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.pelvario.planner.manager.BuglyManager;
import com.pelvario.planner.module.PlannerPackage;
import com.pelvario.planner.tpns.TPNSUtils;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Null until onCreate assigns it.
     */
    private static MainApplication sInstance;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new PlannerPackage());
        }
    };

    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below, so anything they reach through getInstance
        // already sees this instance.
        sInstance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        BuglyManager.init(this);
        TPNSUtils.registerPush(this);
    }
}
