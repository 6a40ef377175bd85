// Stand-in for React Native's ReactInstanceManager: it creates the context and the packages' modules
// on the JVM, where React Native's native bridge and JS engine can't load.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    public void onHostResume(Activity activity) {
        // Modules are built here on the first resume, synchronously; React Native builds its
        // context in the background at startup, not in onHostResume.
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            mReactContext.addNativeModule(new UIManagerModule(mReactContext));
            for (ReactPackage reactPackage : mPackages) {
                mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
            }
        }
        mReactContext.setCurrentActivity(activity);
    }

    public void onHostDestroy(Activity activity) {
        if (mReactContext != null && mReactContext.getCurrentActivity() == activity) {
            mReactContext.setCurrentActivity(null);
        }
    }
}
