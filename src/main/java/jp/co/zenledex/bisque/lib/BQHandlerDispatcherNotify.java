/*
 * Stores one dispatcher and one Android Handler in static fields, and reposts each native request
 * onto that Handler's thread for the dispatcher to run. Call setDispatcher before handlerPost,
 * because both fields start out null.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQHandlerDispatcherNotify {
	
	public static BQHandlerDispatcher dispatcher;
	public static Handler handler;
	
	public static void setDispatcher(BQHandlerDispatcher _dispatcher, Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}
	
	public static void handlerPost(final long func, final long data, final int type) {
		handler.post(new Runnable() {
			@Override
		    public void run() {
		        dispatcher.handlerPost(func, data, type);
		    }
		});
    }
}
