/*
 * Hosts the React Native screen and adds two hooks to its lifecycle. It registers itself with
 * ActivityManager when created and removes itself when destroyed. On every resume it asks
 * TPNSUtils whether a push notification click opened it.
 */
package com.pelvario.planner;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.pelvario.planner.manager.ActivityManager;
import com.pelvario.planner.tpns.TPNSUtils;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TPNSUtils.handlePushClick(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent keeps returning the intent that first created the activity, so
        // anything onResume reads from the intent would miss one delivered to an existing
        // instance.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
}
