/*
 * Starts BackGroundDarkerService through the START button and checks the darkener and drag handle
 * it puts on screen. It covers the first layout, the handle's look under the stored options,
 * dragging and snapping to edges, darkness by position, taps, double taps, long press, auto
 * termination and rotation. The test screen is 320 by 470 px in portrait, so the handle starts at
 * x 160, the middle of the top edge. Darkness is read as the alpha of the background view's
 * ColorDrawable in viewMap.
 */
package net.garromex.thethethe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import net.garromex.thethethe.Constants.RotateMode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class DimmerServiceTest extends AppTestBase {

    private static WindowManager.LayoutParams params(View view) {
        // The handle's window position is held in these params, so tests read x and y from them.
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static int darkness() {
        return ((ColorDrawable) AlwaysTopViewService.viewMap.get(Constants.BACKGROUND).getBackground()).getAlpha();
    }

    private Notification notification(BackGroundDarkerService s) {
        // Looks the notification up by the service's id, so it shows the latest update.
        return shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(s.notificationId);
    }

    @Test
    public void startAddsDarkenerThenCentredHandleAndNotification() {
        BackGroundDarkerService s = startDimmer();

        // viewList keeps the order of adding: the darkener at index 0, the handle at index 1.
        assertEquals(AlwaysTopViewService.viewMap.get(Constants.BACKGROUND), s.viewList.get(0));
        assertEquals(s.anchorLayout, s.viewList.get(1));
        WindowManager.LayoutParams handle = params(s.anchorLayout);
        // x 160 is half of the 320 px width; y 0 is the top edge.
        assertEquals(160, handle.x);
        assertEquals(0, handle.y);
        assertEquals(Gravity.LEFT | Gravity.TOP, handle.gravity);
        assertEquals(R.drawable.drag_btn, shadowOf(s.anchor.getBackground()).getCreatedFromResId());
        assertEquals(app.getString(R.string.noti_title),
                shadowOf(s).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void handleFollowsCatSizeAndSlideOptions() {
        Common.toggleCat(app);
        Common.setSmall(app);
        Common.toggleHide(app);
        BackGroundDarkerService s = startDimmer();

        // With the cat option on, the handle has no background drawable.
        assertNull(s.anchor.getBackground());
        assertEquals((int) app.getResources().getDimension(R.dimen.icon_small), s.anchor.getLayoutParams().width);
        // With the hide option on, the handle carries a TranslateAnimation.
        assertTrue(s.anchor.getAnimation() instanceof TranslateAnimation);

        // Size is read when the service starts, so a second start is needed to see the normal
        // width.
        Common.setNormal(app);
        assertEquals((int) app.getResources().getDimension(R.dimen.icon_normal),
                startDimmer().anchor.getLayoutParams().width);
    }

    @Test
    public void dragSnapsToRightEdgeAndDarkensByPlace() {
        BackGroundDarkerService s = startDimmer();
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 160, 5);
        // x 318 is 2 px from the right edge, so the handle snaps to x 320 and keeps y 235.
        touch(s.anchorLayout, MotionEvent.ACTION_MOVE, 318, 235);

        assertEquals(RotateMode.Right, Constants.currentRotated);
        assertEquals(320, params(s.anchorLayout).x);
        assertEquals(235, params(s.anchorLayout).y);
        assertEquals(90f, s.anchor.getRotation(), 0f);
        // 67 percent: 255 - 2.55 * 67
        assertEquals(67, s.screenInfo.getPercentOfPosition(s.anchorLayout, 318, 235));
        // 67 comes from the nearer right-hand corner, 235 px away: (235 - 56) / 264 ≈ 67.8. Then
        // 255 - 170.85 gives 84.15, which is stored as alpha 84.
        assertEquals(84, darkness());
    }

    @Test
    public void flingToFullDarkLetsTouchesThroughUntilTheNextTouch() {
        // With the touchable option on, the full-dark darkener can go GONE so touches reach the
        // apps below.
        Common.toggleScreenTouchable(app);
        BackGroundDarkerService s = startDimmer();
        View darkener = AlwaysTopViewService.viewMap.get(Constants.BACKGROUND);
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 160, 5);
        touch(s.anchorLayout, MotionEvent.ACTION_MOVE, 60, 5);
        // A fast move to the left and a release at x 5 fling the handle to full darkness.
        touch(s.anchorLayout, MotionEvent.ACTION_UP, 5, 5);

        assertEquals(255, darkness());
        assertEquals(View.VISIBLE, darkener.getVisibility());
        // The darkener hides after a delay, not at once: it is still VISIBLE before idle and GONE
        // after 300 ms.
        idle(300);
        assertEquals(View.GONE, darkener.getVisibility());

        // A new touch on the handle brings the darkener back.
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, darkener.getVisibility());
    }

    @Test
    public void tapAtFullDarkMovesHandleToQuarter() {
        Common.toggleClickToCenter(app);
        BackGroundDarkerService s = startDimmer();
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 160, 5);
        touch(s.anchorLayout, MotionEvent.ACTION_UP, 160, 5);
        idle(400);

        // x 80 is a quarter of the 320 px width; idle(400) lets the delayed move run before the
        // place is read.
        assertEquals(80, params(s.anchorLayout).x);
        assertEquals(180, darkness());
    }

    @Test
    public void doubleTapHidesHandleUntilTheNextTouch() {
        Common.toggleDoubleTapHide(app);
        BackGroundDarkerService s = startDimmer();
        // Two DOWN/UP pairs 50 ms apart make a double tap.
        for (int i = 0; i < 2; i++) {
            touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 160, 5);
            touch(s.anchorLayout, MotionEvent.ACTION_UP, 160, 5);
            idle(50);
        }

        assertTrue(Common.isAnchorGone);
        assertEquals(0f, s.anchor.getAlpha(), 0f);
        // Hiding parks the handle at the left edge at 0,0 and makes it fully transparent.
        assertEquals(RotateMode.Left, Constants.currentRotated);
        assertEquals(0, params(s.anchorLayout).x);
        assertEquals(0, params(s.anchorLayout).y);
        assertEquals(app.getString(R.string.noti_title_hide_anchor),
                notification(s).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.guide_off_app), notification(s).extras.getString(Notification.EXTRA_TEXT));

        // A second after hiding, one DOWN restores the handle and the normal notification title
        // and text.
        idle(1000);
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 0, 0);
        assertFalse(Common.isAnchorGone);
        assertEquals(1f, s.anchor.getAlpha(), 0f);
        assertEquals(app.getString(R.string.noti_title), notification(s).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.noti_content), notification(s).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void longPressEndsTheDimmer() {
        // The controller is kept so the service can be destroyed at the end.
        ServiceController<BackGroundDarkerService> controller = startDimmerController();
        BackGroundDarkerService s = controller.get();
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 160, 5);
        touch(s.anchorLayout, MotionEvent.ACTION_MOVE, 318, 235);
        touch(s.anchorLayout, MotionEvent.ACTION_UP, 318, 235);
        idle(1000);
        // After the drag, a DOWN held for a second of looper time with no UP counts as a long
        // press.
        touch(s.anchorLayout, MotionEvent.ACTION_DOWN, 318, 235);
        idle(1000);

        assertTrue(shadowOf(s).isStoppedBySelf());
        assertFalse(Common.isRunning);
        assertEquals(R.drawable.selector_start, shadowOf(MainActivity.startButton.getBackground()).getCreatedFromResId());
        // destroy() must detach every view, empty viewMap and reset the rotation.
        controller.destroy();
        assertTrue(s.viewList.stream().allMatch(view -> view.getParent() == null));
        assertTrue(AlwaysTopViewService.viewMap.isEmpty());
        assertEquals(RotateMode.NORMAL, Constants.currentRotated);
    }

    @Test
    public void autoTerminationStopsAfterTheStoredHours() throws Exception {
        BackGroundDarkerService s = startDimmer();
        // This is real time, not looper time. With the default 24 hours, nothing stops in 200 ms.
        Thread.sleep(200);
        assertFalse(shadowOf(s).isStoppedBySelf());

        // The option is not toggled on in this test; storing 0 hours is enough for the next start
        // to stop itself, which waitFor polls for in real time.
        Common.setAutoTerminationTime(app, 0);
        BackGroundDarkerService now = startDimmer();
        waitFor(() -> shadowOf(now).isStoppedBySelf());
        assertTrue(shadowOf(now).isStoppedBySelf());
    }

    @Test
    public void rotationKeepsEdgeAndRelativePlace() {
        BackGroundDarkerService s = startDimmer();
        RuntimeEnvironment.setQualifiers("+land");
        // Landscape swaps the sides to 470 by 320, and x 160 of 320 scales to 160 * 470 / 320 =
        // 235 on the top edge.
        s.anchorLayout.dispatchConfigurationChanged(s.getResources().getConfiguration());

        assertEquals(235, params(s.anchorLayout).x);
        assertEquals(0, params(s.anchorLayout).y);
    }

    @Test
    public void moveToBoundarySnapsToEachEdgeAndTurnsTheImage() {
        BackGroundDarkerService s = startDimmer();
        // Each row gives the touch x and y, the expected edge, and the expected x and y. The point
        // snaps to its nearest edge within 0..320 and 0..470.
        Object[][] cases = {
                {318f, 235f, RotateMode.Right, 320, 235},
                {160f, 465f, RotateMode.REVERSE, 160, 470},
                {5f, 235f, RotateMode.Left, 0, 235},
                {160f, 10f, RotateMode.NORMAL, 160, 0},
        };
        for (Object[] c : cases) {
            s.moveToBoundary(Constants.ANCHOR, (float) c[0], (float) c[1]);
            RotateMode edge = (RotateMode) c[2];
            assertEquals(edge, Constants.currentRotated);
            assertEquals(c[3], params(s.anchorLayout).x);
            assertEquals(c[4], params(s.anchorLayout).y);
            // The handle image turns by the edge's number in degrees.
            assertEquals(edge.getNumber(), s.anchor.getRotation(), 0f);
        }
    }

    @Test
    public void rotationPlacesAndClampsTheHandleForEachEdge() {
        BackGroundDarkerService s = startDimmer();
        WindowManager.LayoutParams handle = params(s.anchorLayout);
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = s.getResources().getConfiguration();
        // Screen 320 x 470: SCREEN_RATE is 320 / 470.
        Object[][] cases = {
                {RotateMode.Right, 320, 235, land, 470, 160},
                {RotateMode.REVERSE, 330, 470, land, 470, 320},
                {RotateMode.Left, 0, 300, land, 0, 204},
                {RotateMode.Right, 470, 300, null, 320, 440},
                {RotateMode.Left, 0, 330, null, 0, 470},
        };
        // Each row gives the edge, start x and y, the configuration, and the expected x and y.
        // Right: 235 * 320 / 470 = 160. REVERSE: 330 * 470 / 320 ≈ 484.7, clamped to 470, with y
        // on the new height 320. Left: 300 * 320 / 470 ≈ 204.3, giving 204. Back in portrait: 300
        // * 470 / 320 ≈ 440.6, giving 440, and 330 scales past 470 and is clamped.
        for (Object[] c : cases) {
            if (c[3] == null) {
                // Rows marked null switch back to portrait first.
                RuntimeEnvironment.setQualifiers("+port");
                c[3] = s.getResources().getConfiguration();
            }
            // Edge and place are set by hand so each row is independent of the one before it.
            Constants.currentRotated = (RotateMode) c[0];
            handle.x = (int) c[1];
            handle.y = (int) c[2];
            s.anchorLayout.dispatchConfigurationChanged((Configuration) c[3]);
            assertEquals(c[4], handle.x);
            assertEquals(c[5], handle.y);
        }
    }
}
