/*
 * Robolectric tests for the splash image, the update offer and the offline path. Each test queues
 * a canned response on a local MockWebServer and points the apkupdate.url property at it. It then
 * runs MainActivity and polls real time for the result. The update test carries the started intent
 * into the web activity, accepts the dialog and inspects the DownloadManager request it queued.
 */
package com.brabemex.pat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatTest {

    /**
     * As a rule, the server is started before each test and shut down after it.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * The property must be set before setup creates, starts and resumes the activity.
     */
    private ActivityController<MainActivity> start(String body) {
        server.enqueue(new MockResponse().setBody(body));
        System.setProperty("apkupdate.url", server.url("/").toString());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Returns the resource id of the index_img drawable, which tells the splash images apart.
     */
    private int splash(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.index_img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns null when the web activity shows no dialog.
     */
    private AlertDialog web(Intent intent) {
        Robolectric.buildActivity(web.class, intent).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void splashTurnsThenLastEntryIsOfferedForDownload() throws Exception {
        // Only the second entry's fields appear in the dialog and the request asserted below.
        ActivityController<MainActivity> controller = start("[{name:'old',version:1},"
                + "{name:'p.apk',vername:'v2',version:2,upinfo:'fix',updateappture:1,apkurl:'http://h/p.apk'}]");
        MainActivity activity = controller.get();
        assertEquals(R.drawable.igf_sp, splash(activity));
        // Switching to landscape and recreating the activity must swap the splash image from
        // igf_sp to igf_hp.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(R.drawable.igf_hp, splash(activity));

        // Waits at most 99 × 50 ms, about 5 s, for the activity to finish.
        for (int i = 0; i < 99 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        AlertDialog dialog = web(shadowOf(activity).getNextStartedActivity());
        assertEquals("v2", shadowOf(dialog).getTitle());
        assertEquals("fix", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0));
        assertEquals("http://h/p.apk", request.getUri().toString());
        // The file name comes from the entry's name, p.apk.
        assertTrue(request.getDestination().getPath().endsWith("/Download/p.apk"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSplashAndToastWhenOffline() throws Exception {
        // An empty body is the failing response that should lead to the toast.
        MainActivity activity = start("").get();
        assertEquals(R.drawable.igf_hp, splash(activity));

        for (int i = 0; i < 99 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("加载错误...可能没有联网，请联网后重新启动！", ShadowToast.getTextOfLatestToast());
        // On failure no next activity may be started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Picks the live thread whose stack trace mentions MainActivity$1.
        Thread worker = Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.toString(e.getValue()).contains("MainActivity$1")).findAny().get().getKey();
        // Lets 4000 ms pass on SystemClock, then waits up to 5 s of real time for that thread to
        // end.
        SystemClock.sleep(4000);
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void webOffersNoUpdateForInstalledVersionOrWhenNotWanted() {
        // Version 1 is expected not to exceed the installed version code, so no dialog appears
        // even though the flag is set.
        assertNull(web(new Intent().putExtra("version", 1).putExtra("updateappture", 1)));
        // Without the flag the extra defaults to 0, so no dialog appears for a higher version.
        assertNull(web(new Intent().putExtra("version", 2)));
    }
}
