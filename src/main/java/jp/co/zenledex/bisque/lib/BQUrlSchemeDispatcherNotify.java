/*
 * Static relay that posts URL-open requests to a stored Handler, which runs the stored
 * BQUrlSchemeDispatcher. setDispatcher must be called before execUrlScheme, or the null handler
 * throws.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQUrlSchemeDispatcherNotify {
	private static BQUrlSchemeDispatcher dispatcher;
	private static Handler handler;

	public static void setDispatcher(BQUrlSchemeDispatcher _dispatcher, Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	public static void execUrlScheme(String url) {
		final String _url = url;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.execUrlScheme(_url);
		        }
		    });
	}
}
