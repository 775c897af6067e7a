/*
 * Starts the local notice server on port 8089, builds the app's launcher activity from its launch
 * intent under Robolectric, and waits for Constants.jObj to be filled. It then prints the visible
 * view tree and the first quote's content. print walks views depth first, one line per view, with
 * the id's entry name, the resource names of any drawables and the text. The server is stopped in
 * finally, even if launching or printing throws.
 */
package net.garromex.thethethe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import notice.NoticeServer;

/**
 * The start: runs the notice stand-in, launches the app's launcher activity as the launcher would,
 * waits for today's quote and prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is up before the activity is built, so any request made during setup finds it
        // answering.
        HttpServer server = NoticeServer.start(8089);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<?> launcher = Class.forName(launch.getComponent().getClassName());
            View screen = Robolectric.buildActivity(launcher.asSubclass(android.app.Activity.class), launch)
                    .setup().get().getWindow().getDecorView();
            // Polls at most 100 times at 100 ms, about 10 s, and stops early once jObj is set; if
            // it never is, "(none)" is printed.
            for (int i = 0; i < 100 && Constants.jObj == null; i++) {
                Thread.sleep(100);
            }
            System.out.println("Launched " + launch.getComponent().getShortClassName() + "; the screen shows:");
            print(screen, "  ");
            System.out.println("Today's quote, for the dimmer's notification: "
                    + (Constants.jObj == null ? "(none)" : Constants.jObj.getJSONObject(0).getString("content")));
        } finally {
            // A delay of 0 closes the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        for (Drawable art : new Drawable[] {view.getBackground(),
                view instanceof ImageView ? ((ImageView) view).getDrawable() : null}) {
            // Only drawables that Robolectric recorded as loaded from a resource have an id above
            // 0. An ImageView can show two bracketed names: its background and its image.
            if (art != null && shadowOf(art).getCreatedFromResId() > 0) {
                line += " [" + view.getResources().getResourceEntryName(shadowOf(art).getCreatedFromResId()) + "]";
            }
        }
        if (view instanceof TextView) {
            line += ": \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
