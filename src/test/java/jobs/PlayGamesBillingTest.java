/*
 * Runs Play Games sign-in through the activity lifecycle against the local GoogleApiClient and
 * checks the pairs of flags sent to native code, then checks the billing bridge with and without a
 * resolvable billing service. On its first connect the client asks for sign-in and shows a sign-in
 * screen as an activity for result. A connect that follows that screen signs the user in. Each
 * test answers the screen with receiveResult and reads the calls NativeGame recorded, using
 * lastCall for synchronous reports and awaitNative for ones sent to the GL thread.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.ex.android.util.IabResult;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.List;

import jp.co.zenledex.bisque.lib.BQPlayGameService;
import libgame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** Play Games through GameHelper, and the billing bridge. */
public class PlayGamesBillingTest extends GameTest {

	/**
	 * UNLOCKED is static and shared by every test in the process, so it is emptied before each
	 * one.
	 */
	@Before
	public void noAchievements() {
		Games.Achievements.UNLOCKED.clear();
	}

	/**
	 * The returned entry's intent is what receiveResult needs in order to answer that screen.
	 */
	private IntentForResult signInScreen() {
		IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.SIGN_IN", shown.intent.getAction());
		return shown;
	}

	/**
	 * Returns the arguments of the most recent call and throws if the method was never called.
	 */
	private List<Object> lastCall(String name) {
		List<NativeGame.Call> calls = NativeGame.calls(name);
		return calls.get(calls.size() - 1).args;
	}

	@Test
	public void signInAchievementsAndSignOut() throws Exception {
		start();
		// At launch the state is (false, true): not signed in, with a sign-in attempt pending.
		assertEquals(Arrays.asList((Object) false, true), lastCall("native_ReportSignInState"));
		// RESULT_OK makes the helper connect again, and the client then signs in, giving (true,
		// false).
		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList((Object) true, false), lastCall("native_ReportSignInState"));
		// The sign-in result is sent later on the GL thread, so it is awaited rather than read at
		// once.
		NativeGame.Call result = awaitNative("native_ReportSignInResult");
		assertEquals(Arrays.asList((Object) true, false), result.args);
		assertEquals("GLThread", result.thread);

		BQPlayGameService.showAchievement();
		assertEquals(Games.Achievements.ACTION_VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		BQPlayGameService.postUnlockAchievement("first-clear");
		assertTrue(Games.Achievements.UNLOCKED.contains("first-clear"));

		// After sign-out both actions do nothing: no achievements screen is started and "second"
		// is never unlocked.
		BQPlayGameService.postStartSignOut();
		assertEquals(Arrays.asList((Object) false, false), lastCall("native_ReportSignInState"));
		BQPlayGameService.showAchievement();
		BQPlayGameService.postUnlockAchievement("second");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(Games.Achievements.UNLOCKED.contains("second"));
	}

	@Test
	public void cancelledSignInIsReportedAndStopReportsLoading() throws Exception {
		start();
		// Cancelling reports state (false, false) at once. The result is (false, true), whose
		// second flag is set here but not on success.
		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList((Object) false, false), lastCall("native_ReportSignInState"));
		assertEquals(Arrays.asList((Object) false, true), awaitNative("native_ReportSignInResult").args);

		// Asking again shows a new screen, and index 2 waits for the second result because the
		// first is already recorded.
		BQPlayGameService.postStartSignIn();
		assertEquals(Arrays.asList((Object) false, true), lastCall("native_ReportSignInState"));
		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList((Object) true, false), NativeGame.await("native_ReportSignInResult", 2, 5000).args);

		// Stopping reports a pending state. Starting again goes straight to signed in without a
		// new screen, because the client stays signed in across disconnect.
		controller.pause().stop();
		assertEquals(Arrays.asList((Object) false, true), lastCall("native_ReportSignInState"));
		controller.start();
		assertEquals(Arrays.asList((Object) true, false), lastCall("native_ReportSignInState"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void autoSignInOffWaitsForTheUser() throws Exception {
		// Meta-data set before start() turns auto sign-in off, so launch opens no screen and
		// reports (false, false).
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
			.applicationInfo.metaData.putBoolean("jp.co.zenledex.bisque.enable.GooglePlayAutoSignIn", false);
		start();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(Arrays.asList((Object) false, false), lastCall("native_ReportSignInState"));
		BQPlayGameService.postStartSignIn();
		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_OK, null);
		controller.pause().stop().start();
		assertEquals(Arrays.asList((Object) true, false), lastCall("native_ReportSignInState"));
	}

	@Test
	public void stopWhileTheSignInScreenIsOpenWaitsForItsResult() {
		start();
		// A lifecycle cycle while the screen is open must not start another screen or report
		// sign-in. After the screen is cancelled, the next cycle must not either, so no state call
		// ever has true first.
		IntentForResult screen = signInScreen();
		controller.pause().stop().start().resume();
		assertEquals(Arrays.asList((Object) false, true), lastCall("native_ReportSignInState"));
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		controller.pause().stop().start();
		for (NativeGame.Call call : NativeGame.calls("native_ReportSignInState")) {
			assertEquals(false, call.args.get(0));
		}
	}

	@Test
	public void withoutBillingServiceTheGameStaysUnpaid() {
		start();
		// With no billing service resolvable, paymentBridge stays null and setup logs response 3.
		assertNull(getField(activity, "paymentBridge"));
		assertEquals("Setup finished: IabResult: Billing service unavailable on device. (response: 3:Billing Unavailable)",
			ShadowLog.getLogsForTag("BQPaymentBridge").get(0).msg);
	}

	@Test
	public void boundBillingServiceGetsResultsAndIsUnbound() {
		// Makes the in-app billing bind intent resolve to a service so the bridge's setup can
		// bind.
		ResolveInfo billing = new ResolveInfo();
		billing.serviceInfo = new ServiceInfo();
		billing.serviceInfo.packageName = "com.android.vending";
		billing.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
			new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
		start();
		Object bridge = getField(activity, "paymentBridge");
		// The activity holds the same object that getBridge returns.
		assertSame(jp.co.zenledex.bisque.lib.BQPaymentBridge.getBridge(), bridge);

		shadowOf(activity).receiveResult(signInScreen().intent, Activity.RESULT_CANCELED, null);
		// The sign-in screen's result is forwarded to the bridge with its request code, 9001, and
		// RESULT_CANCELED, which is 0.
		assertEquals("handleActivityResult(9001, 0)", ShadowLog.getLogsForTag("BQPaymentBridge").get(1).msg);
		// Destroying the activity leaves exactly one unbound service connection.
		controller.pause().stop().destroy();
		controller = null;
		assertEquals(1, shadowOf((Application) app()).getUnboundServiceConnections().size());
	}

	@Test
	public void iabResultDescribesTheCode() {
		// Code 0 is success. A blank message is replaced by the code's description, a non-blank
		// one gets "(response: ...)" appended, and an unknown code such as 42 is described as
		// unknown.
		assertTrue(new IabResult(0, null).isSuccess());
		assertEquals("0:OK", new IabResult(0, " ").getMessage());
		IabResult owned = new IabResult(7, "Purchase failed");
		assertTrue(owned.isFailure());
		assertEquals("Purchase failed (response: 7:Item Already Owned)", owned.getMessage());
		assertEquals("IabResult: 42:Unknown response code", new IabResult(42, null).toString());
	}
}
