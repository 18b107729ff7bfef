/*
 * Static bridge that posts setDeviceSleep requests to a stored Handler's thread. setDispatcher
 * must be called first, since both fields start null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQSleepSettingDispatcherNotify {
	private static BQSleepSettingDispatcher dispatcher;
	private static Handler handler;
	
	public static void setDispatcher(BQSleepSettingDispatcher _dispatcher,Handler _handler){
		dispatcher = _dispatcher;
		handler = _handler;
	}
	
	public static void setDeviceSleep(final boolean _set){
		// The request runs later on the Handler's thread, and the caller returns immediately.
		handler.post(new Runnable() {
			public void run() {
				dispatcher.setDeviceSleep(_set);
			}
		});
	}
	
}
