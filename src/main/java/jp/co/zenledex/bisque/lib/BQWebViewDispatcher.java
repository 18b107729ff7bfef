package jp.co.zenledex.bisque.lib;

/**
 * Contract for a host that manages web views identified by an integer tag: creating them with
 * optional POST data or key/value pairs, removing, enabling, resizing, reordering, reloading,
 * loading URLs and running JavaScript. The last three methods are the callbacks BQWebView's client
 * calls when a load is about to start, finishes or fails.
 */
public interface BQWebViewDispatcher {
	public boolean addWebView(int x, int y, int w, int h, String url, int tag, int order, int bounces, boolean auth, String username, String password);
	public boolean addWebView(int x, int y, int w, int h, String url, String post, int tag, int order, int bounces, boolean auth, String username, String password);
	public boolean addWebView(int x, int y, int w, int h, String url, String[] keys, String[] values, int tag, int order, int bounces, boolean auth, String username, String password);
	public void removeWebView(int tag);
	public void enableWebView(boolean enable, int tag);
	public void bouncesWebView(boolean bounces, int tag);
	public void setRectWebView(int x, int y, int w, int h, int tag);
	public void setOrderWebView(int order, int tag);
	public void reloadWebView(int tag);
	public void requestWebView(String url, int tag, boolean auth, String username, String password);
	public void requestWebView(String url, String[] keys, String[] values, int tag, boolean auth, String username, String password);
	public void requestWebView(String url, String post, int tag, boolean auth, String username, String password);
	public void executeJsInWebView(String js, int tag);

	/**
	 * Its result is returned from shouldOverrideUrlLoading, so true keeps the WebView from loading
	 * the URL itself.
	 */
	public boolean callbackForWebViewShouldStartLoadWithRequest(String url, int tag);
	public void callbackForWebViewDidFinishLoad(int tag);
	/**
	 * Receives a JSON string with FailingURL and ErrorDescription keys; it carries no tag.
	 */
	public void callbackForWebViewDidFailLoadWithError(String errorJson);
}
