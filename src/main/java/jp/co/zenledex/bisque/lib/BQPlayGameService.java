/*
 * Wraps GameHelper to manage Play Games sign-in and achievements for one Activity. The Activity
 * forwards its lifecycle and activity results into the instance methods. GameHelper listener
 * callbacks report sign-in state to native code directly, then post the sign-in result to the GL
 * thread through HandlerJava. The static methods are called from C++ and hop to the UI thread
 * before touching the helper. They rely on the static activity and serviceHelper, so the
 * constructor must have run first.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Intent;

import com.ex.android.util.GameHelper;
import com.google.android.gms.games.Games;

public class BQPlayGameService implements GameHelper.GameHelperListener {
	//--------------------------------------------------
	// メンバ変数
	//--------------------------------------------------
	static GameHelper serviceHelper		;		///< クライアント
	/**
	 * Both fields are static, so the static entry points act on whichever instance was constructed
	 * last. Each new construction replaces both fields.
	 */
	static Activity activity			;	///< アクティビティ
	/**
	 * Request code used when opening the achievements screen; its result comes back through
	 * onActivityResult.
	 */
	private final static int REQUEST_ACHIEVEMENTS = 0;

	//--------------------------------------------------
	//! コンストラクタ
	//--------------------------------------------------
	public BQPlayGameService(Activity parent,boolean autoSign)
	{
		//アクティビティの保存
		activity = parent;
	
		//ゲームサービスの作成(1: ゲームクライアント)
		serviceHelper = new GameHelper(activity,1);

		//自動ログインの有効化
		if(!autoSign){
			// With zero automatic attempts, a connection is started only by the user-initiated
			// sign-in in postStartSignIn.
			serviceHelper.setMaxAutoSignInAttempts(0);	
		}
		
		//シングルトンの初期化を行います
		serviceHelper.setup(this);
	}

	//--------------------------------------------------
	// アクティビティから呼ばれる
	//--------------------------------------------------
	//! アクティビティリザルトの通知を受け取る
	public void onActivityResult(int request, int response, Intent data)
	{
		// Every result is passed through unfiltered, including the one for REQUEST_ACHIEVEMENTS.
		serviceHelper.onActivityResult(request, response, data);
	}
	//! アクティビティの生存を受け取る
	public void onStart()
	{
		// The native side sees (signed out, loading) before the helper starts connecting; the
		// outcome arrives later through onSignInSucceeded or onSignInFailed.
		native_ReportSignInState(false,true);
		serviceHelper.onStart(activity);
	}
	//! アクティビティの非生存を受け取る
	public void onStop()
	{
		native_ReportSignInState(false,true);
		serviceHelper.onStop();
	}

	//--------------------------------------------------
	// ゲームヘルパーから呼ばれる
	//--------------------------------------------------
	//! ゲームサービスに対するログインの成功時
	public void onSignInSucceeded()
{
	// State is reported synchronously on the callback's thread, while the result is posted to the
	// GL thread, so native code receives the two calls on different threads.
	native_ReportSignInState(true,false);
	HandlerJava.getInstance().runOnGLThread(new Runnable(){
		public void run(){
			native_ReportSignInResult(true,false);
		}
	});
    }
	//! ゲームサービスに対するログインの失敗時
	public void onSignInFailed()
{
	native_ReportSignInState(false,false);

	// A failure is reported as cancelled only when there is no sign-in error and the cancel flag
	// is set. For example, an error together with a cancellation reports (false, false).
	final boolean isSuccess = false;

	// エラーが無くキャンセルされた場合のみキャンセル扱い
	final boolean isCanceled =
		(!serviceHelper.hasSignInError())
		&&(serviceHelper.getSignInCancelled());
	HandlerJava.getInstance().runOnGLThread(new Runnable(){
		public void run(){
			native_ReportSignInResult(isSuccess,isCanceled);
		}
	});
    }

	//! ゲームサービスからの切断時
    public void onDisconnected()
    {
    	// A disconnect is reported as a plain failure, never as a cancellation.
    	native_ReportSignInState(false,false);
    	
    	HandlerJava.getInstance().runOnGLThread(new Runnable(){
			public void run(){
				native_ReportSignInResult(false,false);
			}
		});
    }

	//--------------------------------------------------
	// 外部のC++から呼ばれる
	//--------------------------------------------------
    //! 実行されてサインインへのメッセージを発行する
    public static void postStartSignIn()
    {
    	// Runs on the UI thread because callers come from C++. If the user is already signed in,
    	// nothing is reported and no second sign-in starts.
    	activity.runOnUiThread(new Runnable() { public void run() {
    		if(!serviceHelper.isSignedIn()){
    			native_ReportSignInState(false,true);
    			serviceHelper.beginUserInitiatedSignIn();
    		}
    	} });
    }
    public static void postStartSignOut()
    {
    	activity.runOnUiThread(new Runnable() { public void run() {
    		// Sign-out and its (false, false) state report happen only when a session exists.
    		if(serviceHelper.isSignedIn()){
    			native_ReportSignInState(false,false);
    			serviceHelper.signOut();
    		}
    	} });
    }
    public static void showAchievement()
    {
		activity.runOnUiThread(new Runnable() { public void run() {

			//ログイン状態の場合のみ起動できます。
    		if(serviceHelper.isSignedIn())
    		{
    			// The intent is built only while signed in and is launched only if non-null. When
    			// signed out, the call does nothing.
    			Intent intent =
    				Games.Achievements.getAchievementsIntent(
	    					serviceHelper.getApiClient()
	    					);

    			if(intent!=null)
    				activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
    		}

    		
    	} });
    }
    
    /**
     * achId is passed through unchanged. When signed out, the unlock is dropped without any report
     * back to native code.
     */
    public static void postUnlockAchievement(final String achId)
    {
    	activity.runOnUiThread(new Runnable() { public void run() {
    		if(serviceHelper.isSignedIn()){
    			Games.Achievements.unlock(serviceHelper.getApiClient() , achId);
    		}
    	} });
    }
    
    private native void native_Kara();
    private native void native_ReqStartSignIn();
    private native void native_ReqStartUnlock(String achId);
    /**
     * Called with (false, true) while connecting, (true, false) on success, and (false, false) on
     * failure, disconnect or sign-out.
     */
    private static native void native_ReportSignInState(boolean flag,boolean isLoading);
    private static native void native_ReportSignInResult(boolean _isSuccess,boolean _isCanceled);
}
