/*
 * Static bridge between native code and a BQNotificationDispatcher. Each forwarding method wraps
 * the call in a Runnable and posts it to the stored Handler, so the dispatcher runs later on that
 * Handler's thread. The native methods are the return path for reporting results to C++.
 * setDispatcher must run before any forwarding method, or the static handler is still null and the
 * call throws.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQNotificationDispatcherNotify {
	public static BQNotificationDispatcher dispatcher;
	public static Handler handler;
	
	/**
	 * Both values are shared statically by every forwarding method, and a second call replaces
	 * them for all later posts.
	 */
	public static void setDispatcher(BQNotificationDispatcher _dispatcher,Handler _handler){
		dispatcher = _dispatcher;
		handler = _handler;
	}
	
	public static void registNotification(){
		// post returns at once, so the caller never waits for the dispatcher and gets no result
		// back from it.
		handler.post(new Runnable(){
			public void run() {
				dispatcher.registNotification();
			}
		});
	}
	
	/**
	 * The key is handed to the dispatcher as its second argument and the message as its third.
	 */
	public static void registLocalNotification(final long fireDate, final String key, final String message ){
		handler.post(new Runnable(){
			public void run() {
				dispatcher.registLocalNotification(fireDate, key, message );
			}
		});		
	}
	
	public static void cancelLocalNotification(final String key){
		handler.post(new Runnable(){
			public void run() {
				dispatcher.cancelLocalNotification(key);
			}
		});		
	}
	
	/**
	 * C++へ通知
	 * @param identifier
	 */
	public static native void nativeCallbackFuncForRegistNotification(String identifier);
	
	/**
	 * C++へ通知
	 * @param error
	 */
	public static native void nativeCallbackFuncForReceiveNotificationError(String error);
	
	/**
	 * C++へ通知
	 * @param payload
	 */
	public static native void nativeCallbackFuncForReceiveNotification(String payload);
	
	/**
	 * C++へ通知
	 * @param identifier
	 * @param payload
	 */
	public static native void nativeCallbackFuncForReceiveLocalNotification(String identifier,String payload);
}
