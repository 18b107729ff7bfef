/*
 * WebView subclass that tells a dispatcher about its page loads under an integer tag, and filters
 * touch events so a view only reacts to gestures that begin inside it. It allows vertical
 * scrolling only, with optional bounce past the edges, and snaps the content back when a touch is
 * rejected. The constructor that takes a file name also names an asset to show on load errors,
 * sets up DOM storage in a private directory, and allows zoom only in debuggable builds.
 * initDispatcher, which both constructors call, installs the WebViewClient that reports start,
 * finish, failure and HTTP auth.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BQWebView extends WebView {
	 
	public static native boolean nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag); 
	public static native void nativeCallbackFuncForWebViewDidFinishLoad(int tag);
	public static native void nativeCallbackFuncForWebViewDidFailLoadWithError(String errorJson);

	private static Context wcontext;
	private BQWebViewDispatcher dispatcher;
	private final String TAG = "BQWebView";
	/**
	 * True while the last event of a gesture that began inside the view was a move, so a drag may
	 * leave the bounds and still be delivered.
	 */
	private boolean move = false;
	/**
	 * Set by a touch-down inside the view; later in-bounds events pass only while it is set.
	 */
	private boolean onwv = false;
	private boolean enableBackKey = false;
	private boolean enableBringToFront = false;
	private boolean auth = false;
	private String authusername = "";
	private String authpassword = "";

	/**
	 * Passed to every dispatcher callback so the receiver can tell views apart.
	 */
	public int tag = 0;

	/**
	 * When false, touch events still pass the bounds checks but are never handed to the WebView,
	 * and onTouchEvent returns false.
	 */
	private boolean interaction = true;

	public void setInteraction(boolean _b) {
		interaction = _b;
	}

	/**
	 * Last vertical scroll offset seen in onOverScrolled; it may be negative or above the range
	 * while bouncing.
	 */
	private int old_scrollY;
	/**
	 * Vertical scroll range taken from the most recent overScrollBy call, used as the upper clamp
	 * in resetOverScroll.
	 */
	private int scrollHeightMax;
	private boolean bounces;
	/**
	 * Number of consecutive onOverScrolled calls at or beyond the top bounce limit.
	 */
	private int count;
	public final int BQ_WEBVIEW_BOUNCES_OSDEFAULT = 0;
	public final int BQ_WEBVIEW_BOUNCES_OFF = 1;
	public final int BQ_WEBVIEW_BOUNCES_ON = 2;

	/**
	 * Asset name loaded when a page fails; the empty default means no error page is loaded at all.
	 */
	private String ERROR_TEMPLATE_FILE = "";
	private final String ERROR_TEMPLATE_PATH = "file:///android_asset/";
	private final String ERROR_TEMPLATE_CODE = "<html><body style='background: black;'><p style='color: red;'>Unable to load webview error template file.</p></body></html>";
	/**
	 * Meta-data key read in the file-taking constructor; it counts only when the app is
	 * debuggable.
	 */
	private final String META_DATA_KEY_ENABLE_WEBVIEW_ZOOM = "jp.co.zenledex.bisque.enable.webview.zoom";

	public void bouncesOff () {
		bounces = false;
	}

	public void bouncesOn () {
		bounces = true;
	}

	public void backKeyDisable() {
		enableBackKey = false;
	}
	public void backKeyEnable() {
		enableBackKey = true;
	}

	/**
	 * Credentials change only when auth is true; turning auth off keeps the old strings, but they
	 * go unused because the auth handler checks the flag first.
	 */
	public void setAuthInfo(boolean _auth, String username, String password ) {
		auth = _auth;
		if(auth) {
			authusername = username;
			authpassword = password;
		}
	}

	/**
	 * Besides raising the view in its parent, this flag switches onTouchEvent to test coordinates
	 * against the view's own size instead of its frame.
	 */
	public void enableBringToFront(boolean enableBringToFront) {
		this.enableBringToFront = enableBringToFront;
		if(this.enableBringToFront){
            this.bringToFront();
        }
	}

	/**
	 * Without bring-to-front, x and y are tested against left/top/right/bottom and then shifted by
	 * left/top. For a view at left 100, top 200, right 400, bottom 600, a touch at (150, 250)
	 * passes and is relocated to (50, 50). With bring-to-front, they are tested against 0..width
	 * and 0..height and passed on unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		float abs_x = event.getX();
		float abs_y = event.getY();
		int wvpos_x = this.getLeft();
		int wvpos_y = this.getTop();
		int wvpos_xx = this.getRight();
		int wvpos_yy = this.getBottom();

		if((!enableBringToFront && (abs_x >= wvpos_x && abs_x <= wvpos_xx && abs_y >= wvpos_y && abs_y <= wvpos_yy)) || (enableBringToFront && (abs_x >= 0 && abs_x <= wvpos_xx-wvpos_x && abs_y >= 0 && abs_y <= wvpos_yy-wvpos_y) )) {
			// In bounds, an event passes only when it is itself a down or a down already started
			// the gesture here; anything else snaps the overscroll back and is rejected.
			if(onwv || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
				onwv = true;
				if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
					move = true;
				} else {
					move = false;
				}
			}
			else {
				resetOverScroll();
				return handled;
			}
		} else {
			// Out of bounds, a gesture that was moving keeps passing; its first non-move event,
			// such as the up, clears both flags yet still reaches the WebView below, so the
			// gesture can end.
			if (move) {
				if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
					move = true;
				} else {
					move = false;
					onwv = false;
				}
			}
			else {
				onwv = false;
				resetOverScroll();
				return handled;
			}
		}

		float rel_x;
		float rel_y;
		if(!enableBringToFront){
		    rel_x = abs_x - wvpos_x;
		    rel_y = abs_y - wvpos_y;
		}else{
		    rel_x = abs_x;
		    rel_y = abs_y;
		}
		// Mutates the caller's event in place.
		event.setLocation(rel_x, rel_y);

		if(interaction) handled = super.onTouchEvent(event);
		return handled;

	}

	/**
	 * Clamps old_scrollY into 0..scrollHeightMax and reports the result through the superclass, so
	 * content left bounced past either edge snaps back. For example, -30 becomes 0. Calling super
	 * bypasses this class's onOverScrolled, so count is left as it is.
	 */
	void resetOverScroll() {
        int _shmax = scrollHeightMax;

		//getCurrentScrollY
		int _sy = old_scrollY;

		if(old_scrollY < 0) {
			_sy = 0;
			old_scrollY = 0;
			super.onOverScrolled(0,_sy,false,false);
		}
		else if(old_scrollY > _shmax) {
			_sy = _shmax;
			old_scrollY = _shmax;
			super.onOverScrolled(0,_sy,false,false);
		}
	}

	/**
	 * Horizontal delta, offset, range and overscroll are forced to 0, so the view scrolls only
	 * vertically. The vertical overscroll allowance is 15% of the height when bounces is on, 120
	 * px for an 800 px view, and 0 otherwise.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		scrollHeightMax = scrollRangeY;
		int h = 0;
		if(bounces) {
			h = (int) (getHeight() * 0.15);
		}
		return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, h, isTouchEvent);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		int h = 0;
		if(bounces) {
			h = (int) (getHeight() * 0.15);
		} else {
			count = 0;
		}

		// With bounces off, h is 0, so any offset at or above the top, including the top itself,
		// counts toward count.
		if(old_scrollY <= -h && scrollY > -h && count > 3) {

		}
		// Saved so resetOverScroll can clamp from the last reported position.
		old_scrollY = scrollY;
		if(scrollY <= -h) {
			count++;
		} else {
			count = 0;
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu are left unconsumed, so they pass on to whatever handles unconsumed keys;
		// enableBackKey is not consulted here.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return (super.onKeyDown(keyCode, event));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return (super.onKeyUp(keyCode, event));
	}

	/**
	 * Only initDispatcher runs here: wcontext, the error template, DOM storage, zoom and the
	 * overscroll mode keep their defaults.
	 */
	public BQWebView(Context context, AttributeSet attrs, BQWebViewDispatcher _dispatcher) {
		super(context, attrs);
		initDispatcher(_dispatcher);
	}
	
	/**
	 * wcontext is static, so each view built with this constructor replaces the context every
	 * instance sees.
	 */
	public BQWebView(Context _context, BQWebViewDispatcher _dispatcher, String _file) {
		super(_context);
		wcontext = _context;
		initDispatcher(_dispatcher);
		old_scrollY = 0;
		count = 0;
		bounces = false;

		// ジェスチャによるオーバースクロールを有効化
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// This is only a starting value; the first overScrollBy call replaces it with the real
		// scroll range.
		scrollHeightMax = this.getContentHeight();

		ERROR_TEMPLATE_FILE = _file;

		// getDir creates the private directory if it is absent, so DOM storage always has a path.
		String databasePath = _context.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
		getSettings().setDomStorageEnabled(true);
		getSettings().setDatabasePath(databasePath);

		// ズーム機能の有効無効を設定
		// デフォルトは無効
		boolean enableZoom = false;
		try
		{
			ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo != null) {
				// Zoom needs all three: a debuggable app, non-null meta-data, and the key present.
				// Release builds therefore never enable zoom, and a failed lookup also leaves it
				// off.
				if (((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) &&
					(appInfo.metaData != null) && appInfo.metaData.containsKey(META_DATA_KEY_ENABLE_WEBVIEW_ZOOM)) {
					enableZoom = appInfo.metaData.getBoolean(META_DATA_KEY_ENABLE_WEBVIEW_ZOOM);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing.
		}

		this.getSettings().setBuiltInZoomControls(enableZoom);
	}
	/**
	 * Calling this again swaps the dispatcher; the client reads the field at each event, so later
	 * callbacks go to the new dispatcher.
	 */
	public void initDispatcher( BQWebViewDispatcher _dispatcher) {
		dispatcher = _dispatcher;
		this.getSettings().setJavaScriptEnabled(true);
		this.setVerticalScrollbarOverlay(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.setBackgroundColor(Color.BLACK);

		WebViewClient webClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the dispatcher's answer unchanged lets it decide whether the WebView
				// loads the URL.
				return dispatcher.callbackForWebViewShouldStartLoadWithRequest(url, BQWebView.this.tag);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Focus is requested after every finished page, before the dispatcher hears about
				// it.
				BQWebView.this.requestFocus(View.FOCUS_DOWN);
				dispatcher.callbackForWebViewDidFinishLoad(BQWebView.this.tag);
			}

			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				// Steps run in order: show the template or the inline fallback, build the error
				// JSON, then report it. The report is sent whether or not a template is set.
				if(!"".equals(ERROR_TEMPLATE_FILE)) {
					// The template is an asset, so it is looked up among the assets, not as a file.
					boolean exists = true;
					try {
						// Opening and closing the stream only tests whether the asset exists.
						view.getContext().getAssets().open(ERROR_TEMPLATE_FILE).close();
					} catch (IOException e) {
						exists = false;
					}
					if(exists) {
						view.loadUrl(ERROR_TEMPLATE_PATH + ERROR_TEMPLATE_FILE);
					} else {
						view.loadData(ERROR_TEMPLATE_CODE, "text/html", null);
					}
				}

				// JSONの作成
				JSONObject json = new JSONObject();
				try {
					json.put("FailingURL", failingUrl);
					// For example, description "Host not found" with code -2 gives "Host not
					// found(errorCode -2)".
					json.put("ErrorDescription", description + "(" + "errorCode " + errorCode + ")");
				} catch (JSONException e) {
				}

				view.goForward();
				dispatcher.callbackForWebViewDidFailLoadWithError(json.toString());
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// With auth on, the stored credentials answer every challenge, whatever the host or
				// realm; with it off, the challenge is cancelled.
				if(auth) {
					handler.proceed(authusername, authpassword);
				} else {
					handler.cancel();
				}
			}
		};
		
		this.setWebViewClient(webClient);
	}
}
