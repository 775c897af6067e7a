/*
 * Adds overlay windows through the WindowManager: a draggable anchor that sits on a screen edge, a
 * full-screen dimming layer and a black full-screen layer. Each window is registered under a name
 * in a static map and in a list, so later calls can move it, fade it or remove it by that name.
 * onStartCommand posts a foreground notification whose text comes from a preference or from the
 * first entry of Constants.jObj. moveToBoundary snaps a view to the nearest edge and records that
 * edge in Constants.currentRotated, which the anchor-positioning methods then read. onCreate must
 * run and screenInfo must be assigned before any view is added, and onDestroy resets the edge
 * state and removes the windows.
 */
package net.garromex.thethethe;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.garromex.thethethe.Constants.RotateMode;

import org.json.JSONException;

@SuppressLint("NewApi")
public class AlwaysTopViewService extends Service {

	protected WindowManager mWindowManager;
	protected Context context = null;
	protected View anchorLayout;
	protected ConfigurationChangeInheritedView anchor, hidingTouchView;
	/**
	 * Static, so the name-to-view registry is shared by every instance of this class and its
	 * subclasses; putting a view under an existing name replaces that map entry, but viewList
	 * keeps both views.
	 */
	protected static Map<String, View> viewMap = new HashMap<String, View>();
	protected static final String TAG = AlwaysTopViewService.class
			.getSimpleName();
	protected List<View> viewList = new ArrayList<View>();
	protected GestureDetector gestureDetector;
	protected View.OnTouchListener gestureListener;
	protected ScreenInfo screenInfo;
	/**
	 * Stays -1 until the first onStartCommand; code that re-posts the notification checks for -1
	 * first.
	 */
	protected int notificationId = -1;
	protected String notiTitle = null;
	protected String notiBody = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// startId doubles as the foreground notification id, and it is stored so later updates
		// replace this same notification.
		setNotification(startId);
		notificationId = startId;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	}
	/**
	 * Kept after the foreground call so that title and text can be changed and re-posted under
	 * notificationId without rebuilding the intent.
	 */
	NotificationCompat.Builder mBuilder;
	/**
	 * The body is the custom preference text when the quote is hidden; otherwise it is the default
	 * string, replaced by the "content" of the first element of Constants.jObj when that array is
	 * present. Only that replacement gets a BigTextStyle, and a JSON failure keeps the default
	 * body with no expanded style.
	 */
	private void setNotification(int startId) {
		notiTitle = getString(R.string.noti_title);
		if(Common.isHidingTodayQuotePref(this)){
			notiBody = Common.getCustomNotiContent(this);
		}else {
			notiBody = getString(R.string.noti_content);			
		}
		
		NotificationCompat.BigTextStyle bigTextStyle = null;
		synchronized (this) {
			if (Constants.jObj != null) {
				if(!Common.isHidingTodayQuotePref(this)){
					try {
						notiBody = Constants.jObj.getJSONObject(0).getString("content");
						bigTextStyle = new NotificationCompat.BigTextStyle();
						bigTextStyle.setBigContentTitle(notiTitle);
						bigTextStyle.bigText(notiBody);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.drag_btn)
				.setContentTitle(notiTitle)
				.setContentText(notiBody)
				.setWhen(0);
		if(bigTextStyle != null) mBuilder.setStyle(bigTextStyle);
		Intent resultIntent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing MainActivity
		// to the front and delivers the intent to it instead of stacking a new copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so the tap
		// target is always the intent just built.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		startForeground(startId, mBuilder.build());
	}

	/**
	 * Inflates the layout as a WRAP_CONTENT overlay. API 26 and above require
	 * TYPE_APPLICATION_OVERLAY for app overlays, and older levels use the system error type.
	 * Gravity LEFT|TOP makes x and y offsets from the top-left corner, so the view starts
	 * horizontally centred with y left at 0, on the top edge.
	 */
	protected View addMovingTopView(String viewName, int ResourceId) {
		int LAYOUT_FLAG;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}

		View view;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(ResourceId,
				null);
		// NOT_FOCUSABLE leaves key input with the app underneath.
		int top_layout_flag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		WindowManager.LayoutParams buttonParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG,
				top_layout_flag, PixelFormat.RGBA_8888);
		buttonParams.gravity = Gravity.LEFT | Gravity.TOP;
		buttonParams.x = screenInfo.getCurrentCenterWidth();
	
		mWindowManager.addView(view, buttonParams);
		addViewToManage(viewName, view);
		return view;
	}

	/**
	 * On the top or bottom edge only x is changed, and on the left or right edge only y, so the
	 * view keeps the edge coordinate that moveToBoundary gave it.
	 */
	protected void setAndchorToCenter() {
		WindowManager.LayoutParams buttonParams = (WindowManager.LayoutParams) anchorLayout
				.getLayoutParams();
		if (Constants.currentRotated == RotateMode.NORMAL
				|| Constants.currentRotated == RotateMode.REVERSE) {

			buttonParams.x = screenInfo.getCurrentCenterWidth();
		} else if (Constants.currentRotated == RotateMode.Left
				|| Constants.currentRotated == RotateMode.Right) {
			buttonParams.y = screenInfo.getCurrentCenterHeight();
		}
		mWindowManager.updateViewLayout(anchorLayout, buttonParams);
	}
	/**
	 * On the reverse edges the quarter offset is counted from the far side. For example, if
	 * getCurrentQuaterWidth returns 270 on a 1080-wide screen, NORMAL puts x at 270 and REVERSE
	 * puts it at 810.
	 */
	protected void setAnchorToQuarter() {
		WindowManager.LayoutParams buttonParams = (WindowManager.LayoutParams) anchorLayout
				.getLayoutParams();
		if (Constants.currentRotated == RotateMode.NORMAL) {
			buttonParams.x = screenInfo.getCurrentQuaterWidth();
		} else if (Constants.currentRotated == RotateMode.REVERSE) {
			buttonParams.x = screenInfo.getScreenWidth()
					- screenInfo.getCurrentQuaterWidth();
		} else if (Constants.currentRotated == RotateMode.Left) {
			buttonParams.y = screenInfo.getCurrentQuarterHeight();
		} else if (Constants.currentRotated == RotateMode.Right) {
			buttonParams.y = screenInfo.getScreenHeight()
					- screenInfo.getCurrentQuarterHeight();
		}
		mWindowManager.updateViewLayout(anchorLayout, buttonParams);
	}

	protected void setAndchorToX(int x) {
		WindowManager.LayoutParams buttonParams = (WindowManager.LayoutParams) anchorLayout
				.getLayoutParams();
		buttonParams.x = x;
		mWindowManager.updateViewLayout(anchorLayout, buttonParams);
	}

	/**
	 * Adds the full-screen layer registered as Constants.BACKGROUND. On API 26 and above,
	 * FLAG_NOT_TOUCHABLE lets touches pass through to the apps below. Older levels keep
	 * TYPE_SYSTEM_OVERLAY, a window type that does not receive touch input.
	 */
	protected View addTopBackgroundDarkerView() {
		int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		int top_layout_flag; 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			top_layout_flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			top_layout_flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			
		}
		String viewName = Constants.BACKGROUND;
		View background = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.background, null);
		WindowManager.LayoutParams buttonParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, LAYOUT_FLAG,
				top_layout_flag, PixelFormat.RGBA_8888);
		mWindowManager.addView(background, buttonParams);
		addViewToManage(viewName, background);
		// These calls come after addView and keep the layer from taking focus or clicks itself.
		background.setFocusable(false);
		background.setClickable(false);
		background.setFocusableInTouchMode(false);
		return background;
	}

	/**
	 * Adds a black full-screen layer under Constants.BACKGROUND_TOUCHABLE and hides it with GONE
	 * right after adding it. On API 26 and above its only flag is WATCH_OUTSIDE_TOUCH, so, unlike
	 * the dimming layer, it can take touches and focus.
	 */
	protected View addTotallyDarkView() {
		int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		int top_layout_flag;		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			top_layout_flag = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			top_layout_flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}


		String viewName = Constants.BACKGROUND_TOUCHABLE;
		View darkenTotally = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.background, null);
		darkenTotally.setBackgroundColor(Color.BLACK);
		WindowManager.LayoutParams buttonParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, LAYOUT_FLAG,
				top_layout_flag, PixelFormat.RGBA_8888);
		mWindowManager.addView(darkenTotally, buttonParams);
		addViewToManage(viewName, darkenTotally);
		darkenTotally.setVisibility(View.GONE);
		return darkenTotally;
	}

	/**
	 * The id must already be registered: for an unknown name, v is null and getLayoutParams
	 * throws. The float coordinates are truncated toward zero.
	 */
	protected void setLayoutParamsXY(String id, float x, float y) {
		View v = viewMap.get(id);
		WindowManager.LayoutParams arg = (WindowManager.LayoutParams) v
				.getLayoutParams();
		arg.x = (int) x;
		arg.y = (int) y;
		mWindowManager.updateViewLayout(v, arg);
	}

	protected void setLayoutParamsAlpha(String id, float alpha) {
		View v = viewMap.get(id);
		WindowManager.LayoutParams arg = (WindowManager.LayoutParams) v
				.getLayoutParams();
		arg.alpha = alpha;
		mWindowManager.updateViewLayout(v, arg);
	}

	/**
	 * Removes every non-null view in viewList from the window and clears the shared map; viewList
	 * itself is left as it is.
	 */
	private void removeAllViews() {
		for (View view : viewList) {
			if (view != null) {
				mWindowManager.removeView(view);
			}
		}
		viewMap.clear();
	}

	private void resetAllProperty() {
		Constants.currentRotated = RotateMode.NORMAL;
		Constants.previousRotated = RotateMode.NORMAL;
	}

	/**
	 * The list and the map are filled together, so removeView can find a view by name and
	 * removeAllViews can sweep up every added window.
	 */
	private void addViewToManage(String name, View v) {
		viewList.add(v);
		viewMap.put(name, v);
	}

	/**
	 * An unregistered name is ignored. The view is taken out of the list and out of the window
	 * before its map entry is dropped.
	 */
	protected void removeView(String viewName) {
		if (viewMap.containsKey(viewName)) {
			viewList.remove(viewMap.get(viewName));
			mWindowManager.removeView(viewMap.get(viewName));
			viewMap.remove(viewName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both rotations are reset to NORMAL before the windows are removed.
		resetAllProperty();
		removeAllViews();
	}

	
	/**
	 * Snaps the view to the screen edge nearest to the given raw position.
	 * 
	 * @param id
	 * @param x
	 * @param y
	 * 
	 */
	public void moveToBoundary(String id, float x, float y) {

		// A view that is not registered leaves the method without changes.
		View v = viewMap.get(id);
		if (v == null)
			return;
		WindowManager.LayoutParams arg = (WindowManager.LayoutParams) v
				.getLayoutParams();

		int movedX, movedY, countingX, countingY;
		// Offsets from the screen centre. Each offset is scaled by the other dimension, so the two
		// comparisons below test the point against the screen's diagonals.
		movedX = ((int) x - screenInfo.getCurrentWidth() / 2);
		movedY = (int) y - screenInfo.getCurrentHeight() / 2;
		countingX = screenInfo.getCurrentHeight() * movedX;
		countingY = screenInfo.getCurrentWidth() * movedY;
		// Example on a 1080×1920 screen with a touch at (1000, 960): movedX = 460 and movedY = 0,
		// so countingX = 883200 and countingY = 0. The difference is ≤ 0 and the sum is ≥ 0, so
		// the view snaps right at x = 1080, y = 960. A point on a diagonal, or at the exact
		// centre, takes the first branch that matches, in the order right, bottom, left, top.
		if (countingY - countingX <= 0 && countingY + countingX >= 0) // right
		{
			LOG.i("onscroll()", "right");
			Constants.currentRotated = RotateMode.Right;
		
				arg.x = screenInfo.getCurrentWidth();
				arg.y = (int) y;
		
		} else if (countingY - countingX >= 0 && countingY + countingX >= 0) // bottom
		{
			LOG.i("onscroll()", "REVERSE");
			Constants.currentRotated = RotateMode.REVERSE;
		

				arg.x = (int) x;
				arg.y = screenInfo.getCurrentHeight();
			
		} else if (countingY - countingX >= 0 && countingY + countingX <= 0) // left
		{
			LOG.i("onscroll()", "left");
			Constants.currentRotated = RotateMode.Left;
			arg.x = 0;
			arg.y = (int) y;
		
		} else if (countingY - countingX <= 0 && countingY + countingX <= 0) // top
		{

			LOG.i("onscroll()", "NORMAL");
			Constants.currentRotated = RotateMode.NORMAL;
			arg.x = (int) x;
			arg.y = 0;
		}
		// The image is rotated before the layout update, so the window is redrawn with the new
		// edge and rotation together.
		setRotatedImage(v);
		mWindowManager.updateViewLayout(v, arg);

		LOG.i("moveToBoundary", "Constants.currentRotated "
				+ Constants.currentRotated.name());

		LOG.i("moveToBoundary", "x:" + arg.x + " y:" + arg.y);

	}

	/**
	 * Acts only when the edge differs from the one last handled, so repeated scroll events on the
	 * same edge do nothing here. Updating previousRotated first marks that edge as handled. The
	 * image is rotated by getNumber() degrees, and an identity matrix is set with MATRIX scale
	 * type.
	 */
	private void setRotatedImage(View v) {
		if (Constants.previousRotated != Constants.currentRotated) {
			LOG.i("setRoatatedImage",
					"orientation changed" + Constants.currentRotated.name());
			Constants.previousRotated = Constants.currentRotated;
			ImageView moon = (ImageView) v.findViewById(R.id.talking_moon);
			moon.setScaleType(ImageView.ScaleType.MATRIX);
			moon.setRotation(Constants.currentRotated.getNumber());
			moon.setImageMatrix(new Matrix());
		}
	}

}
