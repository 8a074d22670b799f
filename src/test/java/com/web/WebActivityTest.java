/*
 * Robolectric tests of WebActivity and its web fragment against a local HTTP server started fresh
 * for each test. The server answers /game.apk and /slow.apk with APK and anything else with 404.
 * /slow.apk counts down requested on arrival and holds its body until release opens, so a test can
 * act while a download is in progress. Downloads start by calling the WebView's download listener
 * directly. They are awaited by idling the main looper until the latest dialog is dismissed. A
 * good download must start the installer on a FileProvider URI and leave the bytes in
 * files/mb3/bbbbbb.apk.
 */
package com.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.hldfj.mi.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The file a finished download should produce; it is deleted after each test so one test's
     * file cannot satisfy the next.
     */
    private final File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mb3/bbbbbb.apk");
    private static final byte[] APK = "PK apk bytes".getBytes();
    /**
     * Opened by the test or by stop to let a held /slow.apk response finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counted down when /slow.apk reaches the server, which marks the download as under way.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        //FileProvider caches the files folder, which is new for each test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = path.equals("/game.apk") || path.equals("/slow.apk");
            // A length of -1 sends the 404 with no body; a 200 promises exactly APK.length bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (path.equals("/slow.apk")) {
                    requested.countDown();
                    // Blocks the server's handler thread, not the test thread, so the activity's
                    // download stays open until release.
                    release.await();
                }
                if (found) body.write(APK);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // Opens the latch first so that no handler is left blocked when the server stops.
        release.countDown();
        server.stop(0);
        saved.delete();
    }

    private ActivityController<WebActivity> start() {
        return Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(base + "index.html"))).setup();
    }

    private void startDownload(WebActivity activity, String file) {
        WebView webview = activity.findViewById(R.id.webview);
        // Passes an empty user agent and content disposition and a length of 0; only the URL and
        // the APK mime type matter to these tests.
        shadowOf(webview).getDownloadListener().onDownloadStart(base + file, "", "", "application/vnd.android.package-archive", 0);
    }

    private Dialog awaitDownload() throws Exception {
        // Polls every 20 ms for up to 20 s. The download runs off the main thread and reaches the
        // UI only through the main looper, so each pass idles it. A dismissed latest dialog marks
        // the end, whether the download succeeded or failed.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && shadowOf(dialog).hasBeenDismissed()) return dialog;
            assertTrue("download did not end", System.currentTimeMillis() < end);
        }
    }

    private void assertInstallerStarted(WebActivity activity) throws Exception {
        // The expected URI means the saved file is served under authority
        // com.hldfj.mi.fileprovider with the path name apk.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.hldfj.mi.fileprovider/apk/bbbbbb.apk", install.getData().toString());
        assertEquals(new String(APK), new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void pageLoadsAndBackShowsOnlyWhenItCanGoBack() {
        WebActivity activity = start().get();
        WebView webview = activity.findViewById(R.id.webview);
        View back = activity.findViewById(R.id.back_layout);
        assertEquals(base + "index.html", webview.getUrl());
        assertTrue(webview.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, back.getVisibility());

        // Two history entries let the shadow go back; onLoadResource is the event used to make the
        // fragment recheck and show the back bar.
        shadowOf(webview).pushEntryToHistory(base + "index.html");
        shadowOf(webview).pushEntryToHistory(base + "list.html");
        shadowOf(webview).getWebViewClient().onLoadResource(webview, base + "list.html");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
        shadowOf(webview).getWebViewClient().onLoadResource(webview, base + "index.html");
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void grantedDownloadSavesAndInstalls() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = start().get();
        startDownload(activity, "game.apk");
        Dialog dialog = awaitDownload();
        // The dialog must have been shown before it was dismissed, not only created.
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertInstallerStarted(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.f_progressbar).getVisibility());
    }

    @Test
    public void downloadWaitsForThePermission() throws Exception {
        WebActivity activity = start().get();
        startDownload(activity, "game.apk");
        // Without the permission, no progress dialog appears and the fragment requests
        // WRITE_EXTERNAL_STORAGE instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the activity's handler directly with 0 (granted), which sends the "Permission"
        // broadcast that lets the fragment start the held download.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        awaitDownload();
        assertInstallerStarted(activity);
    }

    @Test
    public void failedDownloadClosesTheDialogAndInstallsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebActivity activity = start().get();
        startDownload(activity, "missing.apk");
        // A 404 still ends with the dialog dismissed, and it leaves no installer and no file.
        assertFalse(awaitDownload().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(saved.exists());
    }

    @Test
    public void leavingDuringADownloadCancelsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<WebActivity> controller = start();
        startDownload(controller.get(), "slow.apk");
        // Waits until the server holds the request, so the download is truly in progress when the
        // activity is destroyed.
        requested.await();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Destroying the activity must close the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Lets the held response finish; the 25 idles over about 500 ms give any late completion
        // the chance to save the file or start the installer, and neither may happen.
        release.countDown();
        for (int i = 0; i < 25; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(saved.exists());
    }
}
