/*
 * Static relay that moves update-check, update and review requests onto the thread of a stored
 * Handler, where the stored BQUpdateDispatcher runs them. setDispatcher must run first, because
 * until then the handler is null and every other method throws a NullPointerException. Each method
 * returns as soon as it posts, so callers never see the dispatcher's work or its failures.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQUpdateDispatcherNotify {
	private static BQUpdateDispatcher dispatcher;
	private static Handler handler;

	public static void setDispatcher(BQUpdateDispatcher _dispatcher, Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void checkUpdate(boolean bqnotify, int android_latestversion, String android_update_uri) {
		// Copied into finals so the anonymous Runnable can capture them.
		final boolean _bqnotify = bqnotify;
		final int _android_latestversion = android_latestversion;
		final String _android_update_uri = android_update_uri;
		// The dispatcher reads the dispatcher field when the Runnable runs, not when it is posted,
		// so a later setDispatcher call also redirects requests still queued.
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.checkUpdate(_bqnotify,_android_latestversion,_android_update_uri);
		        }
		    });
	}
	public static void execUpdate(String android_update_uri) {
		final String _android_update_uri = android_update_uri;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.execUpdate(_android_update_uri);
		        }
		    });
	}
	public static void execReview(String android_review_uri) {
		final String _android_review_uri = android_review_uri;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.execReview(_android_review_uri);
		        }
		    });
	}
}
