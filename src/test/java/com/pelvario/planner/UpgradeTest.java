/*
 * Tests the app-upgrade flow under Robolectric against a local HTTP server that serves both the
 * version feed and the APK. Each test publishes a version document, triggers a check through
 * PlannerModule, then works the UpgradeDialog fragment by its view ids. Permission results are fed
 * back by hand, and JsSide.waitFor polls until the background check or download finishes.
 */
package com.pelvario.planner;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.pelvario.planner.module.PlannerModule;
import com.pelvario.planner.upgrade.ui.UpgradeDialog;
import com.pelvario.planner.vcs.VcsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Both storage permissions, in the order their results are handed back in tapUpdate.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread replaces it;
     * null makes /version.json answer 404.
     */
    private volatile String document;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws IOException {
        // Loopback port 8000 is fixed because the published URLs point at it, and setUp fails if
        // the port is taken.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /version.json serves the current document, paths starting with /app serve 3 * 1024 *
            // 1024 = 3,145,728 zero bytes, and /small paths serve 1024 bytes. Anything else gets
            // 404, including the download page /.
            byte[] body = path.equals("/version.json") && document != null ? document.getBytes(StandardCharsets.UTF_8)
                    : path.startsWith("/app") ? new byte[3 * 1024 * 1024] : path.startsWith("/small") ? new byte[1024] : null;
            // A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        controller = JsSide.start(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        controller.pause().stop().destroy();
    }

    private void publish(String version, String apk, boolean force) throws InterruptedException {
        document = "{\"application\":{\"appVersion\":\"" + version + "\",\"description\":\"<p>Faster sync</p>\","
                + "\"url\":\"http://127.0.0.1:8000/" + apk + "\",\"downloadPage\":\"http://127.0.0.1:8000/\",\"forceUpdate\":" + force + "}}";
    }

    private JsSide checkVersion() throws InterruptedException {
        JsSide promise = new JsSide();
        JsSide.module().checkVersion(Arguments.createMap(), promise);
        // Waits for the promise to settle and, if a dialog was opened, for its view to exist, so
        // tests can read its fields at once.
        JsSide.waitFor(() -> promise.settled && (dialog() == null || dialog().getView() != null));
        return promise;
    }

    private UpgradeDialog dialog() {
        return (UpgradeDialog) controller.get().getSupportFragmentManager().findFragmentByTag("VcsUpdateDialog");
    }

    private View view(int id) {
        return dialog().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Taps update and expects request code 1984, then hands the chosen result to the activity,
     * which passes it on to the stub ReactActivity's permission listener.
     */
    private void tapUpdate(int grant) {
        view(R.id.cpb_update).performClick();
        assertEquals(1984, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        controller.get().onRequestPermissionsResult(1984, STORAGE, new int[]{grant, grant});
    }

    @Test
    public void newerVersionOnLoginOpensTheDialogAndReachesJs() throws InterruptedException {
        publish("1.2.0", "app1.apk", false);
        // Logging in with a userId starts a version check by itself, with no checkVersion call.
        JsSide.module().onLogin(Arguments.makeNativeMap(Collections.singletonMap("userId", "7")));
        JsSide.waitFor(() -> dialog() != null && dialog().getView() != null);
        assertEquals("1.2.0", text(R.id.tv_version_code));
        assertEquals("Faster sync", text(R.id.tv_update_text).trim());
        assertEquals(View.VISIBLE, view(R.id.iv_close).getVisibility());

        Object[] event = JsSide.events().get(JsSide.events().size() - 1);
        assertEquals("on_check_version", event[0]);
        // The raw version document reaches JS unchanged in on_check_version and is kept for
        // getCheckVersionData.
        assertEquals(document, ((ReadableMap) event[1]).getString("versionData"));
        JsSide data = new JsSide();
        JsSide.module().getCheckVersionData(Arguments.createMap(), data);
        assertEquals(document, ((Map<?, ?>) data.value).get("versionData"));

        // After the activity is recreated, a dialog with the same version is found again.
        controller.recreate();
        JsSide.waitFor(() -> dialog() != null && dialog().getView() != null);
        assertEquals("1.2.0", text(R.id.tv_version_code));
    }

    @Test
    public void sameOrOlderVersionOpensNothingAndAFailureRejects() throws InterruptedException {
        publish("1.0.0", "app.apk", false);
        // A version equal to the app's 1.0.0, or older like 0.9.12, still resolves with the
        // document but opens no dialog.
        assertEquals(document, checkVersion().value);
        publish("0.9.12", "app.apk", false);
        assertEquals(document, checkVersion().value);
        assertNull(dialog());

        String kept = VcsManager.sCheckVersionData;
        document = null;
        // A failed check rejects with a message naming the HTTP status and keeps the last good
        // version data.
        assertTrue(checkVersion().error.contains("HTTP 404"));
        assertEquals(kept, VcsManager.sCheckVersionData);
        controller.get().finish();
        assertEquals(PlannerModule.ERROR_NULL_ACTIVITY, checkVersion().error);
    }

    @Test
    public void updateDownloadsWithProgressThenInstalls() throws InterruptedException {
        publish("1.2.0", "app2.apk", false);
        checkVersion();
        tapUpdate(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, view(R.id.tv_hide_dialog).getVisibility());
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so polling consumes intents
        // without a MIME type until the install intent, which has one, appears.
        JsSide.waitFor(() -> (install[0] = shadowOf(MainApplication.getInstance()).getNextStartedActivity()) != null && install[0].getType() != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertNull(dialog());
        NotificationManager manager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The finished download is also announced by a notification whose intent points at the
        // .apk file.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getData().toString().endsWith(".apk"));
    }

    @Test
    public void aTooSmallDownloadFailsAndOffersTheWebsite() throws InterruptedException {
        // small.apk gives 1024 bytes against the 3,145,728 of the /app paths, and the test expects
        // that download to fail.
        publish("1.2.0", "small.apk", false);
        checkVersion();
        tapUpdate(PackageManager.PERMISSION_GRANTED);
        JsSide.waitFor(() -> "重新下载".equals(text(R.id.cpb_update)));
        assertEquals("重新下载", text(R.id.cpb_update));
        assertEquals(View.VISIBLE, view(R.id.tv_goto_web).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_hide_dialog).getVisibility());
    }

    @Test
    public void backgroundUpdateReopensTheDialogWhenDone() throws InterruptedException {
        publish("1.2.0", "app3.apk", false);
        checkVersion();
        UpgradeDialog first = dialog();
        tapUpdate(PackageManager.PERMISSION_GRANTED);
        // Hiding sends the download to the background; a new dialog instance, not the first, is
        // expected when the download finishes.
        view(R.id.tv_hide_dialog).performClick();
        JsSide.waitFor(() -> dialog() != null && dialog() != first && dialog().getView() != null);
        assertNotSame(first, dialog());
        assertEquals("立即安装", text(R.id.cpb_update));
    }

    @Test
    public void forcedUpdateHidesCloseBlocksBackAndDeniedStorageShowsAnAlert() throws InterruptedException {
        publish("2.0", "app4.apk", true);
        checkVersion();
        assertEquals(View.GONE, view(R.id.iv_close).getVisibility());
        // With forceUpdate true, the close icon is gone and the back key is consumed, so the
        // dialog can't be dismissed.
        assertTrue(dialog().onKey(dialog().getDialog(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        tapUpdate(PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("无文件存储权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
