/*
 * Keeps process-wide running flags, reads and writes the app's options in one private preferences
 * file, and sends JSON by HTTP POST. Each boolean option reads false until its toggle flips it.
 * The three size keys are written together so only one size is set at a time. The notification
 * text and the termination hours fall back to a resource string and to 24. Every change goes
 * through apply(), which updates the in-memory preferences at once and writes to disk in the
 * background.
 */
package net.garromex.thethethe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Shared running state, the stored preferences under Constants.PREF, and the HTTP POST helper.
 */
public class Common {
    /**
     * Held only in memory and shared by every activity and service in the process, so it is lost
     * when the process ends.
     */
    public static boolean isRunning = false;
    /**
     * True while the dimmer's handle is hidden; like isRunning, it is kept only in memory.
     */
    public static boolean isAnchorGone = false;

    /**
     * Every option lives in this one private file, looked up by name on each call.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false, so every option read through here starts off.
     */
    private static boolean get(Context context, String key) {
        return pref(context).getBoolean(key, false);
    }

    /**
     * Reads the value and then writes its opposite, so two toggles in a row restore it. The read
     * and the write are separate steps.
     */
    private static void toggle(Context context, String key) {
        pref(context).edit().putBoolean(key, !get(context, key)).apply();
    }

    public static boolean getHidePref(Context context) {
        return get(context, Constants.IS_HIDE);
    }

    public static void toggleHide(Context context) {
        toggle(context, Constants.IS_HIDE);
    }

    public static boolean getPhoneTouchablePref(Context context) {
        return get(context, Constants.IS_SCREEN_TOUCHABLE);
    }

    public static void toggleScreenTouchable(Context context) {
        toggle(context, Constants.IS_SCREEN_TOUCHABLE);
    }

    public static boolean isDoubleTapHidePref(Context context) {
        return get(context, Constants.IS_DOUBLE_TAP_HIDE);
    }

    public static void toggleDoubleTapHide(Context context) {
        toggle(context, Constants.IS_DOUBLE_TAP_HIDE);
    }

    public static boolean getClickToCenter(Context context) {
        return get(context, Constants.IS_CLICK_TO_CENTER);
    }

    public static void toggleClickToCenter(Context context) {
        toggle(context, Constants.IS_CLICK_TO_CENTER);
    }

    public static boolean isCat(Context context) {
        return get(context, Constants.IS_CAT);
    }

    public static void toggleCat(Context context) {
        toggle(context, Constants.IS_CAT);
    }

    public static boolean isHidingTodayQuotePref(Context context) {
        return get(context, Constants.HIDING_QUOTE);
    }

    public static void toggleHideQuote(Context context) {
        toggle(context, Constants.HIDING_QUOTE);
    }

    public static boolean isAutoTermination(Context context) {
        return get(context, Constants.AUTO_TERMINATION);
    }

    public static void toggleAutoTermination(Context context) {
        toggle(context, Constants.AUTO_TERMINATION);
    }

    /**
     * Large is the default: it holds until one of the other sizes is chosen.
     */
    public static boolean isLarge(Context context) {
        return pref(context).getBoolean(Constants.IS_LARGE, true);
    }

    public static boolean isNormal(Context context) {
        // Unlike large, normal and small read false until one is set, so a fresh install reports
        // only large.
        return get(context, Constants.IS_NORMAL);
    }

    public static boolean isSmall(Context context) {
        return get(context, Constants.IS_SMALL);
    }

    public static void setLarge(Context context) {
        setSize(context, true, false, false);
    }

    public static void setNormal(Context context) {
        setSize(context, false, true, false);
    }

    public static void setSmall(Context context) {
        setSize(context, false, false, true);
    }

    /**
     * All three keys go in one edit, so exactly one size is true after any setter. For example,
     * setSmall writes false, false, true, and isLarge then reads the stored false instead of its
     * true default.
     */
    private static void setSize(Context context, boolean large, boolean normal, boolean small) {
        pref(context).edit().putBoolean(Constants.IS_LARGE, large)
                .putBoolean(Constants.IS_NORMAL, normal)
                .putBoolean(Constants.IS_SMALL, small).apply();
    }

    public static String getCustomNotiContent(Context context) {
        // Returns the built-in noti_content string when nothing is stored; a stored empty string
        // is returned as it is.
        return pref(context).getString(Constants.CUSTOM_NOTI, context.getString(R.string.noti_content));
    }

    public static void setNotiContent(Context context, String content) {
        pref(context).edit().putString(Constants.CUSTOM_NOTI, content).apply();
    }

    /**
     * Hours after which the dimmer ends itself; 24 until another is stored.
     */
    public static int getAutoTerminationTime(Context context) {
        return pref(context).getInt(Constants.AUTO_TERMINATION_TIME, 24);
    }

    public static void setAutoTerminationTime(Context context, int hours) {
        // The value is stored as given, with no range check, so 0 is accepted.
        pref(context).edit().putInt(Constants.AUTO_TERMINATION_TIME, hours).apply();
    }

    /**
     * Posts body as JSON and returns the answer's body, or null when the server can't be reached
     * or answers other than 200.
     */
    public static String POST(String url, JSONObject body) {
        try {
            // openConnection only prepares the connection; nothing is sent until the output stream
            // is opened.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Each timeout is 10 s, so a dead server costs about 10 s to connect, plus 10 s for
            // each stalled read, before the catch returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            // try-with-resources closes the stream, which ends the body before the response code
            // is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getResponseCode waits for the answer. Any code but 200, even another 2xx code, gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream, so
                // the whole body is held in memory.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            connection.disconnect();
            // The bytes are decoded as UTF-8 whatever charset the server declares.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // Every exception becomes null, whether from a bad URL, no connection, a timeout or an
            // I/O failure, so callers can't tell these causes apart.
            return null;
        }
    }

    /**
     * Stores the installed version name under Constants.APP_VERSION when it differs from the
     * stored one.
     */
    public static void checkAppVersion(Activity activity) {
        try {
            // Flags 0 ask only for the basic package data, which includes versionName.
            String version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
            // The stored value reads null when nothing is stored, and equals(null) is false, so
            // the first run always writes.
            if (!version.equals(pref(activity).getString(Constants.APP_VERSION, null))) {
                pref(activity).edit().putString(Constants.APP_VERSION, version).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package isn't found, the error is only logged and nothing is
            // stored.
            e.printStackTrace();
        }
    }
}
