/*
 * Turns the overlay service into a screen dimmer driven by the anchor. Each start adds the dimming
 * layer and the anchor, and routes anchor touches through a GestureDetector. Dragging snaps the
 * anchor to the nearest edge and sets both the dim alpha and the anchor alpha from its position.
 * Tap, fling and release play a nudge animation and may hide the dim layer at the dark end; a long
 * press stops the service, and a double tap can make the anchor invisible until the next touch. A
 * background thread stops the service after the configured number of hours, and lastX, lastY and
 * currentGestureDetected carry state between the callbacks.
 */
package net.garromex.thethethe;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Locale;

import net.garromex.thethethe.Constants.RotateMode;

public class BackGroundDarkerService extends AlwaysTopViewService {
    /**
     * Raw position of the last scroll or fling; isTotallyDark reads it, not the anchor's actual
     * position.
     */
    private float lastX, lastY;
    String currentGestureDetected;
    private View darkenView;
    /**
     * Delay in milliseconds for the Handler posts in onDown and doScreenTouchable.
     */
    long delayTime = 300;
    View.OnTouchListener touchListener = null;
    View.OnTouchListener doubleTapListener = null;
    Thread autoTerminationThread;
    private String backupNotiHead = null;
    private String backupNotiBody = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The base class reads screenInfo in addMovingTopView, so it has to be assigned before
        // onStartCommand runs.
        screenInfo = new ScreenInfo(this);
    }

    /**
     * 30 dp in pixels; at a display density of 3.0 this gives 90.
     */
    private int getAnimDelta() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
    }

    /**
     * Points the nudge outward from the edge: positive toward the right edge, negative toward the
     * left, and 0 on the top or bottom.
     */
    private int getAnimXDelta() {
        int x = 0;
        if (Constants.currentRotated == RotateMode.Right) {
            x = getAnimDelta();
        } else if (Constants.currentRotated == RotateMode.Left) {
            x = getAnimDelta() * -1;
        }
        return x;
    }

    /**
     * The vertical counterpart: negative (upward) on the top edge, positive on the bottom, and 0
     * on the side edges.
     */
    private int getAnimYDelta() {
        int y = 0;

        if (Constants.currentRotated == RotateMode.NORMAL) {
            y = getAnimDelta() * -1;
        } else if (Constants.currentRotated == RotateMode.REVERSE) {
            y = getAnimDelta();
        }

        return y;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start adds another dimming layer and anchor under the same names. The map then
        // points at the newest ones, while removeAllViews still removes all of them.
        darkenView = addTopBackgroundDarkerView();

        anchorLayout = addMovingTopView(Constants.ANCHOR, R.layout.background_button);
        anchor = (ConfigurationChangeInheritedView) anchorLayout
                .findViewById(R.id.talking_moon);

        if (!Common.isCat(this)) {
            anchor.setBackground(getDrawable(R.drawable.drag_btn));
        }

        if (Common.isNormal(this)) {
            int width = (int) getResources().getDimension(R.dimen.icon_normal);
            anchor.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        } else if (Common.isSmall(this)) {
            int width = (int) getResources().getDimension(R.dimen.icon_small);
            anchor.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        }
        hidingTouchView = (ConfigurationChangeInheritedView) anchorLayout
                .findViewById(R.id.hiding_touch_view);
        // The gesture detector sees each event first. The UP branch runs only when the detector
        // returns false for that UP, as happens after a drag that ended with neither a fling nor a
        // tap.
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (gestureListener.onTouch(v, event)) {
                    return true;
                } else {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        LOG.e("gesture", "action up");
                        currentGestureDetected = Constants.ACTION_UP;
                        doAnimation();
                        doScreenTouchable(event.getRawX(), event.getRawY());

                    }
                    return false;
                }
            }
        };
        anchorLayout.setOnTouchListener(touchListener);
        // The touch listener reads gestureListener only when a touch arrives, so assigning that
        // field further down is enough.
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onSingleTapUp(android.view.MotionEvent)
					 */
					@SuppressLint("NewApi")
					public boolean onSingleTapUp(MotionEvent ev) {
						// Only the markers Constants.ON_FLING and Constants.ACTION_UP are compared later.
						// Other values are event strings.
						currentGestureDetected =ev.toString();
						// Returning true consumes the tap's UP, so the release branch in
						// touchListener does not run for it.
						return true;
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onShowPress(android.view.MotionEvent)
					 */
                    public void onShowPress(MotionEvent ev) {
                        currentGestureDetected =ev.toString();
                        LOG.e("GESUTRE","show press");
                    }


					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onLongPress(android.view.MotionEvent)
					 */
					public void onLongPress(MotionEvent ev) {

						currentGestureDetected =ev.toString();
						LOG.e("GESUTRE","long press");

                        // stopSelf leads to onDestroy, which stops the timer and removes the
                        // windows.
                        MainActivity.stateEnded();
                        stopSelf();
                    }

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onDoubleTap(android.view.MotionEvent)
					 */
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						currentGestureDetected =e.toString();
						LOG.e("test", "onDoubleTap");
						return super.onDoubleTap(e);
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onDoubleTapEvent(android.view.MotionEvent)
					 */
					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						currentGestureDetected =e.toString();
                        LOG.e("test", "ondoubleTapEvent");
						// Acts once, on the second tap's UP; onDown would undo it on its DOWN. The
						// anchor stays VISIBLE with a fully transparent image, so it still
						// receives touches. onDown restores it when isAnchorGone is set.
						if (e.getAction() == MotionEvent.ACTION_UP
								&& Common.isDoubleTapHidePref(BackGroundDarkerService.this)) {//if use doubleTapping feature
                            View anchor = viewMap.get(Constants.ANCHOR);
                            anchor.setVisibility(View.VISIBLE);
                            anchor.findViewById(R.id.talking_moon).setAlpha(0f);
                            // On a 1080×1920 screen, (0, 0) gives countingX = countingY =
                            // -1036800, so the difference is 0 and the sum is negative, and the
                            // left branch places the anchor at x = 0, y = 0.
                            moveToBoundary(Constants.ANCHOR, 0f, 0f);
                            // Only the saved builder's text is changed, so notiTitle and notiBody
                            // still hold the originals that onDown restores. The toast appears
                            // only when the language is Korean ("ko").
                            if(notificationId != -1){

                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                mBuilder.setContentTitle(getString(R.string.noti_title_hide_anchor));
                                mBuilder.setContentText(getString(R.string.guide_off_app));
                                mNotificationManager.notify(notificationId, mBuilder.build());
                                if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")){
                                    Toast.makeText(BackGroundDarkerService.this, getString(R.string.guide_off_app), Toast.LENGTH_SHORT).show();
                                }
                            }
                            Common.isAnchorGone = true;
						}
						return super.onDoubleTapEvent(e);
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onSingleTapConfirmed(android.view.MotionEvent)
					 */
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						currentGestureDetected =e.toString();
                        LOG.e("test", "onSigleTapConfirmed");
						// At the dark end, with the click-to-center preference on, the anchor
						// moves to the quarter position and the dimming drops to alpha 180 of 255.
						if (isTotallyDark() && Common.getClickToCenter(context)) {
							setAnchorToQuarter(); //when screen is totally darker, set anchor to a quarter position.
							darkenView.setBackgroundColor(Color
									.argb(180, 0, 0, 0)); 
						}
						doAnimation();
						return super.onSingleTapConfirmed(e);
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onScroll(android.view.MotionEvent,
					 * android.view.MotionEvent, float, float)
					 */
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
						  currentGestureDetected =e1.toString() + "  "+e2.toString();
						lastX = e2.getRawX();
						lastY = e2.getRawY();
						
						// On HONEYCOMB and above the anchor snaps to the nearest edge; below that
						// it slides along the top edge only.
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                            moveToBoundary(Constants.ANCHOR, e2.getRawX(), e2.getRawY());

                        }else{
                            WindowManager.LayoutParams buttonParams = (WindowManager.LayoutParams) anchorLayout.getLayoutParams();
                            buttonParams.x = (int)e2.getRawX();
                            buttonParams.y = 0;
                            mWindowManager.updateViewLayout(anchorLayout, buttonParams);
                        }
						// The dimming follows the finger during the drag, not the snapped anchor
						// position.
						setDarkViewAlphaByPosition(e2.getRawX(), e2.getRawY());
						return true;
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onDown(android.view.MotionEvent)
					 */
					@Override
					public boolean onDown(MotionEvent ev) {
						currentGestureDetected =ev.toString();
					
						/*
						 * Tutorial
						 */
						if(MainActivity.help !=null) MainActivity.help.setVisibility(View.GONE);
						
						/*
						 * Set Anchor Visible
						 */
						
						if(Common.isAnchorGone){
							Common.isAnchorGone = false;
                            Log.d(TAG,"onDown anchor gone");
                            View anchor = viewMap.get(Constants.ANCHOR);
                            anchor.findViewById(R.id.talking_moon).setAlpha(1f);
							// Calls the two-argument overload below, which puts back the title and
							// body saved by the base class.
							setNotification(notiTitle, notiBody);
						}
						// This is the anchor field, not the local view above; clearing the
						// fill-after nudge moves the anchor back into place while it is touched.
						anchor.clearAnimation();
						if (isTotallyDark()) {
							// doScreenTouchable may have hidden the dim layer at the dark end, so
							// a new touch there brings it back.
							darkenView.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									synchronized (this) {

										if (!currentGestureDetected
												.equalsIgnoreCase(Constants.ON_FLING)&&
												!currentGestureDetected
												.equalsIgnoreCase(Constants.ACTION_UP)){
											LOG.e("GESUTRE","GOOOOOONE1");
										}
									}
								}
							}, delayTime);
						}
						return true;
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * android.view.GestureDetector.SimpleOnGestureListener#
					 * onFling(android.view.MotionEvent, android.view.MotionEvent,
					 * float, float)
					 */
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {

						lastX = e2.getRawX();
						lastY = e2.getRawY();
						// This marker is checked by the delayed run in onDown, along with
						// ACTION_UP.
						currentGestureDetected = Constants.ON_FLING;

						doAnimation();
						setDarkViewAlphaByPosition(e2.getRawX(), e2.getRawY());
						doScreenTouchable(e2.getRawX(), e2.getRawY());

						return true;
					}


				});

		// Routes anchor touches into the detector, whose result tells touchListener whether to
		// handle the UP itself.
		gestureListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);

			}
		};

		// Plays the first nudge as soon as the anchor is shown.
		doAnimation();

		// Interrupting the previous timer leaves only the latest start's countdown able to stop
		// the service.
		if (autoTerminationThread != null) autoTerminationThread.interrupt();
		autoTerminationThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Hours converted to milliseconds: a value of 2 sleeps 7,200,000 ms.
					// A new start or onDestroy interrupts it, and then it stops nothing.
					Thread.sleep(Constants.hour * Common
							.getAutoTerminationTime(BackGroundDarkerService.this));
				} catch (InterruptedException e) {
					return;
				}
				stopSelf();
			}
		});
		autoTerminationThread.start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The timer is interrupted before teardown, so it cannot call stopSelf after this point.
		if (autoTerminationThread != null) autoTerminationThread.interrupt();
		super.onDestroy();
	}

	private boolean isTotallyDark() {
		// The dark end is a position percentage of 0 or 1.
		return screenInfo.getPercentOfPosition(anchorLayout, lastX, lastY) <= 1;
	}

	private void setDarkViewAlphaByPosition(float x, float y) {
		int percent = screenInfo.getPercentOfPosition(anchorLayout, x, y);
		// 0 % gives alpha 255 (opaque black), 50 % gives 127 and 100 % gives 0, so moving toward
		// the light end lightens the screen.
		int alphaValue = (int) (255 - (2.55) * percent);
		darkenView.setBackgroundColor(Color.argb(alphaValue, 0, 0, 0));
		setAnchorAlpha(percent);

	}

	/**
	 * The anchor's alpha is the percentage divided by 100, but never below Constants.MIN_ALPHA;
	 * for example, 40 % gives 0.4. Re-applying the window's layout params pushes the change to the
	 * overlay.
	 */
	private void setAnchorAlpha(int percent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			float alpha = Constants.MIN_ALPHA;
			float fPercent = (float)percent / 100f;
			if( fPercent < alpha){
				fPercent = alpha;
			}
			anchor.setAlpha(fPercent);
			mWindowManager.updateViewLayout(anchorLayout, anchorLayout.getLayoutParams());

		}
	}

	private void doAnimation() {
		// Nothing animates unless the hide preference is on.
		if(!Common.getHidePref(this)) return;
		TranslateAnimation anim = new TranslateAnimation(0, getAnimXDelta(), 0,
                getAnimYDelta());
		anim.setDuration(1000);
		// fillAfter keeps the anchor displaced after the 1000 ms slide until onDown clears the
		// animation.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		anchor.startAnimation(anim);
	}

	/**
	 * Clears any nudge and resets the anchor to its current size with zero margins.
	 */
	private void setOriginLayoutParam() {
		anchor.clearAnimation();
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams
                (anchor.getWidth(), anchor.getHeight());

        para.setMargins(0, 0, 0, 0);
        anchor.setLayoutParams(para);
    }

    /**
     * Does something only with the touchable preference on and the last position at the dark end;
     * the dim layer is then hidden after delayTime.
     */
    private void doScreenTouchable(float x, float y) {
		if (Common.getPhoneTouchablePref(this)) {
			if (isTotallyDark()&&Common.getPhoneTouchablePref(this)) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						darkenView.setVisibility(View.GONE);
					}
				}, delayTime);
			} else {
                LOG.e(TAG, "do nothing to change");
            }
		}
	}

	private void setNotification(String notiHead, String notiBody) {
		// Returns without doing anything if either text is null, as it is before the base class
		// has posted its first notification.
		if(notiHead == null || notiBody == null) return;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder.setContentTitle(notiHead);
		mBuilder.setContentText(notiBody);
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

}
