/*
 * Builds a settings screen whose check boxes, radio buttons and text fields read their starting
 * state from Common and write changes back through Common's toggle and setter methods. Each check
 * box listener toggles the stored preference first and then re-reads it, so the box shows what was
 * saved rather than its own click state. The quote and auto-termination fields are shown or hidden
 * from the stored flags, and their text watchers save non-empty input as it is typed. On back
 * press, the stored auto-termination time is compared with the value read at creation to decide
 * whether to stop the running darker service. A banner ad is attached at creation and paused and
 * resumed with the activity.
 */
package net.garromex.thethethe;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SettingActivity extends Activity {
	/**
	 * Interstitial ad created once by setAd; the donate click shows it when loaded, or requests a
	 * new one otherwise.
	 */
	private InterstitialAd videoAd; 
	private AdRequest adRequest;
	private TextView tvDonate;
	private AdView adView;

	private CheckBox cbHiding, cbPhone, cbDoubleTapHide, cbHidingQuote, cbClickToCenter, cbCat, 
				cbAutoTermination;
	private EditText etTodayQuote, etAutoTerminationTime;
	private View layoutCustomNoti;
	private RadioButton radioLarge, radioNormal, radioSmall;
	private boolean isCoffee = false;
	private boolean isQuote = false;
	/**
	 * Snapshot of the stored auto-termination time, taken as the last step of onCreate; -1 until
	 * then. onBackPressed compares the stored time against it.
	 */
	private int prevAutoTerminationTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// setStatusBarColor exists from Lollipop on, and the status bar color only takes effect
		// with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.parseColor("#025682"));
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    ActionBar mActionBar = getActionBar();
		    // getActionBar can return null when the theme has no action bar, so the color is
		    // applied only when one exists.
		    if (mActionBar != null) 
		    	mActionBar.setBackgroundDrawable(new ColorDrawable(
		    			Color.argb(255, 33, 150, 193)));
		}
		
	    radioLarge = (RadioButton)findViewById(R.id.radio_large);
	    radioNormal = (RadioButton)findViewById(R.id.radio_normal);
	    radioSmall = (RadioButton)findViewById(R.id.radio_small);
	    
		//binding
	    cbHidingQuote = (CheckBox) findViewById(R.id.ct_hiding_quote);
	    // Every check box starts from its stored preference, not from the layout's default checked
	    // state.
	    cbHidingQuote.setChecked(Common.isHidingTodayQuotePref(SettingActivity.this));
	    
	    cbHiding = (CheckBox) findViewById(R.id.ct_hiding_anim);
		cbHiding.setChecked(Common.getHidePref(this));
		
		cbPhone = (CheckBox) findViewById(R.id.ct_phone_touchable);
		cbPhone.setChecked(Common.getPhoneTouchablePref(this));

		cbClickToCenter = (CheckBox) findViewById(R.id.ct_click_to_center);
		cbClickToCenter.setChecked(Common.getClickToCenter(this));
		
		cbCat = (CheckBox) findViewById(R.id.ct_use_cat);
		cbCat.setChecked(Common.isCat(this));
		
	    etTodayQuote = (EditText) findViewById(R.id.et_today_quote);
	    layoutCustomNoti = findViewById(R.id.ll_custom_noti);

	    cbAutoTermination = (CheckBox) findViewById(R.id.ct_terminate_after);
	    cbAutoTermination.setChecked(Common.isAutoTermination(this));
	    
	    etAutoTerminationTime = (EditText) findViewById(R.id.et_terminate_time);
	    
		cbDoubleTapHide = (CheckBox) findViewById(R.id.ct_double_tap_hide);
		cbDoubleTapHide.setChecked(Common.isDoubleTapHidePref(this));
		
		View tvGoToFacebook = findViewById(R.id.tv_go_to_facebook); 
		
		View tvGoToTodayQuote = findViewById(R.id.tv_today_quote); 
		
		tvGoToFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app-page"));
				startActivity(browserIntent);
			}
		});
		
		tvDonate = (TextView) findViewById(R.id.tv_donate_dev);
		// The donate entry starts hidden.
		tvDonate.setVisibility(View.GONE);
		tvDonate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (videoAd.isLoaded()) 
					videoAd.show();
				else 
					requestNewInterstitial();
			}
		});

		cbHidingQuote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleHideQuote(SettingActivity.this);
				
				cbHidingQuote.setChecked(Common.isHidingTodayQuotePref(SettingActivity.this));
				
				// The text watcher is registered by the time this runs, so this setText also fires
				// onTextChanged, which stores the same non-empty text again.
				etTodayQuote.setText(Common.getCustomNotiContent(SettingActivity.this));
				
				if (cbHidingQuote.isChecked())
					layoutCustomNoti.setVisibility(View.VISIBLE);
				else 
					layoutCustomNoti.setVisibility(View.GONE);
			}
		});		
		
		//listener
		cbHiding.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleHide(SettingActivity.this);
				cbHiding.setChecked(Common.getHidePref(SettingActivity.this));
			}
		});
		
		cbDoubleTapHide.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleDoubleTapHide(SettingActivity.this);
				cbDoubleTapHide.setChecked(Common.isDoubleTapHidePref(SettingActivity.this));
			}
		});		
		
		cbPhone.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleScreenTouchable(SettingActivity.this);			
				cbPhone.setChecked(Common.getPhoneTouchablePref(SettingActivity.this));
 			}
		});
		
		cbClickToCenter.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleClickToCenter(SettingActivity.this);			
				cbClickToCenter.setChecked(Common.getClickToCenter(SettingActivity.this));
			}
		});
		
		cbCat.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleCat(SettingActivity.this);			
				cbCat.setChecked(Common.isCat(SettingActivity.this));
			}
		});

		cbAutoTermination.setOnClickListener ( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.toggleAutoTermination(SettingActivity.this);			
				cbAutoTermination.setChecked(Common.isAutoTermination(SettingActivity.this));
				
				// Shows the time field and fills it from storage when auto-termination is now on;
				// hides it when off.
				setAutoTerminationVisibility();
			}
		});
		
		// Radio buttons are set from storage, and each click only stores its size choice without
		// re-reading it.
		radioLarge.setChecked(Common.isLarge(this));
		radioNormal.setChecked(Common.isNormal(this));
		radioSmall.setChecked(Common.isSmall(this));
		
		radioLarge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.setLarge(SettingActivity.this);
			}
		});
		radioNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.setNormal(SettingActivity.this);
			}
		});
		radioSmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.setSmall(SettingActivity.this);
			}
		});
		
		// The quote field is filled only when the custom notification layout is shown.
		if (Common.isHidingTodayQuotePref(this)) {
			layoutCustomNoti.setVisibility(View.VISIBLE);
			etTodayQuote.setText(Common.getCustomNotiContent(this));
		}
		else 
			layoutCustomNoti.setVisibility(View.GONE);
		
		Locale systemLocale = Locale.getDefault();
		String strLanguage = systemLocale.getLanguage();
		
		// Compared case-insensitively against the default locale's language, so "en" hides the
		// link and "ko" or "KO" keeps it.
		if (!strLanguage.equalsIgnoreCase("ko")) tvGoToTodayQuote.setVisibility(View.GONE);
		
		// Runs before setEditTextListener, so filling the time field here does not trigger the
		// watcher and store the time again.
		setAutoTerminationVisibility();
		setEditTextListener();
		loadStandardBanner();
		prevAutoTerminationTime = Common.getAutoTerminationTime(SettingActivity.this);
	}
	
	/**
	 * 전면 비디오 광고를 준비한다.
	 */
	private void setAd (){
		// The null check keeps a single interstitial; the close listener loads a fresh ad so the
		// next show has one ready.
		if (videoAd == null) {
			videoAd = new InterstitialAd(this);
			videoAd.setAdUnitId(getString(R.string.video_ad));
			requestNewInterstitial();
			
			videoAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed () {
					requestNewInterstitial();
				}
			});
		}
	}
	
	private void requestNewInterstitial (){
		adRequest = new AdRequest.Builder().build();
		videoAd.loadAd(adRequest);
	}
	
	private void setEditTextListener (){
		etTodayQuote.addTextChangedListener(new TextWatcher (){
			@Override
			public void afterTextChanged(Editable s) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 	}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is not stored, so clearing the field keeps the previously saved
				// content.
				if (s.length() != 0) 
					Common.setNotiContent(SettingActivity.this, s.toString()); 
			}
		});
		
		etAutoTerminationTime.addTextChangedListener(new TextWatcher (){
			@Override
			public void afterTextChanged(Editable s) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 	}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only 1 to 24 is stored: "5" saves 5, while "0" or "30" clears the field. That
				// clear fires this method again with length 0, so nothing is stored and the old
				// time remains.
				if (s.length() != 0) {
					int d = Integer.valueOf(s.toString());
					if (d > 0 && d < 25)
						Common.setAutoTerminationTime(SettingActivity.this, d); 
					else
						etAutoTerminationTime.setText("");
				}
					
			}
		});
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
		// Clearing the field never changes the stored time, because the watcher skips empty text,
		// so a blank field is checked here on the field itself and switches auto-termination off.
		if (Common.isAutoTermination(SettingActivity.this)) { // 자동 종료가 참일때
			if ("".equals(etAutoTerminationTime.getText().toString().trim())) { //값이 공백이면 자동 종료 false 로 지정
				Common.toggleAutoTermination(SettingActivity.this);
			}
			else if (prevAutoTerminationTime != Common.getAutoTerminationTime(SettingActivity.this)){ // 기존 값과 다른 값을 입력했을 경우
				Toast.makeText(SettingActivity.this, 
						String.format(getString(R.string.auto_termination), 
								String.valueOf(Common.getAutoTerminationTime(SettingActivity.this))), Toast.LENGTH_SHORT).show();
				// Clears the running flag before stopping the service, then tells MainActivity the
				// run has ended.
				if (Common.isRunning) {
					Common.isRunning = false;
					stopService(new Intent(SettingActivity.this, BackGroundDarkerService.class));
					MainActivity.stateEnded();
				}
			}
		}
	}
	
	private void setAutoTerminationVisibility () {
		if (Common.isAutoTermination(SettingActivity.this)) {
			etAutoTerminationTime.setVisibility(View.VISIBLE);
			// Filling the field while the watcher is registered stores the same time again, since
			// it is within 1 to 24.
			etAutoTerminationTime.setText(String.valueOf(Common.getAutoTerminationTime(SettingActivity.this)));
		}
		else
			etAutoTerminationTime.setVisibility(View.GONE);
	}
	
	/**
	 * 광고를 일시 정지한다.
	 */
	@Override
	public void onPause (){
		// adView is always created in onCreate through loadStandardBanner, so it exists here. It
		// is paused before the superclass call and resumed after it.
		adView.pause();
		super.onPause();
	}
	
	@Override
	public void onResume (){
		super.onResume();
		adView.resume();
	}

	/**
	 * 애드몹을 붙여넣게 된다.
	 */
	private void loadStandardBanner (){
		// The banner is added into the banner_setting layout before loading. A RuntimeException
		// from loadAd is caught and ignored, and the screen continues without the ad.
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));
		adView.setAdSize(AdSize.BANNER);
		    
		RelativeLayout mBanner = (RelativeLayout)findViewById(R.id.banner_setting);
		mBanner.addView(adView);
		   
		AdRequest adRequest = new AdRequest.Builder().build();
		
		try {
			adView.loadAd(adRequest);
		} catch (RuntimeException rex){ }
	}
	
	/**
	 * 액티비티가 멈출 때 호출 된다.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		

		Map<String, Boolean> hideParam = new HashMap<String, Boolean>();
		hideParam.put("LockScreen", Common.getPhoneTouchablePref(this));
		
		// Each stop logs the hide and lock-screen events with the current stored preferences as
		// the second argument, and the coffee and quote events only when their flags are set.
		FlurryAgent.logEvent("AnchorHiding", Common.getHidePref(this));
		FlurryAgent.logEvent("LockScreen", Common.getPhoneTouchablePref(this));
		
		if (isCoffee)
			FlurryAgent.logEvent("GoToCoffee", true);
		if (isQuote)
			FlurryAgent.logEvent("GoToQuote", true);
	}
}
