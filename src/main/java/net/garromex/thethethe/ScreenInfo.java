package net.garromex.thethethe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * 스크린에 대한 정보를 제공한다
 *
 */
@SuppressLint("NewApi")
class ScreenInfo { 
	private Context ctx;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int watermark = 0; // 빛이 시작하는 흰색 마크가 있는 곳
	private float startOfBright = 0.175f; //밝음 바가 보여지기 시작하는 지점을 나타낸다. 짧은 쪽 스크린 사이즈 중 얼만큼 떨어져 있는가.
	private float screenRate = -1f; // 스크린의 사이즈비
	
	//스크린 크기 정보를 저장한다.
	ScreenInfo (Context context){
		this.ctx = context;
		
		DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
	    
	    screenHeight = dm.heightPixels;
	    screenWidth = dm.widthPixels;
	    // The watermark is 17.5% of the shorter side, so it is the same in either orientation. For
	    // example, 1080 x 1920 gives 1080 * 0.175 = 189 px.
	    watermark = (int)(screenHeight > screenWidth ? screenWidth * startOfBright : screenHeight * startOfBright);
	    
	    // The shared constants always get the shorter side as SMALLER and the longer side as
	    // BIGGER. Every new ScreenInfo overwrites them.
	    if (screenHeight < screenWidth ) {
		    Constants.SMALLER_SCREEN_SIZE = screenHeight;
		    Constants.BIGGER_SCREEN_SIZE = screenWidth;
		}
		else {
		    Constants.SMALLER_SCREEN_SIZE = screenWidth;
		    Constants.BIGGER_SCREEN_SIZE = screenHeight;
		}
	    
	    // For example, 1080 / 1920 = 0.5625. This is always at most 1.
	    Constants.SCREEN_RATE = (float)Constants.SMALLER_SCREEN_SIZE / (float)Constants.BIGGER_SCREEN_SIZE; 
	}
	
	/**
	 * 스크린의 가로/세로 비율을 구한다.
	 */
	public float getScreenRate (){
		// -1 marks "not computed yet". The sizes do not change after the constructor, so the ratio
		// is computed once and cached.
		if (screenRate == -1) 
			screenRate = (float)getSmallerScreenSize() / (float)getBiggerScreenSize();
		return screenRate;
	}
	
	/**
	 * 스크린의 원래 가로 사이즈 (핸드폰을 세로로 했을 때 기준) 를 구한다. - 픽셀 
	 */
	public int getScreenWidth (){
		return screenWidth;
	}
	
	/**
	 * 스크린의 원래 높이 사이즈 (핸드폰을 세로로 했을 때 기준) 를 구한다. - 픽셀 
	 */
	public int getScreenHeight (){
		return screenHeight;
	}
	
	/**
	 *  스크린의 현재 가로 사이즈를 얻는다. 지금 핸드폰의 방향에 따라서 가로 길이가 바뀐다.
	 */
	public int getCurrentWidth (){
		return isLandscape() ? screenHeight : screenWidth;
	}
	
	/**
	 *  스크린의 현재 높이 사이즈를 얻는다. 지금 핸드폰의 방향에 따라서 높이가 바뀐다.
	 */
	public int getCurrentHeight (){
		return ctx.getResources().getConfiguration().orientation 
				== Configuration.ORIENTATION_PORTRAIT ? screenHeight : screenWidth;
	}
	
	/**
	 *  스크린의 현재 방향에 따른 가로 중심 길이를 구한다.
	 */
	public int getCurrentCenterWidth (){
		return getCurrentWidth() / 2;
	}
	
	/**
	 * 스크린의 현재 방향에 따른 가로 1/4 길이를 구한다.
	 */
	public int getCurrentQuaterWidth (){
		return getCurrentWidth() / 4;
	}
	
	/**
	 * 스크린의 현재 방향에 따른 세로 중심 길이를 구한다.
	 */
	public int getCurrentCenterHeight (){
		return getCurrentHeight() / 2;
	}
	
	/**
	 * 스크린의 현재 방향에 따른 세로 1/4 길이를 구한다.
	 */	
	public int getCurrentQuarterHeight () {
		return getCurrentHeight() / 4;
	}
	
	/**
	 * 핸드폰의 방향에 상관 없이 단축 길이를 얻어낸다. 
	 */		
	public int getSmallerScreenSize (){
		return (screenHeight > screenWidth) ? screenWidth : screenHeight;
	}
	
	/**
	 * 핸드폰의 방향에 상관 없이 장축 길이를 얻어낸다. 
	 */		
	public int getBiggerScreenSize (){
		return (screenHeight > screenWidth) ? screenHeight : screenWidth;
	}
	
	/**
	 * 현재 핸드폰의 방향이 가로 길이인지 판별한다.
	 */		
	public boolean isLandscape (){
		return (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * 현재 핸드폰의 방향이 세로 길이인지 판별한다.
	 */		
	public boolean isPortrait (){
		return !isLandscape();
	}
	
	/**
	 * 두 개의 터치 좌표를 이용하여 퍼센티지를 얻어낸다.
	 * @param px
	 * @param py
	 */
	public int getPercentOfPosition (View view, float px, float py){
		int x = (int)px;
		int y = (int)py;
		
		int smaller = this.getSmallerScreenSize();
		
    	int percentOfScreenBrightness = 0;
		int d;
		int d2;
		
		// d is the touch's distance from the top-left corner. d2 is its distance from the opposite
		// corner, with width and height swapped in landscape.
		d = (int)Math.sqrt((Math.pow(x,2)+Math.pow(y, 2)));
		
		if (isPortrait()) 
			d2 = (int)Math.sqrt( (Math.pow(this.getScreenWidth()-x,2)) + (Math.pow(this.getScreenHeight()-y, 2)));
		else
			d2 = (int)Math.sqrt( (Math.pow(this.getScreenHeight()-x,2)) + (Math.pow(this.getScreenWidth()-y, 2)));
	
		// 두 모서리 중 가까운 쪽까지의 거리를 사용한다
		if (d >= d2)
			d = d2;
		
		// Below API 11, only the x coordinate is used instead of the corner distance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			d = x;
		}
		
		// Touches inside the watermark radius count as zero brightness.
		d -= watermark;
		if (d < 0)
			d = 0;
		// The distance past the watermark is scaled over the rest of the shorter side, with
		// integer division. For example, with smaller 1080, watermark 189 and d 634: 100 * 445 /
		// 891 = 49.
		percentOfScreenBrightness = 100 * d / (smaller-watermark);			
		
		if (percentOfScreenBrightness >= 100)
			percentOfScreenBrightness = 100;
		
		if (percentOfScreenBrightness < 0)
	   		 percentOfScreenBrightness = 0;
		
		if (percentOfScreenBrightness >= 100)
 			percentOfScreenBrightness = 100;
		
		return percentOfScreenBrightness;
	}
}
