/*
 * Posts a native callback pointer and its data to a chosen thread.
 */
package jp.co.zenledex.bisque.lib;

/**
 * Called on the thread of the Handler registered in BQHandlerDispatcherNotify.
 * type: 0 = main thread, 1 = GL thread.
 */
public interface BQHandlerDispatcher {
	public void handlerPost(long func, long data, int type);
}
