/*
 * Singleton around twitter4j's AsyncTwitter, driven from native code through static methods.
 * Requests are started on the UI thread via HandlerJava. Their results arrive in the inner
 * BQTwitterAdapter listener, which posts native callbacks to the GL thread. The OAuth flow runs in
 * this order: getOAuthRequestToken yields an authentication URL, openAuthorizeURL launches a
 * browser, the verifier comes back through gotOAuthVerifier, and getOAuthAccessToken then yields
 * the access token pair. initialize must succeed before keys, tokens or requests are set, because
 * mTwitter stays null until then.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;

import java.io.File;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class BQTwitterHelper {
	// Twitter Support(Private)
	private ConfigurationBuilder m_cb = null;
	/**
	 * Kept so refreshAuthorization can build a fresh AsyncTwitter with the same configuration.
	 */
	private AsyncTwitterFactory m_factory = null;
	/**
	 * The listener adapter is attached to this instance, so any replacement needs its own
	 * addListener call.
	 */
	private AsyncTwitter mTwitter = null;
	/**
	 * Filled by the adapter when a request token arrives.
	 */
	private String mRequestToken = "";
	private String mRequestTokenSecret = "";
	private boolean mInitialized = false;
	/**
	 * Starts as "", holds the file path for a media post, and is set to null for a text-only post.
	 * The adapter checks it for null to pick the success callback and the exception method name.
	 */
	private String mMediaFile = "";
	private String mAccessToken = "";
	private String mAccessTokenSecret = "";
	private String mConsumerKey = "";
	private String mConsumerSecret = "";
	private String mCallbackURL = "";
	private String mVerifier = "";
	/**
	 * Set true once the browser has been launched; only setExecutingBrowser sets it back.
	 */
	private boolean m_executing_browser = false;

	// タイムアウト値をミリ秒で設定
	private static int http_connection_timeout =   20 * 1000;	//接続タイムアウト
	/**
	 * These values are read only by initInternal, so setHttpTimeout affects only a client built by
	 * a later first initialization.
	 */
	private static int http_read_timeout       =  120 * 1000;	//読み込みタイムアウト

	public static void setHttpTimeout(int connection_timeout , int read_timeout)
	{
		http_connection_timeout = connection_timeout;	//接続タイムアウト
		http_read_timeout       = read_timeout;	//読み込みタイムアウト
	}

	public String getCallbackURL(){
		return mCallbackURL;
	}
	//**************************************************
	// シングルトンの定義
	//**************************************************
	private static BQTwitterHelper self = null;
	private BQTwitterHelper(){
	}
	/**
	 * Created lazily on first use. finalization resets it to null, so the next call builds a
	 * fresh, uninitialized object.
	 */
	public static BQTwitterHelper getInstance(){
		if(self == null){
			self = new BQTwitterHelper();
		}
		return self;
	}

	public static boolean initialize(){
		// Returns false without building a client while the JNI helper is not ready, and leaves
		// mInitialized false so a later call can try again.
		if(!BQJNIHelper.isInitialized()){
			return false;
		}
		return getInstance().initInternal();
	}
	private boolean initInternal(){
		// Repeated calls return true without rebuilding the client or its listener.
		if(mInitialized){
			return true;
		}
		m_cb = new ConfigurationBuilder();
		m_cb.setHttpConnectionTimeout(http_connection_timeout);
		m_cb.setHttpReadTimeout(http_read_timeout);
		m_factory = new AsyncTwitterFactory(m_cb.build());
		mTwitter = m_factory.getInstance();
		mTwitter.addListener(new BQTwitterAdapter());
		mInitialized = true;
		return true;
	}
	/**
	 * Drops the client and the instance, so initialize must run again before any further request.
	 */
	public static void finalization(){
		if(self == null){
			return;
		}
		self.mTwitter = null;
		self.m_factory = null;

		self = null;
	}

	// Configurationキャッシュのクリア
	public static void refreshAuthorization(){
		getInstance().refreshAuthorizationInternal();
	}
	private void refreshAuthorizationInternal(){
		// Creates a new client from the stored factory. The consumer key is reapplied only when
		// both stored values are non-empty, and no access token is set on the new client here.
		mTwitter = m_factory.getInstance();
		mTwitter.addListener(new BQTwitterAdapter());
		if(!mConsumerKey.equals("") && !mConsumerSecret.equals("")){	// Configurationキャッシュのクリアと同時にコンシューマキーを再設定
			mTwitter.setOAuthConsumer(mConsumerKey, mConsumerSecret);
		}
	}

	public static void setConsumerKey(String consumerKey , String consumerSecret)
	{
		// The strings from native code are copied with new String before use; the same pattern
		// repeats in the other static entry points.
		getInstance().setConsumerKeyInternal(
				new String( consumerKey )  ,
				new String( consumerSecret )
				);
	}
	private void setConsumerKeyInternal(String consumerKey , String consumerSecret)
	{
		if( (mConsumerKey.equals(consumerKey)) || (mConsumerSecret.equals(consumerSecret)) )
			return;
		// Needs mTwitter, so initialize must have succeeded first.
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}

	public static native void nativegotOAuthRequestToken(String _URL , String _RequestToken , String _RequestTokenSecret);
	public static void getOAuthRequestToken(String callbackURL)
	{
		// 非同期で呼び出す
		getInstance().getOAuthRequestTokenInternal(
				new String( callbackURL )
				);
	}
	private void getOAuthRequestTokenInternal(String callbackURL)
	{
		// Stored so getCallbackURL can return it later.
		mCallbackURL = callbackURL;
		final String _callbackURL = callbackURL;

		// The request is started on the UI thread and this method returns immediately. The token
		// arrives in BQTwitterAdapter.gotOAuthRequestToken.
		HandlerJava.getInstance().runOnUIThread(new Runnable(){
			public void run(){
				mTwitter.getOAuthRequestTokenAsync(_callbackURL);
			}
		});
	}
	public static native void nativegotOAuthAccessToken(String token , String tokenSecret);
	public static void getOAuthAccessToken(String verifier, String requestToken, String requestTokenSecret)
	{
		// 非同期で呼び出す
		getInstance().getOAuthAccessTokenInternal(
				new String( verifier ) ,
				new String( requestToken ) ,
				new String( requestTokenSecret )
				);
	}
	private void getOAuthAccessTokenInternal(final String verifier, String requestToken, String requestTokenSecret)
	{
		// Rebuilt from the strings passed in rather than from the stored mRequestToken fields.
		final RequestToken _token = new RequestToken(requestToken,requestTokenSecret);

		HandlerJava.getInstance().runOnUIThread(new Runnable(){
			public void run(){
				mTwitter.getOAuthAccessTokenAsync(_token,verifier);
			}
		});

	}
	private AccessToken loadAccessToken(){
		return new AccessToken(mAccessToken, mAccessTokenSecret);
	}
	public static void setAccessToken(String accessToken, String accessTokenSecret)
	{
		getInstance().setAccessTokenInternal(
				new String( accessToken ),
				new String( accessTokenSecret )
				);
	}
	private void setAccessTokenInternal(String accessToken, String accessTokenSecret)
	{
		mAccessToken = accessToken;
		mAccessTokenSecret = accessTokenSecret;
		// The token is stored and then applied to the current client. A client created later by
		// refreshAuthorization does not receive it here.
		mTwitter.setOAuthAccessToken(loadAccessToken());
	}
	public static native void nativeupdatedStatus();
	public static native void nativeupdatedStatusWithMedia();
	public static void updateStatus(String status)
	{
		// 非同期で呼び出す
		getInstance().updateStatusInternal(
				false ,
				new String( status ) ,
				""
				);
	}
	public static void updateStatusWithMedia(String status, String filepath)
	{
		// 非同期で呼び出す
		getInstance().updateStatusInternal(
				true ,
				new String( status ) ,
				new String( filepath )
				);
	}
	private void updateStatusInternal(boolean withMedia, String status, String filepath)
	{
		final String _status = status;
		if( withMedia )
		{
			final StatusUpdate statusUpdate = new StatusUpdate(_status);
			// Set before the request is posted so the listener can tell a media post from a text
			// post.
			mMediaFile = filepath;
			statusUpdate.media(new File(mMediaFile));

			HandlerJava.getInstance().runOnUIThread(new Runnable(){
				public void run(){
					mTwitter.updateStatus(statusUpdate);
				}
			});
		}
		else
		{
			// null marks the post as text-only for the listener's callback choice.
			mMediaFile = null;
			HandlerJava.getInstance().runOnUIThread(new Runnable(){
				public void run(){
					mTwitter.updateStatus(_status);
				}
			});
		}
	}
	public static void setVerifier(String verifier)
	{
		getInstance().setVerifierInternal(new String( verifier ));
	}
	private void setVerifierInternal(String verifier)
	{
		// Stored only for getVerifier; getOAuthAccessToken takes its verifier as an argument.
		mVerifier = verifier;
	}
	public static String getVerifier(){
		return getInstance().getVerifierInternal();
	}
	private String getVerifierInternal()
	{
		return mVerifier;
	}

	// C++へ通知するコールバック関数
	public static native void nativeonException(String methodName,int host_code,int api_code,String message,boolean is_caused_by_network_issue);
	// C++へ通知するコールバック関数
	public static native void nativecloseAuthorizeURL();

	public static void closeAuthorizeURL(){
		getInstance().closeAuthorizeURLInternal();
	}

	private void closeAuthorizeURLInternal(){
		// Only notifies native code on the GL thread; nothing is closed on the Java side.
		HandlerJava.getInstance().runOnGLThread(new Runnable(){
			public void run(){
				nativecloseAuthorizeURL();
			}
		});
	}
	public static void gotOAuthVerifier(String verifier){
		getInstance().gotOAuthVerifierInternal(verifier);
	}
	/**
	 * The verifier is forwarded to native code without being stored in mVerifier.
	 */
	private void gotOAuthVerifierInternal(String verifier){
		final String _verifier = verifier;
		HandlerJava.getInstance().runOnGLThread(new Runnable(){
			public void run(){
				nativegotOAuthVerifier(_verifier);
			}
		});

	}
	// C++へ通知するコールバック関数
	public static native void nativegotOAuthVerifier(String verifier);

	// リクエストが成功しても完了とはみなされないことに注意
	// それらはコールバック経由で取得される
	private class BQTwitterAdapter extends TwitterAdapter{

		// リクエストトークン
		@Override
		public void gotOAuthRequestToken(RequestToken token){
			// Both parts are stored in fields, and the posted Runnable reads those fields when it
			// runs on the GL thread.
			mRequestToken = token.getToken();
			mRequestTokenSecret = token.getTokenSecret();
			// The authentication URL is sent to native code together with the token pair.
			final String _authURL = token.getAuthenticationURL();
			HandlerJava.getInstance().runOnGLThread(new Runnable(){
				public void run(){
					nativegotOAuthRequestToken(_authURL,mRequestToken,mRequestTokenSecret);
				}
			});
		}

		@Override
		public void gotOAuthAccessToken(AccessToken token){

			final String _token = token.getToken();
			final String _tokenSecret = token.getTokenSecret();

			HandlerJava.getInstance().runOnGLThread(new Runnable(){
				public void run(){
					nativegotOAuthAccessToken(_token , _tokenSecret );
				}
			});
		}
		@Override
		public void updatedStatus(Status status){
			// null selects the text callback and any non-null value selects the media callback,
			// including the initial "".
			if( mMediaFile == null)
			{
				HandlerJava.getInstance().runOnGLThread(new Runnable(){
					public void run(){
						nativeupdatedStatus();
					}
				});
			}
			else
			{
				HandlerJava.getInstance().runOnGLThread(new Runnable(){
					public void run(){
						nativeupdatedStatusWithMedia();
					}
				});
			}
		}
		@Override
		public void onException(TwitterException e, TwitterMethod method) {
			String method_str;
			// A status update made while mMediaFile is non-null is reported as
			// "UPDATE_STATUS_WITH_MEDIA"; every other failure uses the enum name.
			if(method == TwitterMethod.UPDATE_STATUS)
			{
				if( mMediaFile != null)
					method_str = "UPDATE_STATUS_WITH_MEDIA";
				else
					method_str = method.name();
				
			}
			else
			{
				method_str = method.name();
			}
			final String _method_str = method_str;
			// Values are copied out of the exception on the listener's thread so the GL-thread
			// Runnable needs only these finals.
			final int _statusCode = e.getStatusCode();
			final int _errorCode = e.getErrorCode();
			final String _getMessage = e.getMessage();
			final boolean _networkIssue = e.isCausedByNetworkIssue();
			HandlerJava.getInstance().runOnGLThread(new Runnable(){
				public void run(){
					nativeonException(_method_str,_statusCode,_errorCode,_getMessage,_networkIssue );
				}
			});
		}

	}
	public static void openAuthorizeURL(String URL)
	{
		getInstance().openAuthorizeURLInternal(URL);
	}
	private void openAuthorizeURLInternal(String URL)
	{
		// The activity is fetched on the caller's thread before the Runnable is posted.
		final Activity _activity = HandlerJava.getInstance().getActivity();
		final String _URL = URL;
		HandlerJava.getInstance().runOnUIThread(new Runnable(){
			public void run(){
			BQUrlScheme url_scheme = new BQUrlScheme(_activity); // BQUrlScheme作成
			url_scheme.execUrlScheme(_URL); // URLスキームを利用してブラウザを可動する
			// Set only after execUrlScheme returns on the UI thread, so isExecutingBrowser reads
			// false until then.
			m_executing_browser = true;
			}
		});
	}
	public static boolean isExecutingBrowser()
	{
		return getInstance().isExecutingBrowserInternal();
	}
	private boolean isExecutingBrowserInternal()
	{
		return m_executing_browser;
	}
	public static void setExecutingBrowser(boolean ret)
	{
		getInstance().setExecutingBrowserInternal(ret);
	}
	private void setExecutingBrowserInternal(boolean ret)
	{
		m_executing_browser = ret;
	}
}
