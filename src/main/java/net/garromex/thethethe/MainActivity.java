/*
 * Runs the main screen that switches the BackGroundDarkerService overlay on and off and shows its
 * state through the start button. The click handler calls stateStarted, which may first send the
 * user to grant overlay permission, or the stopService and stateEnded pair, with Common.isRunning
 * as the shared flag. Background threads post JSON to a remote endpoint to fetch a quote array
 * into Constants.jObj or a notice shown as a toast. Lifecycle callbacks track
 * Constants.isAppForeground and drive the banner AdView, analytics sessions and an app indexing
 * client, all set up in onCreate before later callbacks use them.
 */
package net.garromex.thethethe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements  View.OnClickListener {
    /**
     * Pixel width of 30 dp on this device, set by getImageWidth during onInit.
     */
    public static int imageWidth = 0;

    private String TAG = this.getClass().getSimpleName();
    private RelativeLayout componentBack;
    private int tryCount = 0;
    /**
     * Static so that the static stateEnded can reach these views. Each use checks for null, and
     * onDestroy clears the ones that belong to the activity being destroyed.
     */
    public static ImageView startButton;

    private ImageView bt_facebook;
    private RelativeLayout mBanner;
    private boolean isEnableFlurryAd = true;


    public static TextView help;
    private AdView adView;

    private GoogleApiClient client;
    /**
     * client is built at the end of onCreate, which the lifecycle runs before onStart.
     */
    @Override
    protected void onStart() {
        LOG.e(TAG,"onStart");
        super.onStart();
        client.connect();
        if (isEnableFlurryAd) {
            FlurryAgent.onStartSession(this);
        }
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * Ends the indexing action and analytics session begun in onStart, then disconnects the client
     * they use.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client,  getIndexApiAction());
        if (isEnableFlurryAd) {
            FlurryAgent.onEndSession(this);
        }
        FlurryAgent.onEndSession(this);
        client.disconnect();
    }
    /*******
     * Entry Point !!
     *******/

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting a status bar color needs this flag, and both calls exist only from Lollipop
            // on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#025682"));
        }

        setContentView(R.layout.main);

        // onInit creates adView, which onResume, onPause and onDestroy then use without a null
        // check.
        onInit();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onResume() {
        // Set before super.onResume and cleared in onPause, so the shared flag tells whether this
        // screen is in front.
        Constants.isAppForeground = true;
        super.onResume();
        adView.resume();
        LOG.e("MainActivity", "onResume()");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG.e("MainActivity", "onAtatchedWindow()");

    }


    @Override
    public void onPause() {
        Constants.isAppForeground = false;
        adView.pause();
        super.onPause();
    }

    private void hideSystemUI(View v) {
        // The flags are applied only below Android O; on O and later the view is left as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }


    /**
     * Wires click handling for the start, settings, Facebook, help and background views. It then
     * matches the button to a service that may still be running, and starts the network fetches,
     * the banner and the version check.
     */
    private void onInit() {
        findViewById(R.id.start).setOnClickListener(this);
        componentBack = (RelativeLayout) findViewById(R.id.component_back);
        ImageView bt_setting = (ImageView) findViewById(R.id.bt_auto_hide);
        bt_facebook = (ImageView) findViewById(R.id.bt_facebook);
        startButton = (ImageView) findViewById(R.id.start);
        help = (TextView) findViewById(R.id.help);

        startButton.setOnClickListener(this);
        bt_setting.setOnClickListener(this);
        bt_facebook.setOnClickListener(this);
        help.setOnClickListener(this);
        help.setTextColor(Color.DKGRAY);
        help.setBackgroundColor(Color.WHITE);

        getImageWidth();

        hideSystemUI(componentBack);
        componentBack.setOnClickListener(this);
        checkState();
        showWiki();
        addSettingView();

        // Fetch today's quote unless the user chose to hide it
        if (!Common.isHidingTodayQuotePref(MainActivity.this)) {
            // Runs the POST off the main thread. Any exception ends the thread quietly and leaves
            // Constants.jObj as it was.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject cred = new JSONObject();
                        try {
                            cred.put("type", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        JSONObject j =null;

                        String response = Common
                                .POST(getString(R.string.url_notice_lambda), cred);

                        if(response!=null) {
                            try {
                                j = new JSONObject(response);
                            } catch (Exception ex) {
                                // Response may be a quoted, escaped JSON string
                                response = response.replace("\\", "");
                                // Example: a body that is a quoted, escaped object such as
                                // "{\"content\":\"x\"}" loses its backslashes, then substring
                                // drops the first and last characters, leaving {"content":"x"} to
                                // parse again. A body shorter than two characters makes substring
                                // throw, which the outer catch absorbs.
                                response = response.substring(1, response.length() - 1);

                                try {
                                    j = new JSONObject(response);
                                } catch (JSONException jex) {
                                    jex.printStackTrace();
                                }
                            }
                        }
                        if( j!= null)
                        {
                            // Here the whole response object becomes the single element of a fresh
                            // array. startService instead decodes the content field as the array.
                            Constants.jObj = new JSONArray();
                            Constants.jObj.put (j)  ;
                        }
                    } catch (Exception e) {
                    }

                }
            }).start();
        }

        setLocaleView();
        loadStandardBanner();



        Common.checkAppVersion (this);
    }



    /**
     * Non-Korean locales hide the Facebook button; only Korean ones try to show a notice.
     */
    private void setLocaleView() {
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
            if (bt_facebook != null) {
                bt_facebook.setVisibility(View.GONE);
            }
        } else {
            loadNotice();
        }
    }

    private void addSettingView() {
    }

    private void showWiki() {
    }

    private void loadStandardBanner() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adView.setAdSize(AdSize.BANNER);

        mBanner = (RelativeLayout) findViewById(R.id.banner_layout);
        mBanner.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns false both when there is no active network and when it is not connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr;
        connMgr = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null &&
                networkInfo.isConnected();
    }

    /**
     * Switches the button to its stop look when the service is already running, so reopening the
     * screen after it was sent to the back shows the real state.
     */
    private void checkState() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackGroundDarkerService.class.getName().equals(service.service.getClassName())) {
                if (startButton != null) {
                    startButton.setBackgroundResource(R.drawable.selector_end);
                }
            }
        }
    }

    private void loadNotice()
    {
        // Math.random() is below 1, so the cast yields 0, 1 or 2.
        int random =  (int)(Math.random() * 3);
        if( random%3 == 0 ) {    // show with a 1/3 chance
            new Thread(new Runnable() {
                @Override
                public void run() {

                    JSONObject cred = new JSONObject();
                    try {
                        cred.put ("type","2");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject j=null;
                    String response=null;
                    try {
                         response = Common
                                .POST(getString(R.string.url_notice_lambda), cred);
                        // If both this parse and the fallback fail, j stays null and nothing is
                        // shown.
                        j = new JSONObject(response);
                    }catch( Exception ex){
                        {
                            try {
                                response = response.replace("\\", "");
                                response = response.substring(1, response.length() - 1);

                                j = new JSONObject(response);
                            } catch (Exception jex) {
                                jex.printStackTrace();
                                j = null;
                            }
                        }
                    }

                    try {
                        if (j != null) {
                            final String content = j.getString("content");
                            // An empty content field ends the thread without a toast.
                            if( content == null || "".equals(content)) {
                                return;
                            }
                            // The toast is built on the main thread because this code runs on a
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast t = Toast.makeText(MainActivity.this, content, Toast.LENGTH_LONG);
                                    t.setGravity(Gravity.TOP, 0, 0);
                                    t.show();
                                }
                            });
                        }
                    }catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    public void stateStarted() {

        // Without overlay permission on Android M and later, only the settings screen opens. The
        // service does not start until the user presses start again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            requestSystemAlertPermission();
        } else {
            FlurryAgent.logEvent("APP_START");
            final Handler t = new Handler();

            if( Common.isAutoTermination(MainActivity.this))
            {
                Toast.makeText(MainActivity.this, String.format(getString(R.string.auto_termination) ,Common.getAutoTerminationTime(MainActivity.this) ), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(MainActivity.this, getString(R.string.moveToHome), Toast.LENGTH_SHORT).show();
            }

            // After 2 s the task goes to the background only if the service is still marked
            // running, so stopping within that time keeps the screen in front.
            t.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Common.isRunning) {
                        moveTaskToBack(true);
                    }
                }
            }, 2000);


            if (startButton != null) {
                startButton.setBackgroundResource(R.drawable.selector_end);

            }

            startService();
        }
    }


    private void requestSystemAlertPermission() {
        String packageName = getPackageName();
        // Opens the overlay permission screen for this package only.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * Starts a parallel fetch that refreshes the quote array, then marks the service running and
     * starts it.
     */
    private void startService() {
        tryCount++;

        if (!Common.isHidingTodayQuotePref(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    JSONObject cred = new JSONObject();
                    try {
                        cred.put ("type","1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject j=null;
                    String response = Common.POST(getString(R.string.url_notice_lambda), cred);

                    try {
                        if (response != null) {
                            j = new JSONObject(response);
                        }
                    }catch( Exception ex){
                        {
                            try {
                                if( response != null ) {
                                    response = response.replace("\\", "");
                                    response = response.substring(1, response.length() - 1);

                                    j = new JSONObject(response);
                                }
                            } catch (Exception jex) {
                                jex.printStackTrace();
                                j = null;
                            }
                        }
                    }
                    try {
                        if (j != null) {
                            final String content = j.getString("content");
                            // The content field is itself a JSON array in text form. A value that
                            // is not one throws and is logged, and the old array stays.
                            Constants.jObj= new JSONArray (content);
                        }
                    }catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        // Setting the flag before sending the intent lets the 2 s callback in stateStarted see the
        // service as running.
        Common.isRunning = true;
        Intent intent = new Intent(MainActivity.this, BackGroundDarkerService.class);
        startService(intent);
    }

    /**
     * Static so it can be called without an activity instance. It only clears the running flag and
     * resets the views; it never stops the service, so the start-button path calls stopService
     * first.
     */
    public static void stateEnded() {
        FlurryAgent.logEvent("APP_END");

        Common.isRunning = false;
        if (help != null) {
            help.setVisibility(View.GONE);

        }
        if (startButton != null) {
            startButton.setBackgroundResource(R.drawable.selector_start);
        }
    }

    /**
     * When running, only the UI state is reset through stateEnded; otherwise stateStarted runs
     * with its permission check.
     */
    public void toggleRunning() {

        if (Common.isRunning) {
            stateEnded();
            final Handler t = new Handler();
            t.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2000);
        } else {

            stateStarted();
        }
    }

    /**
     * Acts only while the help text is visible: it hides the text and sends the task to the back 2
     * s later.
     */
    public void disappearHelp() {

        if (help != null && help.getVisibility() == View.VISIBLE) {
            help.setVisibility(View.GONE);
            final Handler t = new Handler();
            t.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveTaskToBack(true);
                }
            }, 2000);
        }
    }

    public void getImageWidth() {
        // Example: at 480 dpi, 30 dp gives 30 × 3 = 90 px.
        imageWidth = (int) (convertDpToPixel(30, this));
    }

    /**
     * Guarded by the flag, so a second call does nothing; the flag is cleared before the stop
     * request.
     */
    private void stopService() {
        if (Common.isRunning) {
            Common.isRunning = false;
            Intent intent = new Intent(MainActivity.this, BackGroundDarkerService.class);
            stopService(intent);
        }
    }


    @Override
    public void onDestroy() {
        adView.destroy();
        if (startButton != null && startButton.getContext() == this) startButton = null;
        if (help != null && help.getContext() == this) help = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // Sends the task to the background instead of finishing, so the activity and its state
        // survive the back key.
        moveTaskToBack(true);
    }
    /**
     * Only the fetch and error callbacks do anything, and both just log.
     */
    FlurryAdBannerListener mAdBannerListener = new FlurryAdBannerListener() {

        public void onFetched(FlurryAdBanner adBanner) {
            LOG.i(TAG,"Banner ad fetched");
        }

        public void onRendered(FlurryAdBanner adBanner) {

        }

        public void onShowFullscreen(FlurryAdBanner adBanner) {

        }

        public void onCloseFullscreen(FlurryAdBanner adBanner) {

        }

        public void onAppExit(FlurryAdBanner adBanner) {

        }

        public void onClicked(FlurryAdBanner adBanner) {

        }

        public void onVideoCompleted(FlurryAdBanner adBanner) {

        }

        public void onError(FlurryAdBanner adBanner, FlurryAdErrorType adErrorType,
                            int errorCode) {
            LOG.e(TAG,"Banner ad load error - Error type: " + adErrorType + " Code: " + errorCode);
        }
    };

    /*******
     * Click -Listener
     *******/

    @Override
    public void onClick(View v) {
        // Help and background taps both dismiss the help text; the start button toggles by
        // Common.isRunning.
        switch (v.getId()) {
            case R.id.help:
                LOG.i(TAG, "guide");
                disappearHelp();
                break;
            case R.id.start:
                LOG.i(TAG, "start");
                if (Common.isRunning) {
                    stopService();
                    stateEnded();
                } else {
                    stateStarted();
                }
                break;
            case R.id.component_back:
                LOG.i(TAG, "componentBack");
                disappearHelp();
                break;
            case R.id.bt_auto_hide:
                startActivity(new Intent(this, SettingActivity.class));

                break;
            case R.id.bt_facebook:

                Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(getString(R.string.url_facebook_group)));
                startActivity(i);
                break;
        }

    }
    /**
     * Scales by densityDpi against the 160 dpi baseline; at 320 dpi, 30 dp becomes 60 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }



    /****
     * App indexing action for the main page.
     */

    public Action getIndexApiAction() {
        // onStart and onStop each call this to build a fresh completed VIEW action for the main
        // page.
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }


}
