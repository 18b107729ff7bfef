/*
 * Posts the native callbackMethod, with the given long handle, onto the UI thread of the Activity
 * from BQJNIHelper.getActivity(). It returns false and logs when there is no Activity.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.util.Log;

public class BQArtilleryJava {
	public boolean invoke(long _Klass){
		Activity acc = BQJNIHelper.getActivity();
		if(acc != null){
			class MyRunner implements Runnable{
				public long _Klass;

				public void run(){
					callbackMethod(_Klass);
				}
			}
			MyRunner runner = new MyRunner();
			runner._Klass = _Klass;

			acc.runOnUiThread(runner);
			// true means only that the call was queued, not that the callback has run.
			return true;
		}else{
			Log.e("BQArtilleryJava", "NOT initialized!!!");
			return false;
		}
	}

	private native boolean callbackMethod(long Klass);
}
