/*
 * Shows the main layout, keeps an intent aimed at the darker service, and colors the navigation
 * bar blue at creation.
 */
package net.garromex.thethethe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

public class TransprarentActivity extends FragmentActivity {
	Intent serviceIntent;
	BackGroundDarkerService myService;
	View tbStartTask, toggleButton;
	int minutes, seconds, hours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		serviceIntent = new Intent (this, BackGroundDarkerService.class);
		
		getWindow().setNavigationBarColor(Color.parseColor("#0000FF"));
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// onStart runs after onCreate and again on each return to the foreground, so yellow
		// replaces the blue. The resulting color and window context are then logged.
		getWindow().setNavigationBarColor(Color.YELLOW);
		Log.e("TEST", "nav color : " + getWindow().getNavigationBarColor());
		Log.e("TEST", "context : " + getWindow().getContext());
	}
}
