/*
 * Unit tests that drive PlannerModule's bridge methods directly under Robolectric. JsSide serves
 * both as the promise passed to each method and as the record of events emitted toward JS. Each
 * test starts a fresh MainActivity through JsSide.start, and results are read from the promise's
 * settled, value and error fields, after idling the main looper where the work is posted.
 */
package com.pelvario.planner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.pelvario.planner.event.RnEventManager;
import com.pelvario.planner.module.PlannerModule;
import com.pelvario.planner.sensors.SensorsFocusPopup;
import com.pelvario.planner.tpns.TPNSUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlannerModuleTest {
    private ActivityController<MainActivity> controller;
    private PlannerModule module;

    @Before
    public void setUp() {
        // Clears the static last push click so one left by an earlier test can't reach
        // getPushClick, which must resolve null when nothing was clicked.
        TPNSUtils.sLastPushClickedWrapper = null;
        controller = JsSide.start(null);
        module = JsSide.module();
    }

    /**
     * Builds a bridge map from alternating keys and values, e.g. map("quality", 0.8) gives
     * {quality=0.8}; keys must be Strings, and an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Arguments.makeNativeMap(map);
    }

    @Test
    public void toastShowsTheTextLongOrShortAndNeedsAnActivity() {
        JsSide promise = new JsSide();
        // One promise serves both toasts because only the shown toast is checked, not the promise.
        module.toast(map("message", "saved", "androidLong", true), promise);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        module.toast(map("message", "short", "androidLong", false), promise);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // Destroying the activity makes the stub ReactInstanceManager drop the context's current
        // activity, leaving toast with no activity to show on.
        controller.pause().stop().destroy();
        JsSide rejected = new JsSide();
        module.toast(map("message", "lost", "androidLong", false), rejected);
        assertEquals(PlannerModule.ERROR_NULL_ACTIVITY, rejected.error);
    }

    @Test
    public void appInfoGivesVersionsAndTestFlag() {
        JsSide promise = new JsSide();
        module.getAppInfo(map(), promise);
        Map<?, ?> info = (Map<?, ?>) promise.value;
        assertEquals(true, info.get("atTest"));
        assertEquals("1.0.0", info.get("appVersion"));
        assertEquals("", info.get("bundleVersion"));
        assertEquals("1.0.0", info.get("basicBundleVersion"));
    }

    @Test
    public void sessionSetsCrashUserAndStoresUserId() {
        module.onInit(map("loginName", "bob"), new JsSide());
        assertEquals("bob", CrashReport.getUserId());
        // Without a loginName, the crash user set before stays in place.
        module.onInit(map(), new JsSide());
        assertEquals("bob", CrashReport.getUserId());

        module.onLogin(map("userId", "42", "loginName", "carol"));
        assertEquals("carol", CrashReport.getUserId());
        assertEquals("42", MainApplication.getInstance().getSharedPreferences("planner", Context.MODE_PRIVATE).getString("userId", null));
        module.onLogout(map());
        // Logout writes an empty userId rather than removing it; a removed key would read back as
        // the null default here.
        assertEquals("", MainApplication.getInstance().getSharedPreferences("planner", Context.MODE_PRIVATE).getString("userId", null));
    }

    @Test
    public void authFlagIsReadBackByANewModule() {
        module.setAuthFlag(map("value", "1"));
        JsSide promise = new JsSide();
        // A second module on a new context still sees the flag, so it outlives the module that set
        // it.
        new PlannerModule(new ReactApplicationContext(MainApplication.getInstance())).getAuthFlag(map(), promise);
        assertEquals("1", ((Map<?, ?>) promise.value).get("value"));
    }

    @Test
    public void previewFileIsOpenedByUri() {
        JsSide promise = new JsSide();
        module.downloadPreviewFile(map("uri", "https://example.com/plan.pdf"), promise);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/plan.pdf", intent.getDataString());
        // The promise resolves with an empty string as soon as the view intent is started.
        assertEquals("", promise.value);
        module.downloadPreviewFile(map("uri", ""), promise = new JsSide());
        assertEquals("The uri is empty.", promise.error);
    }

    @Test
    public void webViewCaptureSavesAJpegOrRejects() {
        MainActivity activity = controller.get();
        FrameLayout holder = new FrameLayout(activity);
        // Ids 7 and 8 act as react tags, since the stub NativeViewHierarchyManager resolves a tag
        // with findViewById.
        holder.setId(7);
        // Fixing the size at 40 by 30 and returning an empty recorded picture gives the capture
        // something to draw without real WebView rendering.
        holder.addView(new WebView(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(40, 30);
            }

            @Override
            public Picture capturePicture() {
                Picture picture = new Picture();
                picture.beginRecording(40, 30);
                picture.endRecording();
                return picture;
            }
        });
        FrameLayout empty = new FrameLayout(activity);
        empty.setId(8);
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(holder);
        root.addView(empty);

        JsSide saved = new JsSide();
        JsSide noView = new JsSide();
        JsSide noWebView = new JsSide();
        module.captureWholeWebView(7, map("quality", 0.8), saved);
        module.captureWholeWebView(99, map("quality", 0.8), noView);
        module.captureWholeWebView(8, map("quality", 0.8), noWebView);
        // The captures are checked only after idling the main looper, where the stub
        // UIManagerModule runs its posted UI blocks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((String) saved.value).endsWith(".jpg"));
        assertTrue(new File((String) saved.value).length() > 0);
        assertEquals("No view found with reactTag: 99", noView.error);
        // A tag whose view holds no WebView is rejected with the same message as a tag that has no
        // view at all.
        assertEquals("No view found with reactTag: 8", noWebView.error);
    }

    @Test
    public void pushTokenStaysAndAClickReachesJs() {
        JsSide first = new JsSide();
        JsSide second = new JsSide();
        module.getPushToken(map(), first);
        module.getPushToken(map(), second);
        String token = (String) ((Map<?, ?>) first.value).get("token");
        assertFalse(token.isEmpty());
        // Asking twice returns the same non-empty token.
        assertEquals(token, ((Map<?, ?>) second.value).get("token"));
        JsSide none = new JsSide();
        module.getPushClick(map(), none);
        // With no click recorded, the promise resolves with null rather than rejecting.
        assertTrue(none.settled);
        assertNull(none.value);

        Intent click = new Intent(MainApplication.getInstance(), MainActivity.class)
                .putExtra("msgId", 5L).putExtra("title", "Plan").putExtra("content", "Due today").putExtra("custom_content", "{\"id\":1}");
        // The click is delivered as a new intent to the running activity, which is then paused and
        // resumed; the last event must then be on_push_click.
        controller.newIntent(click).pause().resume();
        Object[] event = JsSide.events().get(JsSide.events().size() - 1);
        assertEquals("on_push_click", event[0]);
        assertEquals("Due today", ((ReadableMap) event[1]).getString("content"));
        JsSide clicked = new JsSide();
        module.getPushClick(map(), clicked);
        // The long msgId 5 comes back as the string "5", and custom_content is renamed
        // customContent.
        assertEquals("5", ((Map<?, ?>) clicked.value).get("msgId"));
        assertEquals("{\"id\":1}", ((Map<?, ?>) clicked.value).get("customContent"));
    }

    @Test
    public void focusPopupEventCarriesThePopup() {
        // Posting a focus popup emits on_sensors_focus_popup at once, and its first and third
        // constructor arguments come back as planId and value.
        RnEventManager.postSensorsFocusPopup(new SensorsFocusPopup("p1", "click", "open"));
        Object[] event = JsSide.events().get(JsSide.events().size() - 1);
        assertEquals("on_sensors_focus_popup", event[0]);
        assertEquals("p1", ((ReadableMap) event[1]).getString("planId"));
        assertEquals("open", ((ReadableMap) event[1]).getString("value"));
    }
}
