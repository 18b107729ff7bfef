/*
 * Hosts the Cocos2d-x game inside an Android activity and serves as the Java end of its native
 * bridge. onCreateView puts a GL surface view and web views, each addressed by a tag, into one
 * RelativeLayout. It then registers this object, together with one shared main-thread Handler, as
 * the dispatcher for touch, web view, update, notification, clipboard, handler, URL scheme and
 * sleep calls. Native code drives web views by tag, and results such as page-load events go back
 * to native code, some of them queued on the GL thread. Lifecycle and activity-result calls are
 * passed on to the optional Play Games service and the payment bridge, and incoming intents are
 * checked for custom-scheme and Twitter OAuth callback URLs.
 */
package jp.co.zenledex.color;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.cocos2dx.Cocos2dxAdManager;
import jp.co.zenledex.bisque.lib.BQAppPlatformManager;
import jp.co.zenledex.bisque.lib.BQClipboard;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcher;
import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandler;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcher;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQNotification;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcher;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQPaymentBridge;
import jp.co.zenledex.bisque.lib.BQPaymentDispatchable;
import jp.co.zenledex.bisque.lib.BQPlayGameService;
import jp.co.zenledex.bisque.lib.BQSleepSetting;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcher;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTouchDispatcher;
import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import jp.co.zenledex.bisque.lib.BQTypefaces;
import jp.co.zenledex.bisque.lib.BQUpdate;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcher;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUrlScheme;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcher;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcher;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;
import jp.co.zenledex.bisque.lib.DRMoviePlayerManager;
import jp.co.zenledex.bisque.lib.DRToastManager;
import jp.co.zenledex.bisque.lib.HandlerJava;
import jp.co.zenledex.util.config.AppConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxTypefaces;

/**
 * The class implements each dispatcher interface itself, so one instance answers every bridge
 * call. The web view and touch methods read layout, so they rely on onCreateView having already
 * built it.
 */
public class color extends Cocos2dxActivity 
				implements BQWebViewDispatcher, BQTouchDispatcher, BQPaymentDispatchable, 
						BQUpdateDispatcher, BQNotificationDispatcher, BQClipboardDispatcher,
						BQHandlerDispatcher, BQUrlSchemeDispatcher, View.OnTouchListener, 
						BQSleepSettingDispatcher{
	

    static {
        // Loads the native game library when the class is loaded, before any native callback
        // declared by the bridge classes is used.
        System.loadLibrary("game");
    }
    /**
     * Both this key and the next must be present in the manifest meta-data for canUseAchievement
     * to enable Play Games; only their presence is checked, not their values.
     */
    private static final String META_DATA_KEY_GMS_APP_ID = "com.google.android.gms.games.APP_ID";
    private static final String META_DATA_KEY_GMS_VERSION = "com.google.android.gms.version";
    /**
     * Read by isEnableMoviePlayer; when the key is absent, the movie player manager is never
     * initialized.
     */
    private static final String META_DATA_KEY_ENABLE_MOVIEPLAYER = "jp.co.zenledex.bisque.enable.movieplayer";
    /**
     * Read in onCreateView; when the key is absent or the package info cannot be read, the GL
     * surface stays transparent, which also changes how onTouch routes events.
     */
    private static final String META_DATA_KEY_ENABLE_TRANSPARENT = "jp.co.zenledex.bisque.enable.glsurfaceview.transparent"; 
    /**
     * Read in onCreate; when the key is absent, automatic sign-in stays on.
     */
    private static final String META_DATA_KEY_ENABLE_GOOGLEPLAYAUTOSIGNIN = "jp.co.zenledex.bisque.enable.GooglePlayAutoSignIn"; 
    
    /**
     * Set only through setBQPaymentBridge and null until then, so onActivityResult and onDestroy
     * check it before use.
     */
    private BQPaymentBridge	paymentBridge;
    /**
     * Null when canUseAchievement returns false, so each lifecycle forward checks it first.
     */
    private BQPlayGameService	playGameService;
    private BQUpdate	bqupdate;
    private BQSleepSetting	deviceSetting;
    private BQNotification	notification;
    private BQUrlScheme		bqurlscheme;
    /**
     * Defaults to true and is overwritten from meta-data in onCreateView; onTouch and every
     * addWebView overload branch on it.
     */
    private boolean enableGlSurfaceviewTransparent = true;
    /**
     * Root view built in onCreateView. Child order is drawing order: the GL view starts as child
     * 0, and web views are inserted at the index the caller gives.
     */
    private RelativeLayout layout;
    /**
     * Created together with the activity and handed to each dispatcher registered in onCreateView,
     * so their calls can be posted to this thread.
     */
    private Handler handler = new Handler();
    private BQClipboard clipboard = new BQClipboard(this);
    private BQHandler bqhandler = new BQHandler();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//
		// Create the billing bridge.
		//
		BQPaymentBridge.getBridge().setContext(this);
		BQPaymentBridge.getBridge().setup();
		
		// The dispatcher methods below use these helpers without null checks, so they are expected
		// to exist before any bridge call arrives.
		bqupdate = new BQUpdate(this);
		notification = new BQNotification(this);
		bqurlscheme = new BQUrlScheme(this);
		deviceSetting = new BQSleepSetting(this);
		
        // Play Games is set up only when the manifest declares both its app id and its version.
        if(canUseAchievement())
        {
        	boolean autoSign = true;
    		try {
    			ApplicationInfo appliInfo = 
    				getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    			if(appliInfo != null && appliInfo.metaData != null &&
    			   appliInfo.metaData.containsKey(META_DATA_KEY_ENABLE_GOOGLEPLAYAUTOSIGNIN))
    			{
    				// Meta-data can turn off the default of automatic sign-in; if the package info
    				// is missing, the default stays true.
    				autoSign = appliInfo.metaData.getBoolean(META_DATA_KEY_ENABLE_GOOGLEPLAYAUTOSIGNIN);
    			}
    		} catch (NameNotFoundException e) {}
        	
        	playGameService = new BQPlayGameService(this, autoSign);
        }
		
		// The launch intent may carry a custom-scheme URL or a Twitter callback. Passing false
		// marks that the game was not yet running, so the verifier is only stored and not
		// delivered.
		Intent intent = getIntent();
		setCustomScheme(intent);
		twitterCallbackInternal(intent, false);
				
		initializeTypefaces();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Without Play Games support this field is null, so starting and stopping the service is
		// skipped.
		if(playGameService != null)
		{
			playGameService.onStart();
		}
	}
	
	@Override
	protected void onStop() {
		if(playGameService != null)
		{
			playGameService.onStop();
		}
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reports a conversion and a session start to the ad and analytics managers.
		Cocos2dxAdManager.sendConversionWithUrlScheme(this);
		AnalyticsManager.sendStartSession(this);
		
		// The Twitter browser state is checked and reset only when handleLocalNotification returns
		// false for the current intent.
		if(!notification.handleLocalNotification(getIntent())){
			// Twitter認証画面からのonResumeかのチェック
			if (BQTwitterHelper.isExecutingBrowser() == true) {
				BQTwitterHelper.closeAuthorizeURL();
				BQTwitterHelper.setExecutingBrowser(false);
			}
		}
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
	        
	        // Built first so that the web view methods can later add their views next to the GL
	        // view in it.
	        layout = new RelativeLayout(this);
	        try {
    			ApplicationInfo appliInfo = 
    				getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
    			if(appliInfo != null && appliInfo.metaData != null &&
    			   appliInfo.metaData.containsKey(META_DATA_KEY_ENABLE_TRANSPARENT))
    			{
    				enableGlSurfaceviewTransparent = appliInfo.metaData.getBoolean(META_DATA_KEY_ENABLE_TRANSPARENT);
    			}
    		} catch (NameNotFoundException e) {
    			// Falls back to a transparent surface when the package info cannot be read.
    			enableGlSurfaceviewTransparent = true;
    		}   
	        
	        // gl background transparency as configured in the meta-data
	        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this,enableGlSurfaceviewTransparent);
			ViewGroup.LayoutParams gl_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			// Child order is drawing order, so a web view later inserted at index 0 would be drawn
			// beneath the GL view.
			layout.addView(glSurfaceView,0,gl_params);
			glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
			// Touches on the GL view go through onTouch, which can pass them on to a visible web
			// view.
			glSurfaceView.setOnTouchListener(this);
			setContentView(layout);
			
			// Registration happens after the layout exists, because the dispatcher methods called
			// from native code read layout.
			BQAppPlatformManager.setContext(this);
			BQTouchDispatcherNotify.setDispatcher(this, handler);
	        BQWebViewDispatcherNotify.setDispatcher(this, handler);
	        BQUpdateDispatcherNotify.setDispatcher(this, handler);
	        BQNotificationDispatcherNotify.setDispatcher(this, handler);
	        BQClipboardDispatcherNotify.setDispatcher(this, handler);
	        BQHandlerDispatcherNotify.setDispatcher(this, handler);
	        BQUrlSchemeDispatcherNotify.setDispatcher(this, handler);
	        BQSleepSettingDispatcherNotify.setDispatcher(this, handler);
	        DRToastManager.initialize(this, handler);
	        if(isEnableMoviePlayer()){
	        	// Runs only when meta-data enables it, and the manager receives the same layout
	        	// that holds the web views.
	        	DRMoviePlayerManager.initialize(this, handler, layout);
	        }
	        HandlerJava.initialize(this, handler,glSurfaceView);
	        
	        //twitter http config
	        int connection_timeout = getResources().getInteger(R.integer.twitter_http_connection_timeout);
	        // Both timeouts come from integer resources and are applied together to Twitter HTTP
	        // calls.
	        int read_timeout = getResources().getInteger(R.integer.twitter_http_read_timeout);
	        BQTwitterHelper.setHttpTimeout(connection_timeout, read_timeout);
	        
	        BQJNIHelper.setContext(this);
	        // The native context is initialized last, after every dispatcher and helper above is
	        // registered.
	        BQJNIHelper.initNativeContext(this);
			return glSurfaceView;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is offered to both Play Games and the payment bridge, whichever of
		// them is present.
		if(playGameService != null)
		{
			playGameService.onActivityResult(requestCode, resultCode, data);
		}
		
		if(paymentBridge != null)
		{
			paymentBridge.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	// View.OnTouchListener 
	@Override
	public boolean onTouch(View v, MotionEvent event){
		// In transparent mode the GL view gets every event, and so does the first web view in
		// child order that is not INVISIBLE. For example, with children [GL, A invisible, B
		// visible, C visible], the GL view and B receive the event, and C does not.
		if(enableGlSurfaceviewTransparent){
			mGLSurfaceView.onTouchEvent(event);
			for(int i=0;i<layout.getChildCount();i++){
				// The check is an exact class match, so a subclass of BQWebView would not be
				// treated as a web view here or in getWebView.
				if(layout.getChildAt(i).getClass() == BQWebView.class){
					BQWebView wv = (BQWebView)layout.getChildAt(i);
					if(wv.getVisibility() == View.INVISIBLE){
						continue;
					}
					wv.onTouchEvent(event);
					return true;
				}
			}
		} else {
			// In opaque mode an event goes only to the view it was delivered to: either the GL
			// view or the matching web view, as long as that web view is not INVISIBLE.
			if(v == mGLSurfaceView){
				mGLSurfaceView.onTouchEvent(event);
			}else{
				for(int i=0;i<layout.getChildCount();i++){
					if(layout.getChildAt(i).getClass() == BQWebView.class){
						BQWebView wv = (BQWebView)layout.getChildAt(i);
						if(v == wv){
							if(wv.getVisibility() == View.INVISIBLE){
								continue;
							}
							wv.onTouchEvent(event);
							return true;
						}
					}
				}
			}
		}
		// Every path returns true, so this listener always consumes the event.
		return true;
	}
	
	// BQTouchDispatcher 
	@Override
	public void setUserInteractionEnabled(boolean enabled, int tag){
		// Tag 999 addresses the GL surface view. Any other tag is looked up among the web views,
		// and the call is ignored if none matches.
		if(tag == 999){
			mGLSurfaceView.setInteraction(enabled);
		}else{
			final BQWebView wv = getWebView(tag);
			if(wv == null)
				return;
			wv.setInteraction(enabled);
		}
		return;
	}

	// BQWebViewDispatcher
	// WebView shouldStartLoadWithRequest
	@Override
	public boolean callbackForWebViewShouldStartLoadWithRequest(final String url, final int tag) {
		// Runs the native decision on a new single-thread executor and blocks the calling thread
		// until that task finishes, then returns its boolean.
		boolean ret = false;
		Callable<WebViewResult> task = new Callable<WebViewResult>() {
		    @Override
		    public WebViewResult call() throws Exception {
		    	WebViewResult result = new WebViewResult();
		    	result.ret = BQWebView.nativeCallbackFuncForWebViewShouldStartLoadWithRequest(url,tag);
		    	return result;
		    }
		};
		ExecutorService executor = null;
		try {
		    executor = Executors.newSingleThreadExecutor();
		    Future<WebViewResult> future = executor.submit(task);
		    WebViewResult result = null;
		    try {
		        result = future.get();
		    } catch (InterruptedException e) {
		        e.printStackTrace();
		    } catch (ExecutionException e) {
		        e.printStackTrace();
		    }
		    ret = result.ret;
		} finally {
		    if (executor != null) {
		        executor.shutdown();
		    }
		}
		return ret;
	}
	
	// WebView didFinishLoad
	@Override
	public void callbackForWebViewDidFinishLoad(final int tag){
		// Unlike the load-request callback, this one is queued to the GL thread and does not wait
		// for it.
		runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
		    	BQWebView.nativeCallbackFuncForWebViewDidFinishLoad(tag);
		    }
		});

	}

	// WebView didFailLoadWithError
	@Override
	public void callbackForWebViewDidFailLoadWithError(String err){
		// Calls native code directly on the calling thread, with no switch of thread.
		BQWebView.nativeCallbackFuncForWebViewDidFailLoadWithError(err);
	}
	
	/**
	 * Scans the layout children in index order and returns the first BQWebView with the given tag,
	 * so with duplicate tags the lowest index wins. Returns null when no view matches.
	 */
	private BQWebView getWebView(int tag){
		for(int i=0;i<layout.getChildCount();i++){
			if(layout.getChildAt(i).getClass() == BQWebView.class){
				BQWebView childAt = (BQWebView)layout.getChildAt(i);
				if(tag == childAt.tag){
					return childAt;
				}
			}
		}
		return null;
	}
	// bounces: 1 = off, 2 = on
	@Override
	public boolean addWebView(final int x, final int y,final int w,final int h,final String url,final int tag, final int order,final int bounces,final boolean auth,final String username,final String password){
		final BQWebView wv = new BQWebView(this,this,AppConfigure.getWebViewErrorTemplate());
		wv.setAuthInfo(auth, username, password);
		// A bounces value other than the two constants leaves the view's bounce setting untouched.
		if(bounces == wv.BQ_WEBVIEW_BOUNCES_OFF){
			wv.bouncesOff();
		}else if(bounces == wv.BQ_WEBVIEW_BOUNCES_ON){
			wv.bouncesOn();
		}
		wv.tag = tag;
		android.widget.RelativeLayout.LayoutParams webview_params = new RelativeLayout.LayoutParams(w, h);
		webview_params.setMargins(x, y, 0, 0);
		// order is a child index: as with ViewGroup.addView, -1 appends the view and an index past
		// the child count throws.
		layout.addView(wv,order,webview_params);
		// This view's touches are also routed through onTouch.
		wv.setOnTouchListener(this);
		wv.loadUrl(url);
		// With an opaque GL view, the web view is asked to bring itself to the front.
		if(!enableGlSurfaceviewTransparent){
			wv.enableBringToFront(true);
		}
		return true;
	}	
	@Override
	public boolean addWebView(final int x, final int y,final int w,final int h,final String url, final String[] headers, final String[] values, final int tag, final int order,final int bounces,final boolean auth,final String username,final String password){
		final BQWebView wv = new BQWebView(this,this,AppConfigure.getWebViewErrorTemplate());
		wv.setAuthInfo(auth, username, password);
		if(bounces == wv.BQ_WEBVIEW_BOUNCES_OFF){
			wv.bouncesOff();
		}else if(bounces == wv.BQ_WEBVIEW_BOUNCES_ON){
			wv.bouncesOn();
		}
		wv.tag = tag;
		android.widget.RelativeLayout.LayoutParams webview_params = new RelativeLayout.LayoutParams(w, h);
		webview_params.setMargins(x, y, 0, 0);
		layout.addView(wv,order,webview_params);
		wv.setOnTouchListener(this);
		Map<String, String> HTTPHeaders = new HashMap<String, String>();
		for(int i=0;i<headers.length;i++){
			HTTPHeaders.put(headers[i], values[i]);
		}
		wv.loadUrl(url,HTTPHeaders);
		if(!enableGlSurfaceviewTransparent){
			wv.enableBringToFront(true);
		}
		return true;
	}
	@Override
	public boolean addWebView(final int x, final int y,final int w,final int h,final String url, final String post, final int tag, final int order,final int bounces,final boolean auth,final String username,final String password){
		final BQWebView wv = new BQWebView(this,this,AppConfigure.getWebViewErrorTemplate());
		wv.setAuthInfo(auth, username, password);
		if(bounces == wv.BQ_WEBVIEW_BOUNCES_OFF){
			wv.bouncesOff();
		}else if(bounces == wv.BQ_WEBVIEW_BOUNCES_ON){
			wv.bouncesOn();
		}
		wv.tag = tag;
		android.widget.RelativeLayout.LayoutParams webview_params = new RelativeLayout.LayoutParams(w, h);
		webview_params.setMargins(x, y, 0, 0);
		layout.addView(wv,order,webview_params);
		wv.setOnTouchListener(this);
		byte[] postData;
		try {
			postData = post.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset on every Java platform, so this branch is not expected
			// to run.
			return false;
		}
		wv.postUrl(url, postData);
		if(!enableGlSurfaceviewTransparent){
			wv.enableBringToFront(true);
		}
		return true;
	}
	@Override
	public void removeWebView(int tag){
		for(int i=0;i<layout.getChildCount();i++){
			if(layout.getChildAt(i).getClass() == BQWebView.class){
				final BQWebView wv = (BQWebView)layout.getChildAt(i);
				if(tag == wv.tag){
					layout.removeViewAt(i);
					// The next child has moved into index i.
					i--;
					// Teardown runs after the view has left the layout: loading is stopped, cache
					// and history are cleared, and both clients are detached before destroy.
					wv.stopLoading();
					wv.clearCache(false);
					wv.clearHistory();
					wv.setWebChromeClient(null);
					wv.setWebViewClient(null);
					wv.destroy();
				}
			}
		}
	}
	@Override
	public void enableWebView(boolean enabled, int tag){
		final 	BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		if(enabled){
			wv.setVisibility(View.VISIBLE);
		}else{
			wv.setVisibility(View.INVISIBLE);
		}
		return;
	}
	@Override
	public void bouncesWebView(boolean on, int tag){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		if(on){
			wv.bouncesOn();
		}else{
			wv.bouncesOff();
		}
		return;
	}
	@Override
	public void setRectWebView(int x, int y, int w, int h, int tag){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w,h);
		rlp.setMargins(x, y, 0, 0);
		wv.setLayoutParams(rlp);
		wv.requestLayout();
		return;
	}
	@Override
	public void setOrderWebView(int order, int tag){
		// Removing the view first shifts later children down by one. For example, [GL, A, B] with
		// A moved to order 2 becomes [GL, B] and then [GL, B, A].
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		// order is a child index in the layout, as in addWebView; the frame stays.
		layout.removeView(wv);
		layout.addView(wv, order, wv.getLayoutParams());
		return;
	}
	@Override
	public void reloadWebView(int tag){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		if(wv.canGoBack()){
			wv.goBack();
		}else{
			wv.reload();
		}
		return;
	}
	@Override
	public void requestWebView(final String url, final int tag, final boolean auth,final String username,final String password){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		wv.setAuthInfo(auth, username, password);
		wv.loadUrl(url);
		return;
	}
	@Override
	public void requestWebView(final String url, final String[] headers, final String[] values, final int tag, final boolean auth,final String username,final String password){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		wv.setAuthInfo(auth, username, password);
		Map<String, String> HTTPHeaders = new HashMap<String, String>();
		for(int i=0;i<headers.length;i++){
			HTTPHeaders.put(headers[i], values[i]);
		}
		wv.loadUrl(url,HTTPHeaders);
		return;
	}
	@Override
	public void requestWebView(final String url, final String post, final int tag, final boolean auth,final String username,final String password){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		wv.setAuthInfo(auth, username, password);
		byte[] postData;
		try {
			postData = post.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return;
		}
		wv.postUrl(url, postData);
		return;
	}
	@Override
	public void executeJsInWebView(String url, int tag){
		final BQWebView wv = getWebView(tag);
		if(wv == null)
			return;
		wv.loadUrl("javascript:" + url);
		return;
	}
	
	@Override
	public void checkUpdate(final boolean bqnotify, final int android_latestversion,final String android_update_uri) {
		// The update, review, clipboard, URL scheme and sleep calls below pass straight through to
		// the helpers built in onCreate or at field initialization.
		bqupdate.checkUpdate(bqnotify, android_latestversion, android_update_uri);
	}

	@Override
	public void execUpdate(final String android_update_uri) {
		bqupdate.execUpdate(android_update_uri);
	}

	@Override
	public void execReview(final String android_review_uri) {
		bqupdate.execReview(android_review_uri);
	}
	
	@Override
	public void registNotification(){
		if(isAvailableRemoteNotification()){
			registerInBackground();
		}
	}

	@Override
	public void callbackForRegistNotification(String token){
		// This and the next two callbacks pass the token, message or error to native code on the
		// calling thread.
		BQNotificationDispatcherNotify.nativeCallbackFuncForRegistNotification(token);
	}

	@Override
	public void callbackForReceiveNotification(String message) {
		BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotification(message);
	}

	@Override
	public void callbackForReceiveNotificationError(String error) {
		BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveNotificationError(error);
	}
	
	@Override
	public void registLocalNotification(final long fireDate, final String key, final String message){
		final String title = this.getResources().getString(R.string.app_name);
		// Passes both the app name string and its resource id, plus this activity's class name;
		// cancelLocalNotification uses the same resource id.
		notification.registLocalNotification(fireDate, key, message, title, R.string.app_name, this.getClass().getName());
	}

	@Override
	public void cancelLocalNotification(final String key) {
		notification.cancelLocalNotification(key, R.string.app_name);
	}
	
	@Override
	public void setStringToClipboard(final String text){
		clipboard.setStringToClipboard(text);
	}
	
	@Override
	public String getStringFromClipboard(){
		return clipboard.getStringFromClipboard();
	}

	// type: 0 = main thread, 1 = GL thread
	@Override
	public void handlerPost(final long func, final long data, final int type){
		// func and data are passed on unchanged. Type 0 calls bqhandler directly on whatever
		// thread invoked this method, type 1 queues the call to the GL thread, and any other type
		// is ignored.
		switch(type){
			case 0:
				bqhandler.handlerPost(func,data);
			break;
			case 1:
				runOnGLThread(new Runnable() {
		            @Override
		            public void run() {
		            	bqhandler.handlerPost(func,data);
		            }
		        });
			break;
			default:break;
		}
	}
	
	@Override
	public void execUrlScheme(final String scheme){
		bqurlscheme.execUrlScheme(scheme);
	}
	
	@Override
	public void setDeviceSleep(boolean set) {
		deviceSetting.setDeviceSleep(set);
	}
	
	@Override
	public void setBQPaymentBridge(BQPaymentBridge paymentBridge) {
		// Stored for use by onActivityResult and onDestroy.
		this.paymentBridge = paymentBridge;
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back and menu keys are forwarded to the GL view; any other key returns false
        // without calling the superclass.
        boolean consumed = false;
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
        	consumed = mGLSurfaceView.onKeyDown(keyCode, event);
    		break;
    	case KeyEvent.KEYCODE_MENU:
        	consumed = mGLSurfaceView.onKeyDown(keyCode, event);
    		break;
    	}
        return consumed;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Mirrors onKeyDown: only the back and menu key releases reach the GL view.
	    boolean consumed = false;
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		consumed = mGLSurfaceView.onKeyUp(keyCode, event);
    		break;
    	case KeyEvent.KEYCODE_MENU:
        	consumed = mGLSurfaceView.onKeyUp(keyCode, event);
    		break;
    	}
    	return consumed;
	}

    private boolean canUseAchievement()
    {
    	// A missing package info or missing meta-data counts as not usable.
    	boolean canUseGameService = false;
    	
    	//
    	// Google Play Game servicesのライブラリを組み込んでいるかのチェック
    	//
        try {
			ApplicationInfo appliInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(appliInfo != null && appliInfo.metaData != null)
			{
				if(appliInfo.metaData.containsKey(META_DATA_KEY_GMS_APP_ID) &&
				   appliInfo.metaData.containsKey(META_DATA_KEY_GMS_VERSION))
				{
					// Google Play Game Servicesのライブラリを組み込んでいる
					canUseGameService = true;
				}
			}
		} catch (NameNotFoundException e) {
		}
		
		return canUseGameService;
    }
    
    private boolean isAvailableRemoteNotification(){
    	boolean isAvailable = false;
    	// Any result other than SUCCESS, including one the user could resolve, counts as
    	// unavailable.
    	if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
			isAvailable = true;
		}
    	return isAvailable;
    }

	/**
	 * 
	 * Sender Idを取得する
	 * 
	 * @return Sender Id
	 */
	private String getSenderId() {
		// The sender id comes from a string resource.
		return getResources().getString(R.string.notification_sender_id);
	}

	/**
	 * 
	 * GCM登録処理を行う
	 * 
	 */
	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs on a new thread. Its result is posted
		// back through the notification dispatcher's handler.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GoogleCloudMessaging gcm;
				try {
					Context context = getApplicationContext();
					gcm = GoogleCloudMessaging.getInstance(context);
					String regid = gcm.register(getSenderId());
					handleRegistered(regid);
				} catch (IOException e) {
					// Only IOException is caught, and the message sent to native code is fixed
					// text.
					handleError("GCM Registration ID not found.");
				}
			}
		});
		thread.start();
	}

	/**
	 * 
	 * GCMのレジストレーションIDを通知する
	 * 
	 * @param registrationId
	 *            GCM登録結果のレジストレーションID
	 */
	private void handleRegistered(final String registrationId) {
		// The static handler and dispatcher are the ones onCreateView registered, so
		// registNotification must not be reached before onCreateView has run.
		BQNotificationDispatcherNotify.handler.post(new Runnable() {
			public void run() {
				BQNotificationDispatcherNotify.dispatcher.callbackForRegistNotification(registrationId);
			}
		});
	}

    private void handleError(final String errorMessage) {
		// The error is delivered on the same handler as a successful registration.
		BQNotificationDispatcherNotify.handler.post(new Runnable() {
			public void run() {
				BQNotificationDispatcherNotify.dispatcher.callbackForReceiveNotificationError(errorMessage);
			}
		});
	}
    
    @Override
    protected void onDestroy() {
		// The payment service is unbound after the superclass teardown, and only if a bridge was
		// set.
		super.onDestroy();
		//送金・課金ライブラリのデタッチ
		if (paymentBridge != null) {
			paymentBridge.unbindService();
		}
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		// A tap on a local notification while the game runs is read from getIntent() in onResume.
		setIntent(intent);
		// Passing true tells the Twitter handling that the game was already running, so the
		// verifier is delivered at once and the browser flag is cleared.
		setCustomScheme(intent);
		twitterCallbackInternal(intent, true);
	}
	private void twitterCallbackInternal(final Intent intent,
			boolean invokedByOnNewIntent) {
		// Only an intent whose data URI starts with the configured callback URL is handled; a
		// missing oauth_verifier becomes an empty string.
		if (intent != null && intent.getData() != null) {
			String twitterCallbackURL = getResources().getString(
					R.string.twitter_callback_url);
			// Twitter認証後の戻りURLかチェック
			if (intent.getData().toString().startsWith(twitterCallbackURL)) {
				// oauth_verifierをセットする
				String verifier = intent.getData().getQueryParameter("oauth_verifier");
				if (verifier == null) {
					verifier = "";
				}
				BQTwitterHelper.setVerifier(verifier);
				// 起動中状態からCallbackUrlを受け取った場合に処理する
				if (invokedByOnNewIntent) {
					BQTwitterHelper.gotOAuthVerifier(verifier);
					BQTwitterHelper.setExecutingBrowser(false);
				}
			}
		}
	}
	
	/**
	 * Stores the whole URI string for any intent that has data, Twitter callback URLs included.
	 */
	private void setCustomScheme(Intent intent){
		Uri uri = intent.getData();
		if(uri != null)
		{
			CustomScheme.setCustomScheme(uri.toString());
		}
	}
	
	 /**
	  * Returns false unless meta-data explicitly enables the movie player.
	  */
	 private boolean isEnableMoviePlayer(){
      boolean enable = false;
		try {
			ApplicationInfo appliInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(appliInfo != null && appliInfo.metaData != null) {
				if(appliInfo.metaData.containsKey(META_DATA_KEY_ENABLE_MOVIEPLAYER)){
					enable = appliInfo.metaData.getBoolean(META_DATA_KEY_ENABLE_MOVIEPLAYER);
				} 
			}
		} catch (NameNotFoundException e) {
		}	
	    return enable;
	 }
	 
	 /**
	  * Registers a font source that resolves font names through Cocos2dxTypefaces, using the
	  * activity context.
	  */
	 private void initializeTypefaces() {
	        // Load font 
	        class BQTypefacesImplement implements BQTypefaces.Implement {
	
				@Override
				public Typeface getTypeface(String fontName) {
					return Cocos2dxTypefaces.get(Cocos2dxActivity.getContext(), fontName);
				}
	        } 
	        
	        BQTypefaces.Implement bqtypefaces = new BQTypefacesImplement();
	        // The implementation object is handed over once here, during onCreate.
	        BQTypefaces.registImplement(bqtypefaces);  
	   } 
}
