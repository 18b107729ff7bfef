/*
 * Lets the app allow or prevent screen sleep by toggling the activity window's keep-screen-on
 * flag. The constructor casts the context to Activity, so it must receive one.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class BQSleepSetting {
	private Activity parent;
	public BQSleepSetting(Context ctx){
		parent = (Activity)ctx;
		
	}
	
	public void setDeviceSleep(boolean set){
		// true allows the screen to sleep by clearing the flag; false keeps the screen on by
		// adding it.
		if(set){
			parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
