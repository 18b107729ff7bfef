/*
 * Stand-in for the native library "game" (the cocos2d-x engine and the game's C++ code, loaded by
 * color's System.loadLibrary), which is not rebuilt here. Under Robolectric the app's packages are
 * instrumented, so loadLibrary does nothing and these shadows catch the native methods the Java
 * side calls: each call is recorded with its arguments and thread, for a run to show and a test to
 * read; where a value is asked, a plain default is given (should-start-load answers false, so the
 * web view loads the URL itself).
 */
package libgame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQArtilleryJava;
import jp.co.zenledex.bisque.lib.BQGeoLocationHeloper;
import jp.co.zenledex.bisque.lib.BQHandler;
import jp.co.zenledex.bisque.lib.BQJNIHelper;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQPlayGameService;
import jp.co.zenledex.bisque.lib.BQTwitterHelper;
import jp.co.zenledex.bisque.lib.BQUpdate;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.DRBackgroundTaskHelper;
import jp.co.zenledex.bisque.lib.DRFileSystemNotifyHelper;
import jp.co.zenledex.bisque.lib.DRMoviePlayer;
import jp.co.zenledex.util.config.AppConfigure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public final class NativeGame {

	public static final class Call {
		public final String name;
		public final List<Object> args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = Arrays.asList(args);
			this.thread = Thread.currentThread().getName();
		}

		@Override
		public String toString() {
			return name + args + " on " + thread;
		}
	}

	private static final List<Call> CALLS = new ArrayList<Call>();

	/** The web-view error template the game names; a test may set one of the test assets. */
	public static String webViewErrorTemplate = "";

	private static synchronized void record(String name, Object... args) {
		CALLS.add(new Call(name, args));
		NativeGame.class.notifyAll();
	}

	public static synchronized List<Call> calls() {
		return new ArrayList<Call>(CALLS);
	}

	public static synchronized void clear() {
		CALLS.clear();
		webViewErrorTemplate = "";
	}

	/** The calls of that name so far, oldest first. */
	public static synchronized List<Call> calls(String name) {
		List<Call> found = new ArrayList<Call>();
		for (Call call : CALLS) {
			if (call.name.equals(name)) {
				found.add(call);
			}
		}
		return found;
	}

	/**
	 * Waits up to timeoutMillis for the count-th call of that name, running the main looper
	 * meanwhile when called on the main thread, as the host does; null when it never came.
	 */
	public static Call await(String name, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ShadowLooper.idleMainLooper();
			}
			synchronized (NativeGame.class) {
				List<Call> found = calls(name);
				if (found.size() >= count) {
					return found.get(count - 1);
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				NativeGame.class.wait(Math.min(left, 10));
			}
		}
	}

	public static Call await(String name) throws InterruptedException {
		return await(name, 1, 5000);
	}

	@Implements(BQJNIHelper.class)
	public static class JNIHelper {
		@Implementation public static void initNativeContext(Object self) { record("initNativeContext", self.getClass().getName()); }
		@Implementation public static void enterAudioSilentMode() { record("enterAudioSilentMode"); }
		@Implementation public static void leaveAudioSilentMode() { record("leaveAudioSilentMode"); }
		@Implementation public static void abort() { record("abort"); }
	}

	@Implements(AppConfigure.class)
	public static class Configure {
		@Implementation public static String getWebViewErrorTemplate() { record("getWebViewErrorTemplate"); return webViewErrorTemplate; }
	}

	@Implements(BQNotificationDispatcherNotify.class)
	public static class Notification {
		@Implementation public static void nativeCallbackFuncForRegistNotification(String id) { record("nativeCallbackFuncForRegistNotification", id); }
		@Implementation public static void nativeCallbackFuncForReceiveNotificationError(String error) { record("nativeCallbackFuncForReceiveNotificationError", error); }
		@Implementation public static void nativeCallbackFuncForReceiveNotification(String payload) { record("nativeCallbackFuncForReceiveNotification", payload); }
		@Implementation public static void nativeCallbackFuncForReceiveLocalNotification(String id, String payload) { record("nativeCallbackFuncForReceiveLocalNotification", id, payload); }
	}

	@Implements(BQHandler.class)
	public static class Handler {
		@Implementation public static void nativeCallbackFuncForHandlerPost(long func, long data) { record("nativeCallbackFuncForHandlerPost", func, data); }
	}

	@Implements(BQPlayGameService.class)
	public static class PlayGame {
		@Implementation public static void native_ReportSignInState(boolean flag, boolean isLoading) { record("native_ReportSignInState", flag, isLoading); }
		@Implementation public static void native_ReportSignInResult(boolean isSuccess, boolean isCanceled) { record("native_ReportSignInResult", isSuccess, isCanceled); }
	}

	// a web view's shadow must be a ShadowWebView, which Robolectric casts it to
	@Implements(BQWebView.class)
	public static class WebView extends ShadowWebView {
		@Implementation public static boolean nativeCallbackFuncForWebViewShouldStartLoadWithRequest(String url, int tag) { record("nativeCallbackFuncForWebViewShouldStartLoadWithRequest", url, tag); return false; }
		@Implementation public static void nativeCallbackFuncForWebViewDidFinishLoad(int tag) { record("nativeCallbackFuncForWebViewDidFinishLoad", tag); }
		@Implementation public static void nativeCallbackFuncForWebViewDidFailLoadWithError(String json) { record("nativeCallbackFuncForWebViewDidFailLoadWithError", json); }
	}

	@Implements(BQUpdate.class)
	public static class Update {
		@Implementation public static void nativeCallbackFuncForCheckUpdate(int value) { record("nativeCallbackFuncForCheckUpdate", value); }
	}

	@Implements(BQTwitterHelper.class)
	public static class Twitter {
		@Implementation public static void nativegotOAuthRequestToken(String url, String token, String secret) { record("nativegotOAuthRequestToken", url, token, secret); }
		@Implementation public static void nativegotOAuthAccessToken(String token, String secret) { record("nativegotOAuthAccessToken", token, secret); }
		@Implementation public static void nativeupdatedStatus() { record("nativeupdatedStatus"); }
		@Implementation public static void nativeupdatedStatusWithMedia() { record("nativeupdatedStatusWithMedia"); }
		@Implementation public static void nativeonException(String method, int hostCode, int apiCode, String message, boolean network) { record("nativeonException", method, hostCode, apiCode, message, network); }
		@Implementation public static void nativecloseAuthorizeURL() { record("nativecloseAuthorizeURL"); }
		@Implementation public static void nativegotOAuthVerifier(String verifier) { record("nativegotOAuthVerifier", verifier); }
	}

	@Implements(BQGeoLocationHeloper.class)
	public static class GeoLocation {
		@Implementation public static void lockationChangedKallBacqk(double lat, double lng, float accuracy) { record("lockationChangedKallBacqk", lat, lng, accuracy); }
		@Implementation public static void providerDisabledKallBacqk() { record("providerDisabledKallBacqk"); }
		@Implementation public static void providerEnabledKallBacqk() { record("providerEnabledKallBacqk"); }
		@Implementation public static void statusChangedKallBacqk() { record("statusChangedKallBacqk"); }
	}

	@Implements(DRFileSystemNotifyHelper.class)
	public static class FileSystemNotify {
		@Implementation public static void nativeCallbackFuncForReceiveNotify(String flag, String target) { record("nativeCallbackFuncForReceiveNotify", flag, target); }
	}

	@Implements(DRBackgroundTaskHelper.class)
	public static class BackgroundTask {
		@Implementation public static void nativeCallbackFuncForTask(String uuid) { record("nativeCallbackFuncForTask", uuid); }
		@Implementation public static void nativeCallbackFuncForFinish(String uuid) { record("nativeCallbackFuncForFinish", uuid); }
	}

	@Implements(DRMoviePlayer.class)
	public static class MoviePlayer {
		@Implementation public static void nativeCallbackMovieStarted() { record("nativeCallbackMovieStarted"); }
		@Implementation public static void nativeCallbackMovieFinished() { record("nativeCallbackMovieFinished"); }
	}

	@Implements(BQArtilleryJava.class)
	public static class Artillery {
		@Implementation public boolean callbackMethod(long klass) { record("callbackMethod", klass); return false; }
	}
}
