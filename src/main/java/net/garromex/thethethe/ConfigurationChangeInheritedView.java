/*
 * Keeps a floating overlay window in place across screen rotations by moving the anchor view's
 * window for the new orientation. On API 8 and later the framework calls onConfigurationChanged,
 * which passes the change on only for the view whose id is talking_moon. Below that level, a
 * broadcast receiver feeds the same handler, and it is registered only while the view is attached.
 * The handler reads the shared rotation mode and screen sizes from Constants, rewrites the
 * anchor's layout params and applies them through the WindowManager taken in each constructor.
 */
package net.garromex.thethethe;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Because there is no way to set android:configChanges=""
 * at runTime we have to catch the Broadcast on our own
 * and create the Support for Pre Froyo devices.
 */
@SuppressLint("NewApi")
public class ConfigurationChangeInheritedView
        extends ImageView {

    /**
     * Evaluated once per process; registering and unregistering both test this same flag.
     */
    private final static boolean IS_PRE_FROYO = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;

    WindowManager m_WinMgr = null;

    public ConfigurationChangeInheritedView(Context context) {
        super(context);
        m_WinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public ConfigurationChangeInheritedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_WinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public ConfigurationChangeInheritedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_WinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Takes the current configuration from the receiving context's resources and hands it to the
     * same handler the framework path uses.
     */
    private BroadcastReceiver mConfigurationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConfigurationChangedSupport(context.getResources().getConfiguration());
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Older platforms do not deliver onConfigurationChanged to views, so listen for the broadcast
        if (IS_PRE_FROYO) {
            getContext().registerReceiver(mConfigurationChangedReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        if (IS_PRE_FROYO) {
            // Android throws if a receiver that was never registered is unregistered; the shared
            // flag keeps this call paired with the one in onAttachedToWindow.
            getContext().unregisterReceiver(mConfigurationChangedReceiver);
        }

        super.onDetachedFromWindow();
    }


    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        // Both views of the handle's window get this call; only the handle moves the window.
        if (getId() == R.id.talking_moon) onConfigurationChangedSupport(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only API level 11 and later run the body; below that the call changes nothing. Each rotation
     * mode pins one coordinate to a screen edge and scales the other by SCREEN_RATE, dividing or
     * multiplying depending on the new orientation.
     */
    private void onConfigurationChangedSupport(final Configuration newConfig) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View v = AlwaysTopViewService.viewMap.get(Constants.ANCHOR);
            // The cast relies on the anchor having been added with WindowManager.LayoutParams; the
            // params object is edited in place and then reapplied below.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
            final int orientation = newConfig.orientation;

            Constants.RotateMode rotated = Constants.currentRotated;

            float screenRate = Constants.SCREEN_RATE;

            LOG.e("ConfigChanged", "x:" + params.x + " y:" + params.y + "rate:" + screenRate);

            // Example with SCREEN_RATE 1.5: x of 600 becomes 400 on turning landscape and 900 on
            // turning portrait. The int cast truncates, so repeated turns can move the window by a
            // pixel.
            if (rotated == Constants.RotateMode.NORMAL) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.x = (int) (params.x / screenRate);
                } else {
                    params.x = (int) (params.x * screenRate);
                }
                params.y = 0;
            } else if (rotated == Constants.RotateMode.Right) {

                // Right pins x to the far edge of the new width, the long side in landscape and
                // the short side in portrait, and scales y the opposite way from the NORMAL case.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.x = Constants.BIGGER_SCREEN_SIZE;
                } else {
                    params.x = Constants.SMALLER_SCREEN_SIZE;
                }
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.y = (int) (params.y * screenRate);
                } else {
                    params.y = (int) (params.y / screenRate);
                }
            } else if (rotated == Constants.RotateMode.REVERSE) {
                // Reverse pins y to the bottom edge of the new height and scales x as NORMAL does.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.y = Constants.SMALLER_SCREEN_SIZE;
                } else {
                    params.y = Constants.BIGGER_SCREEN_SIZE;
                }
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.x = (int) (params.x / screenRate);
                } else {
                    params.x = (int) (params.x * screenRate);
                }

            } else if (rotated == Constants.RotateMode.Left) {
                // Left pins x to the left edge and scales y like Right.
                params.x = 0;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.y = (int) (params.y * screenRate);
                } else {
                    params.y = (int) (params.y / screenRate);
                }
            }
            // Clamp the position to the screen bounds of the new orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Only upper bounds are applied, so a negative coordinate passes through
                // unchanged.
                if (params.x > Constants.BIGGER_SCREEN_SIZE) {
                    params.x = Constants.BIGGER_SCREEN_SIZE;
                }
                if (params.y > Constants.SMALLER_SCREEN_SIZE) {
                    params.y = Constants.SMALLER_SCREEN_SIZE;
                }
            } else {
                if (params.x > Constants.SMALLER_SCREEN_SIZE) {
                    params.x = Constants.SMALLER_SCREEN_SIZE;
                }
                if (params.y > Constants.BIGGER_SCREEN_SIZE) {
                    params.y = Constants.BIGGER_SCREEN_SIZE;
                }
            }
            LOG.e("ConfigChanged", "x:" + params.x + " y:" + params.y);
            m_WinMgr.updateViewLayout(v, params);

        }
    }


}
