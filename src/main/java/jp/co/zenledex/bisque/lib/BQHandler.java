/*
 * Passes a function handle and its data value, unchanged, to the native callback; nothing else
 * happens here in Java.
 */
package jp.co.zenledex.bisque.lib;

public class BQHandler {

	public void handlerPost(long func, long data) {
	    BQHandler.nativeCallbackFuncForHandlerPost(func, data);
	}
	
	public static native void nativeCallbackFuncForHandlerPost(long func, long data);
}
