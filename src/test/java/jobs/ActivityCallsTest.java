/*
 * Checks that calls the native side makes through the dispatcher notify classes reach the launched
 * activity. Each test issues static calls, then runs the main looper with idle so the posted work
 * executes. It asserts on views, Robolectric shadows or the calls NativeGame recorded. Callbacks
 * delivered on the GL thread are awaited instead of read after idle.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.zenledex.bisque.lib.BQClipboardDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQHandlerDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQSleepSettingDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQTouchDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUpdateDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQUrlSchemeDispatcherNotify;
import jp.co.zenledex.bisque.lib.BQWebView;
import jp.co.zenledex.bisque.lib.BQWebViewDispatcherNotify;
import jp.co.zenledex.bisque.lib.DRToastManager;
import jp.co.zenledex.color.CustomScheme;
import libgame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The calls the native side makes through the activity. */
public class ActivityCallsTest extends GameTest {

	@Before
	public void launch() {
		start();
	}

	private BQWebView webView(int index) {
		return (BQWebView) layout().getChildAt(index);
	}

	private String nextViewed() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void webViewsAreAddedDrivenAndRemoved() {
		// The three addWebView forms take a plain URL, a URL with header names and values, and a
		// URL with an extra string; the tag argument is what later calls use to find the view.
		BQWebViewDispatcherNotify.addWebView(10, 20, 200, 100, "http://example.test/a", 7, 1, 2, false, "", "");
		BQWebViewDispatcherNotify.addWebView(0, 0, 50, 50, "http://example.test/b", new String[] {"X-Key"}, new String[] {"v"}, 8, 2, 1, false, "", "");
		BQWebViewDispatcherNotify.addWebView(0, 0, 50, 50, "http://example.test/c", "a=1", 9, 3, 0, false, "", "");
		// Views are added by posted work, so nothing is in the layout until idle runs the main
		// looper.
		idle();
		// Child 0 is the GL view, so the first added web view is child 1.
		BQWebView first = webView(1);
		assertEquals(7, first.tag);
		assertEquals(20, ((RelativeLayout.LayoutParams) first.getLayoutParams()).topMargin);
		assertEquals("http://example.test/a", shadowOf(first).getLastLoadedUrl());
		assertEquals(true, getField(first, "bounces"));
		assertEquals(Collections.singletonMap("X-Key", "v"), shadowOf(webView(2)).getLastAdditionalHttpHeaders());
		assertEquals(false, getField(webView(2), "bounces"));
		assertEquals(9, webView(3).tag);

		BQWebViewDispatcherNotify.requestWebView("http://example.test/d", 7, true, "user", "pw");
		BQWebViewDispatcherNotify.executeJsInWebView("go()", 8);
		BQWebViewDispatcherNotify.enableWebView(false, 7);
		BQWebViewDispatcherNotify.bouncesWebView(false, 7);
		BQWebViewDispatcherNotify.setRectWebView(1, 2, 30, 40, 7);
		BQWebViewDispatcherNotify.reloadWebView(8);
		// Tag 123 matches no view, so this removal leaves the count at four.
		BQWebViewDispatcherNotify.removeWebView(123);
		idle();
		assertEquals("http://example.test/d", shadowOf(first).getLastLoadedUrl());
		// executeJsInWebView shows up as a javascript: URL load on the view tagged 8.
		assertEquals("javascript:go()", shadowOf(webView(2)).getLastLoadedUrl());
		// enableWebView(false) hides the view and keeps it in the layout.
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(false, getField(first, "bounces"));
		assertEquals(30, first.getLayoutParams().width);
		assertEquals(1, shadowOf(webView(2)).getReloadInvocations());
		assertEquals(4, layout().getChildCount());

		// With history to go back to, the same reloadWebView call is expected to go back.
		shadowOf(webView(2)).setCanGoBack(true);
		BQWebViewDispatcherNotify.reloadWebView(8);
		BQWebViewDispatcherNotify.removeWebView(7);
		idle();
		// After tag 7 is removed, the view tagged 8 has moved to child 1.
		assertEquals(1, shadowOf(webView(1)).getGoBackInvocations());
		assertEquals(3, layout().getChildCount());
		assertTrue(shadowOf(first).wasDestroyCalled());
		assertNull(first.getParent());

		// setOrderWebView moves a view to a child index: from [GL, 8, 9], tag 8 to 2 gives [GL, 9,
		// 8], then tag 9 to 0 gives [9, GL, 8]; tag 123 changes nothing.
		BQWebViewDispatcherNotify.setOrderWebView(2, 8);
		BQWebViewDispatcherNotify.setOrderWebView(0, 9);
		BQWebViewDispatcherNotify.setOrderWebView(1, 123);
		idle();
		assertEquals(9, webView(0).tag);
		assertSame(gl(), layout().getChildAt(1));
		assertEquals(8, webView(2).tag);
		// Reordering keeps the view's layout width of 50.
		assertEquals(50, webView(2).getLayoutParams().width);
	}

	@Test
	public void pageEventsReachNativeCodeWithTheTag() throws Exception {
		// Names the asset page loaded after a load error.
		NativeGame.webViewErrorTemplate = "error.html";
		// The credentials given at creation answer the first HTTP auth request.
		BQWebViewDispatcherNotify.addWebView(0, 0, 50, 50, "http://example.test/", 5, 1, 0, true, "user", "pw");
		idle();
		BQWebView view = webView(1);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// Returning false lets the web view load the URL itself, while native code is told the URL
		// and tag.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://example.test/next"));
		assertEquals(java.util.Arrays.asList("http://example.test/next", 5),
			awaitNative("nativeCallbackFuncForWebViewShouldStartLoadWithRequest").args);
		client.onPageFinished(view, "http://example.test/");
		NativeGame.Call finished = awaitNative("nativeCallbackFuncForWebViewDidFinishLoad");
		assertEquals(5, finished.args.get(0));
		// Page-finished is delivered on the GL thread, so it is awaited rather than read after
		// idle.
		assertEquals("GLThread", finished.thread);
		client.onReceivedError(view, -2, "host lookup failed", "http://bad.test/");
		String json = (String) awaitNative("nativeCallbackFuncForWebViewDidFailLoadWithError").args.get(0);
		org.json.JSONObject error = new org.json.JSONObject(json);
		assertEquals("http://bad.test/", error.getString("FailingURL"));
		assertEquals("host lookup failed(errorCode -2)", error.getString("ErrorDescription"));
		// After the error the view shows the template from the app assets.
		assertEquals("file:///android_asset/error.html", shadowOf(view).getLastLoadedUrl());

		final AtomicReference<String> answered = new AtomicReference<String>();
		// Only proceed is overridden, so an answer is recorded only when the stored credentials
		// are used.
		client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answered.set(username + ":" + password);
			}
		}, "example.test", "realm");
		assertEquals("user:pw", answered.get());

		// After a request with the auth flag off and no credentials, the next auth request is
		// cancelled.
		BQWebViewDispatcherNotify.requestWebView("http://example.test/open", 5, false, "", "");
		idle();
		client.onReceivedHttpAuthRequest(view, new HttpAuthHandler() {
			@Override
			public void cancel() {
				answered.set("cancelled");
			}
		}, "example.test", "realm");
		assertEquals("cancelled", answered.get());
	}

	@Test
	public void touchesReachTheGlViewAndTheFirstVisibleWebView() {
		BQWebViewDispatcherNotify.addWebView(0, 0, 100, 100, "http://example.test/", 4, 1, 0, false, "", "");
		idle();
		long now = SystemClock.uptimeMillis();
		// Robolectric's web view provider never sets a frame, so the view spans (0,0)-(0,0)
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
		// onTouch hands the event to the GL view and sets the web view's onwv field, because the
		// point lies on its zero-size frame.
		assertTrue(activity.onTouch(gl(), down));
		assertEquals(1, gl().touchEvents);
		assertEquals(true, getField(webView(1), "onwv"));

		// Tag 999 matches no view and changes nothing; tag 4 turns off interaction for the only
		// web view.
		BQTouchDispatcherNotify.setUserInteractionEnabled(false, 999);
		BQTouchDispatcherNotify.setUserInteractionEnabled(false, 4);
		idle();
		// With interaction off, the move never reaches the GL view's count.
		activity.onTouch(gl(), MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
		assertEquals(1, gl().touchEvents);
		assertEquals(false, getField(webView(1), "interaction"));
	}

	@Test
	public void updateCheckReportsAndOpensTheStore() {
		// This check reports 0 to native code and also shows a dialog whose positive button opens
		// the given store URL.
		BQUpdateDispatcherNotify.checkUpdate(true, 2, "market://details?id=jp.co.zenledex.color");
		idle();
		assertEquals(0, NativeGame.calls("nativeCallbackFuncForCheckUpdate").get(0).args.get(0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("A new version is available.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=jp.co.zenledex.color", nextViewed());

		// The two checks with the flag off report 1 and 0 in that order.
		BQUpdateDispatcherNotify.checkUpdate(false, 1, "market://x");
		BQUpdateDispatcherNotify.checkUpdate(false, -1, "market://x");
		BQUpdateDispatcherNotify.execUpdate("market://update");
		BQUpdateDispatcherNotify.execReview("market://review");
		idle();
		assertEquals(1, NativeGame.calls("nativeCallbackFuncForCheckUpdate").get(1).args.get(0));
		assertEquals(0, NativeGame.calls("nativeCallbackFuncForCheckUpdate").get(2).args.get(0));
		// getNextStartedActivity returns the most recent start first, so the review URL comes
		// before the update URL.
		assertEquals("market://review", nextViewed());
		assertEquals("market://update", nextViewed());
	}

	@Test
	public void clipboardGivesTheTextBack() throws Exception {
		// Non-ASCII text checks that the string comes back unchanged.
		BQClipboardDispatcherNotify.setStringToClipboard("こんにちは");
		idle();
		// the native side reads once from its own thread; the main thread is busy for a moment
		final AtomicReference<String> read = new AtomicReference<String>();
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read.set(BQClipboardDispatcherNotify.getStringFromClipboard());
			}
		});
		reader.start();
		// The pause lets the reader post its request before the looper runs.
		Thread.sleep(50);
		// The getter blocks its caller until the main thread answers, so the looper is idled until
		// the reader thread ends.
		while (reader.isAlive()) {
			idle();
		}
		assertEquals("こんにちは", read.get());
	}

	@Test
	public void handlerPostCallsBackOnTheChosenThread() throws Exception {
		// Types 0 and 1 pick the main and GL threads; type 2 picks neither, so it must give no
		// callback.
		BQHandlerDispatcherNotify.handlerPost(1, 2, 0);
		BQHandlerDispatcherNotify.handlerPost(3, 4, 1);
		BQHandlerDispatcherNotify.handlerPost(5, 6, 2);
		NativeGame.Call main = awaitNative("nativeCallbackFuncForHandlerPost");
		// func and data reach native code widened to long.
		assertEquals(java.util.Arrays.asList((Object) 1L, 2L), main.args);
		assertSame(android.os.Looper.getMainLooper().getThread().getName(), main.thread);
		NativeGame.Call gl = NativeGame.await("nativeCallbackFuncForHandlerPost", 2, 5000);
		assertEquals(java.util.Arrays.asList((Object) 3L, 4L), gl.args);
		assertEquals("GLThread", gl.thread);
		// A short wait for a third call returning null shows the type 2 post was dropped.
		assertNull(NativeGame.await("nativeCallbackFuncForHandlerPost", 3, 200));
	}

	@Test
	public void urlSchemesOpenAndLaunchDataIsKept() {
		BQUrlSchemeDispatcherNotify.execUrlScheme("otherapp://open");
		idle();
		assertEquals("otherapp://open", nextViewed());

		// A VIEW intent delivered to the running activity is kept by CustomScheme until
		// clearCustomScheme runs.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zenledexcolor://stage/3")));
		assertEquals("zenledexcolor://stage/3", CustomScheme.getCustomScheme());
		CustomScheme.clearCustomScheme();
		assertEquals("", CustomScheme.getCustomScheme());
	}

	@Test
	public void deviceSleepTogglesKeepScreenOn() {
		// Turning device sleep off sets FLAG_KEEP_SCREEN_ON on the window and turning it on clears
		// it, checked by masking the flags.
		BQSleepSettingDispatcherNotify.setDeviceSleep(false);
		idle();
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		BQSleepSettingDispatcherNotify.setDeviceSleep(true);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
	}

	@Test
	public void toastsShowAtTheirAnchorAndLength() {
		// Arguments 2 and 1 give a bottom, long toast; 9 and 9 match neither and give top and
		// short.
		DRToastManager.showMessage("saved", 2, 1);
		idle();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.BOTTOM, toast.getGravity());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());

		DRToastManager.showMessage("odd", 9, 9);
		idle();
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
