// Stand-in for React Native's NativeViewHierarchyManager: a view's tag is its id in the activity.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

public class NativeViewHierarchyManager {
    private final Activity mActivity;

    NativeViewHierarchyManager(Activity activity) {
        mActivity = activity;
    }

    public View resolveView(int tag) {
        return mActivity == null ? null : mActivity.findViewById(tag);
    }
}
