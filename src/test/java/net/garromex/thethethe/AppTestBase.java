/*
 * Base class for the app's Robolectric tests. Before each test it resets the static fields that
 * outlive a test and grants overlay permission. After each test it stops any HTTP server the test
 * started. Its helpers launch the main screen, start the dimmer service from the intent the START
 * button sends, wait on background work, advance the main looper's clock and send touch events.
 */
package net.garromex.thethethe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import notice.NoticeServer;

/** Shared set-up: fresh static state, the notice stand-in on demand, launches and touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    /**
     * Set only by startNotice; null means there is nothing to stop.
     */
    private HttpServer server;
    /**
     * Down time of the current gesture, reused by every event until the next DOWN.
     */
    private long downTime;

    @Before
    public void resetState() {
        app = RuntimeEnvironment.getApplication();
        // The runner does not reset static fields between tests, so each one is reset here to keep
        // one test's state out of the next.
        Common.isRunning = false;
        Common.isAnchorGone = false;
        Constants.jObj = null;
        Constants.currentRotated = Constants.RotateMode.NORMAL;
        Constants.previousRotated = Constants.RotateMode.NORMAL;
        AlwaysTopViewService.viewMap.clear();
        // Granted by default so START goes straight to the service; tests that need a refusal turn
        // it off again.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once and frees its port for the next test.
            server.stop(0);
        }
    }

    protected void startNotice() throws Exception {
        server = NoticeServer.start(8089);
    }

    protected MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses START on a new main screen and starts the dimmer as Android would. */
    protected BackGroundDarkerService startDimmer() {
        return startDimmerController().get();
    }

    protected ServiceController<BackGroundDarkerService> startDimmerController() {
        // The click makes MainActivity queue a service start, and the shadow hands back that
        // intent.
        launch().findViewById(R.id.start).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // create() and then startCommand with flags 0 and startId 1 run the service as the system
        // would for a first start.
        return Robolectric.buildService(BackGroundDarkerService.class, intent).create().startCommand(0, 1);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 s in all. It returns silently on timeout, so
        // callers assert the condition afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock and runs any posted or delayed work that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Dispatches one touch to the view's window; a DOWN starts a new gesture. */
    protected void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Every event reuses the DOWN's time so they form one gesture; metaState 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the shared pool once it has been dispatched.
        event.recycle();
    }
}
