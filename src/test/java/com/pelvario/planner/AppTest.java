/*
 * Robolectric tests of the app's start-up wiring. The first checks that the application instance,
 * push token, logger, React module and current activity are connected, and released on destroy.
 * The second checks that crash reports carry channel, React Native version and user id. The third
 * checks how ActivityManager orders and finishes activities. Robolectric creates MainApplication,
 * so onCreate's setup has run before each test body, and activities are started through
 * JsSide.start.
 */
package com.pelvario.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.pelvario.planner.manager.ActivityManager;
import com.pelvario.planner.manager.BuglyManager;
import com.pelvario.planner.module.PlannerModule;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsTheAppAndTheReactInstance() {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(application, MainApplication.getInstance());
        assertNotNull(XGPushConfig.getToken(application));
        Logger.i("logger is set up");
        // Passes only if onCreate added the AndroidLogAdapter, because ShadowLog captures what
        // reaches android.util.Log.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("logger is set up")));

        ActivityController<MainActivity> controller = JsSide.start(null);
        MainActivity activity = controller.get();
        // MainActivity.onCreate registers itself, so the newest activity is on top.
        assertSame(activity, ActivityManager.getTopActivity());
        PlannerModule module = JsSide.module();
        assertEquals("IPlanner", module.getName());
        // The React context's current activity follows the host lifecycle: setup's resume sets it,
        // and destroy clears it.
        assertSame(activity, JsSide.reactContext().getCurrentActivity());

        controller.pause().stop().destroy();
        // onDestroy removed the activity from ActivityManager, so it is no longer on top.
        assertNotSame(activity, ActivityManager.getTopActivity());
        assertNull(JsSide.reactContext().getCurrentActivity());
    }

    @Test
    public void crashReportsCarryChannelBundleAndUser() {
        BuglyManager.init(MainApplication.getInstance());
        assertEquals("official", CrashReport.getAppChannel());
        assertEquals("0.61.5", CrashReport.getUserData(MainApplication.getInstance(), "rnVersion"));
        BuglyManager.setUserId("alice");
        assertEquals("alice", CrashReport.getUserId());
    }

    @Test
    public void theLastAddedActivityIsOnTopAndFinishAllFinishesEach() {
        Activity first = JsSide.start(null).get();
        Activity second = JsSide.start(null).get();
        assertSame(second, ActivityManager.getTopActivity());
        // After finishAll both activities must still be registered, since removing second by hand
        // must then leave first on top.
        ActivityManager.finishAll();
        assertTrue(first.isFinishing() && second.isFinishing());
        ActivityManager.removeActivity(second);
        assertSame(first, ActivityManager.getTopActivity());
    }
}
