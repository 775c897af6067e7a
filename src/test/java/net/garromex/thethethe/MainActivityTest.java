/*
 * Tests the main screen: its start layout, and the quote fetched from the notice server and used
 * as the notification text. It also covers answers given as a quoted JSON string, the Korean
 * notice toast, the overlay-permission path of START, and stopping a running dimmer. The remaining
 * tests check help and back behaviour and the buttons that open other screens. Tests that need the
 * server start it through the base class, then wait for Constants.jObj, which is filled in the
 * background.
 */
package net.garromex.thethethe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private static int background(MainActivity activity) {
        // Identifies the start button's icon by the drawable resource it was built from.
        return shadowOf(activity.findViewById(R.id.start).getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchShowsStartScreen() {
        MainActivity a = launch();

        assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(R.drawable.selector_start, background(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
        assertTrue(((ViewGroup) a.findViewById(R.id.banner_layout)).getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, a.findViewById(R.id.bt_facebook).getVisibility());
        // Launching stored the installed version name under APP_VERSION.
        assertEquals("1.0", a.getSharedPreferences(Constants.PREF, 0).getString(Constants.APP_VERSION, null));
    }

    @Test
    public void quoteOfTheDayIsTheNotificationText() throws Exception {
        startNotice();
        launch();
        // The fetch runs off the main thread, so this polls until the answer lands in jObj.
        waitFor(() -> Constants.jObj != null);
        // jObj is an array whose first object holds the quote under content.
        String quote = Constants.jObj.getJSONObject(0).getString("content");
        // Only membership is checked, since any line of quotes.txt may come back.
        assertTrue(Files.readAllLines(Paths.get("stubs/notice/quotes.txt")).contains(quote));

        Notification shown = shadowOf(startDimmer()).getLastForegroundNotification();
        assertEquals(quote, shown.extras.getString(Notification.EXTRA_TEXT));
        // Both the short text and the expanded big text carry the quote.
        assertEquals(quote, shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void hiddenQuoteFetchesNothingAndShowsCustomText() throws Exception {
        startNotice();
        Common.toggleHideQuote(app);
        Common.setNotiContent(app, "My own text");
        BackGroundDarkerService s = startDimmer();
        // A real wait gives any fetch time to run; jObj staying null shows that none was made.
        Thread.sleep(500);

        assertNull(Constants.jObj);
        assertEquals("My own text", shadowOf(s).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void answerIsReadAlsoAsQuotedEscapedJson() throws Exception {
        // Binds port 8089 and answers /notice itself, in place of startNotice.
        HttpServer quoted = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        quoted.createContext("/notice", exchange -> {
            // The body is a JSON string that holds escaped JSON rather than an object, and the app
            // still reads the quote from it.
            byte[] body = "\"{\\\"content\\\":\\\"Quoted quote\\\"}\"".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        quoted.start();
        try {
            launch();
            waitFor(() -> Constants.jObj != null);
            assertEquals("Quoted quote", Constants.jObj.getJSONObject(0).getString("content"));
        } finally {
            quoted.stop(0);
        }
    }

    @Test
    public void koreanLaunchShowsTheNoticeOnTop() throws Exception {
        startNotice();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        try {
            MainActivity a = null;
            // The notice arrives asynchronously, so the screen is relaunched up to 40 times until
            // a toast shows. Each round waits 200 ms of real time and 10 ms of looper time.
            for (int i = 0; i < 40 && ShadowToast.getLatestToast() == null; i++) {
                a = launch();
                Thread.sleep(200);
                idle(10);
            }
            // In Korean, the bt_facebook button is visible, unlike in the default-locale launch.
            assertEquals(View.VISIBLE, a.findViewById(R.id.bt_facebook).getVisibility());
            String notice = new String(Files.readAllBytes(Paths.get("stubs/notice/notice.txt")), StandardCharsets.UTF_8);
            assertEquals(notice.trim(), ShadowToast.getTextOfLatestToast());
            assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        } finally {
            // The locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void startNeedsOverlayPermissionThenStartsTheDimmer() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = launch();
        a.findViewById(R.id.start).performClick();

        // Without permission, START opens the overlay settings for this package and starts
        // nothing.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + a.getPackageName(), asked.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(Common.isRunning);

        ShadowSettings.setCanDrawOverlays(true);
        a.findViewById(R.id.start).performClick();
        assertEquals(a.getString(R.string.moveToHome), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.selector_end, background(a));
        assertTrue(Common.isRunning);
        assertEquals(BackGroundDarkerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The task goes to the back only after a delay: not at once, but within 2 s of looper
        // time.
        assertFalse(shadowOf(a).isTaskMovedToBack());
        idle(2000);
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void startWithAutoTerminationToastsTheHours() {
        Common.toggleAutoTermination(app);
        Common.setAutoTerminationTime(app, 3);
        MainActivity a = launch();
        a.findViewById(R.id.start).performClick();

        // The toast fills the stored hours into the auto_termination format.
        assertEquals(String.format(a.getString(R.string.auto_termination), 3), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWhileRunningStopsTheDimmer() {
        MainActivity a = launch();
        a.findViewById(R.id.start).performClick();
        // Takes the start intent off the queue so the second click is checked on its own.
        shadowOf(app).getNextStartedService();
        a.findViewById(R.id.start).performClick();

        assertEquals(BackGroundDarkerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(Common.isRunning);
        assertEquals(R.drawable.selector_start, background(a));
        // Stopping also hides the help view.
        assertEquals(View.GONE, a.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void helpOrBackgroundTapHidesHelpAndBackSendsTaskBack() {
        // Tapping help or the background hides help and, after 2 s, sends the task to the back.
        for (int id : new int[] {R.id.help, R.id.component_back}) {
            MainActivity a = launch();
            a.findViewById(id).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.help).getVisibility());
            idle(2000);
            assertTrue(shadowOf(a).isTaskMovedToBack());
        }
        MainActivity a = launch();
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        // Back sends the task to the back instead of finishing the activity.
        assertFalse(a.isFinishing());
    }

    @Test
    public void settingsAndFacebookButtonsOpenTheirPages() {
        MainActivity a = launch();
        a.findViewById(R.id.bt_auto_hide).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.bt_facebook).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(a.getString(R.string.url_facebook_group), page.getDataString());
    }

    @Test
    public void transparentActivityShowsMainLayoutWithYellowNavigationBar() {
        // TransprarentActivity shows the main layout with a yellow navigation bar.
        TransprarentActivity a = Robolectric.buildActivity(TransprarentActivity.class).setup().get();

        assertNotNull(a.findViewById(R.id.start));
        assertEquals(Color.YELLOW, a.getWindow().getNavigationBarColor());
    }
}
