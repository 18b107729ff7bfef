/*
 * Static bridge that posts setUserInteractionEnabled requests to a stored Handler's thread.
 * setDispatcher must be called first, since both fields start null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQTouchDispatcherNotify {
	private static BQTouchDispatcher dispatcher;
	private static Handler handler;
	
	public static void setDispatcher(BQTouchDispatcher _dispatcher,Handler _handler){
		dispatcher = _dispatcher;
		handler = _handler;
	}
	
	public static void setUserInteractionEnabled(final boolean b,final int tag){
		// The flag and tag are captured as finals and applied later on the Handler's thread.
		handler.post(new Runnable() {
			public void run() {
				dispatcher.setUserInteractionEnabled(b , tag);
			}
		});
	}
	
}
