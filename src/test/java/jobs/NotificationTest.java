/*
 * Exercises push and local notifications end to end on a launched activity. A push is sent as the
 * receive broadcast, and the service the receiver started is then run by hand. Local notifications
 * go through the alarm the dispatcher scheduled and the service its pending intent names. Results
 * are read from the notification manager shadow and from NativeGame's recorded calls. The @After
 * restores GoogleCloudMessaging.serviceAvailable, which one test turns off.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.zenledex.bisque.lib.BQLocalNotificationService;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;
import jp.co.zenledex.color.GCMIntentService;
import jp.co.zenledex.color.R;
import jp.co.zenledex.color.color;
import libgame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push and local notifications. */
public class NotificationTest extends GameTest {

	@Before
	public void launch() {
		start();
	}

	@After
	public void reachable() {
		GoogleCloudMessaging.serviceAvailable = true;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A GCM push as the system delivers it: broadcast, then the service the receiver started. */
	private void push(Intent extras) {
		// The broadcast carries the receive action with the app package as its category, as a real
		// push would.
		app().sendBroadcast(extras.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()));
		idle();
		// The receiver only starts the service, so its intent is taken from the shadow application
		// and handled explicitly.
		Intent started = shadowOf((android.app.Application) app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		runService(GCMIntentService.class, started);
		idle();
	}

	@Test
	public void registrationTokenReachesNativeCode() throws Exception {
		// The token reaches native code asynchronously, so it is awaited before its prefix is
		// checked.
		BQNotificationDispatcherNotify.registNotification();
		String token = (String) awaitNative("nativeCallbackFuncForRegistNotification").args.get(0);
		assertTrue(token.startsWith("APA91"));

		// With the messaging service unavailable, registration reports the not-found error
		// instead.
		GoogleCloudMessaging.serviceAvailable = false;
		BQNotificationDispatcherNotify.registNotification();
		assertEquals("GCM Registration ID not found.", awaitNative("nativeCallbackFuncForReceiveNotificationError").args.get(0));
	}

	@Test
	public void pushPostsANotificationAndReachesNativeCode() throws Exception {
		push(new Intent().putExtra("message", "New stage!"));
		// The notification is posted under the app_name resource id with no tag.
		Notification n = shadowOf(notifications()).getNotification(R.string.app_name);
		assertEquals("New stage!", n.tickerText);
		assertEquals("color", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New stage!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Auto-cancel removes it when tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(color.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("New stage!", awaitNative("nativeCallbackFuncForReceiveNotification").args.get(0));

		// A send_error message reaches native code as an error carrying its error text, not as a
		// received notification.
		push(new Intent().putExtra("message_type", "send_error").putExtra("error", "TooManyMessages"));
		assertEquals("TooManyMessages", awaitNative("nativeCallbackFuncForReceiveNotificationError").args.get(0));

		// Cancelling first lets the size check show that deleted_messages posts nothing; the
		// receive callback count stays at one from the first push.
		notifications().cancelAll();
		push(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(1, NativeGame.calls("nativeCallbackFuncForReceiveNotification").size());
	}

	@Test
	public void withoutDispatcherThePushOpensTheStartupActivity() throws Exception {
		// With the static dispatcher cleared, the push cannot reach native code, but the
		// notification is still posted.
		BQNotificationDispatcherNotify.dispatcher = null;
		push(new Intent().putExtra("message", "hi"));
		Notification n = shadowOf(notifications()).getNotification(R.string.app_name);
		assertEquals("jp.co.zenledex.color.color", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(NativeGame.calls("nativeCallbackFuncForReceiveNotification").isEmpty());
	}

	@Test
	public void localNotificationFiresAndItsTapReachesNativeCode() throws Exception {
		// The trigger time is given in seconds and scheduled in milliseconds: 2000000000 becomes
		// 2000000000000 on an RTC alarm.
		BQNotificationDispatcherNotify.registLocalNotification(2000000000L, "daily", "Come back!");
		idle();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(2000000000000L, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(BQLocalNotificationService.class.getName(), fired.getComponent().getClassName());

		// Running the service the alarm names posts a notification tagged with the registered name
		// under app_name.
		runService(BQLocalNotificationService.class, fired);
		Notification n = shadowOf(notifications()).getNotification("daily", R.string.app_name);
		assertEquals("color", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(color.class.getName(), tap.getComponent().getClassName());
		// The tap is replayed as a fresh launch: the old activity is closed and a new one is
		// started with the tap intent.
		close();
		start(tap);
		assertEquals(java.util.Arrays.asList("daily", "Come back!"), awaitNative("nativeCallbackFuncForReceiveLocalNotification").args);
		// Delivering the tap also removes its notification.
		assertNull(shadowOf(notifications()).getNotification("daily", R.string.app_name));
		// Extra pause and resume cycles must not report the same tap again.
		controller.pause().resume().pause().resume();
		assertEquals(1, NativeGame.calls("nativeCallbackFuncForReceiveLocalNotification").size());

		// a tap while the game is in the background reaches the running activity as a new intent
		BQNotificationDispatcherNotify.registLocalNotification(2000000000L, "later", "Again!");
		idle();
		runService(BQLocalNotificationService.class, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		Intent again = shadowOf(shadowOf(notifications()).getNotification("later", R.string.app_name).contentIntent).getSavedIntent();
		// The activity is stopped, gets the tap as a new intent, then restarts; the second
		// callback is awaited by its index 2.
		controller.pause().stop().newIntent(again).restart().resume();
		assertEquals(java.util.Arrays.asList("later", "Again!"), NativeGame.await("nativeCallbackFuncForReceiveLocalNotification", 2, 5000).args);
		assertNull(shadowOf(notifications()).getNotification("later", R.string.app_name));
	}

	@Test
	public void cancelledOrIncompleteLocalNotificationsShowNothing() throws Exception {
		// Cancelling before the alarm fires removes the scheduled alarm.
		BQNotificationDispatcherNotify.registLocalNotification(2000000000L, "weekly", "Hello");
		BQNotificationDispatcherNotify.cancelLocalNotification("weekly");
		idle();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		BQNotificationDispatcherNotify.registLocalNotification(2000000000L, "weekly", "Hello");
		idle();
		Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		runService(BQLocalNotificationService.class, fired);
		assertNotNull(shadowOf(notifications()).getNotification("weekly", R.string.app_name));
		// Cancelling after it fired removes the posted notification.
		BQNotificationDispatcherNotify.cancelLocalNotification("weekly");
		idle();
		assertNull(shadowOf(notifications()).getNotification("weekly", R.string.app_name));

		// A copy of the fired intent without the message extra makes the service post nothing.
		Intent incomplete = new Intent(fired);
		incomplete.removeExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE");
		runService(BQLocalNotificationService.class, incomplete);
		assertEquals(0, shadowOf(notifications()).size());
	}
}
