/*
 * Static relay that turns calls arriving on any thread into Runnables posted to a stored Handler,
 * where the stored BQWebViewDispatcher runs them. Handler.post runs work in posting order, so an
 * add followed by a request for the same tag reaches the dispatcher in that order. setDispatcher
 * must run before any other method, or the null handler throws. No method waits for the
 * dispatcher, so callers get no result or error back.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQWebViewDispatcherNotify {
	private static BQWebViewDispatcher dispatcher;
	private static Handler handler;

	/**
	 * Both references are replaced together and are read when each Runnable runs, not when it was
	 * posted.
	 */
	public static void setDispatcher(BQWebViewDispatcher _dispatcher, Handler _handler) {
		dispatcher = _dispatcher;
		handler = _handler;
	}

	/**
	 * Always returns true, even if the dispatcher's later addWebView returns false; that result is
	 * discarded on the handler thread.
	 */
	public static boolean addWebView(final int x, final int y, final int w, final int h, final String url, final int tag, final int order, final int bounces, boolean auth, String username, String password) {
		final boolean _auth = auth;
		final String _username = username;
		final String _password = password;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.addWebView(x,y,w,h,url,tag,order,bounces,_auth,_username,_password);
		        }
		    });
		return true;
	}

	/**
	 * The Runnable holds the same key and value arrays the caller passed in, so changes made to
	 * them before it runs are what the dispatcher sees.
	 */
	public static boolean addWebView(final int x, final int y, final int w, final int h, final String url, final String[] keys, final String[] values, final int tag, final int order, final int bounces, boolean auth, String username, String password) {
		final boolean _auth = auth;
		final String _username = username;
		final String _password = password;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.addWebView(x,y,w,h,url,keys,values,tag,order,bounces,_auth,_username,_password);
		        }
		    });
		return true;
	}

	/**
	 * Same as the other add variants, but with a post string forwarded unchanged.
	 */
	public static boolean addWebView(final int x, final int y, final int w, final int h, final String url, final String post, final int tag, final int order, final int bounces, boolean auth, String username, String password) {
		final boolean _auth = auth;
		final String _username = username;
		final String _password = password;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.addWebView(x,y,w,h,url,post,tag,order,bounces,_auth,_username,_password);
		        }
		    });
		return true;
	}

	public static void removeWebView(int tag) {
		final int _tag = tag;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.removeWebView(_tag);
		        }
		    });
	}

	public static void enableWebView(boolean enable, int tag) {
		final boolean _enable = enable;
		final int _tag = tag;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.enableWebView(_enable,_tag);
		        }
		    });
	}

	public static void bouncesWebView(boolean bounces, int tag) {
		final boolean _bounces = bounces;
		final int _tag = tag;
		handler.post(new Runnable() {
			@Override
			public void run() {
		             dispatcher.bouncesWebView(_bounces,_tag);
			    }
		    });
	}

	/**
	 * The parameters are already final, so the Runnable captures them directly without copies.
	 */
	public static void setRectWebView(final int x, final int y, final int w, final int h, final int tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.setRectWebView(x,y,w,h,tag);
		        }
		    });
	}
	
	public static void setOrderWebView(final int order, final int tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.setOrderWebView(order, tag);
		        }
		    });
	}
	
	public static void reloadWebView(final int tag) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.reloadWebView(tag);
		        }
		    });
	}

	/**
	 * Credentials are forwarded per request, separately from the ones given when the view was
	 * added.
	 */
	public static void requestWebView(String url, int tag, boolean auth, String username, String password) {
		final int _tag = tag;
		final String _url = url;
		final String _username = username;
		final String _password = password;
		final boolean _auth = auth;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.requestWebView(_url,_tag,_auth,_username,_password);
		        }
		    });
	}

	public static void requestWebView(String url, String[] keys, String[] values, int tag, boolean auth, String username, String password) {
		final int _tag = tag;
		final String _url = url;
		final String _username = username;
		final String _password = password;
		final String[] _keys = keys;
		final String[] _values = values;
		final boolean _auth = auth;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.requestWebView(_url,_keys,_values,_tag,_auth,_username,_password);
		        }
		    });
	}

	public static void requestWebView(String url, String post, int tag, boolean auth, String username, String password) {
		final int _tag = tag;
		final String _url = url;
		final String _post = post;
		final String _username = username;
		final String _password = password;
		final boolean _auth = auth;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.requestWebView(_url,_post,_tag,_auth,_username,_password);
		        }
		    });
	}

	/**
	 * The url parameter holds the script text and is forwarded as the js argument.
	 */
	public static void executeJsInWebView(String url, int tag) {
		final String _url = url;
		final int _tag = tag;
		handler.post(new Runnable() {
			@Override
			public void run() {
                    dispatcher.executeJsInWebView(_url,_tag);
		        }
		    });
	}
}
