/*
 * Holds process-wide mutable state and fixed keys shared by the activity, the overlay views and
 * the service. These are the foreground flag, the screen dimensions and ratio, the rotation modes,
 * the fetched quote array, and string keys and time units.
 */
package net.garromex.thethethe;

import org.json.JSONArray;

public class Constants {
    public static boolean isAppForeground = false;
    /**
     * Both sizes and SCREEN_RATE start at 0. The overlay repositioning reads them as the long
     * edge, the short edge and the scaling factor.
     */
    public static int BIGGER_SCREEN_SIZE = 0;
    public static int SMALLER_SCREEN_SIZE = 0;
    public static float SCREEN_RATE = 0;
    public static int currentTime = 0;

    /**
     * Replaced wholesale by the activity's background fetches. It holds either a one-element array
     * wrapping the response object or the array decoded from its content field.
     */
    public static JSONArray jObj = null;
    public final static String BACKGROUND = "Background";
    public final static String BACKGROUND_TOUCHABLE = "BackgroundTouchable";
    public final static String ANCHOR = "Anchor";

    public final static String PREF = "pref";
    public final static String ON_FLING = "onFling";
    public final static String URL_DONATE = "http://203.0.113.10/example/donate.php";
    public final static String URL_FACEBOOK = "https://www.facebook.com/examplepage";
    public final static String SHOWING_COUNT = "showingCount";
    public final static String SHOW_V2_0_FEATURE_HELP = "V2FEATURE_HELP";
    public final static String ACTION_UP = "actionUp";
    public final static String HIDING_QUOTE = "hidingQuote";
    public final static String APP_VERSION = "appVersion";
    public final static String CUSTOM_NOTI = "customNoti";
    public static final String AUTO_TERMINATION = "autoTermination";
    public static final String AUTO_TERMINATION_TIME = "autoTerminationTime";
    /**
     * Milliseconds: hour is 3,600,000 and minute is 60,000.
     */
    public final static int hour = 60 * 60 * 1000;
    public final static int minute = 60 * 1000;

    public final static String IS_CAT = "isCat";
    public final static String IS_DOUBLE_TAP_HIDE = "isDoubleTapHide";
    public final static String IS_SCREEN_TOUCHABLE = "isScreenTouchable";
    public final static String IS_HIDE = "isHide";
    public final static String IS_LARGE = "isLarge";
    public final static String IS_SMALL = "isSmall";
    public final static String IS_NORMAL = "isNormal";
    public final static String IS_CLICK_TO_CENTER="isClickToCenter";
    public static float MIN_ALPHA = 0.5f;


    public static RotateMode previousRotated = RotateMode.NORMAL;
    public static RotateMode currentRotated = RotateMode.NORMAL;

    public static enum RotateMode {
        /**
         * Each mode carries its angle in degrees, returned by getNumber.
         */
        NORMAL(0), Right(90), REVERSE(180), Left(270);
        private final int number;

        private RotateMode(int number) {
            this.number = number;
        }

        public int getNumber() {
            return this.number;
        }
    }
}
