/*
 * Schedules, cancels and handles local notifications together with BQLocalNotificationService.
 * registLocalNotification sets a one-shot RTC alarm whose PendingIntent starts that service with
 * the notification data, and the service posts the notification. handleLocalNotification
 * recognises the intent that the notification opens and reports it to native code. Each
 * notification is identified by its key, which is embedded in the intent type, and by its integer
 * id.
 */
package jp.co.zenledex.bisque.lib;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BQNotification {
		
	private static final String NOTIFICATION_KEY_PREFIX = "application/vnd.jp.co.zenledex.bisque.lib.local-notification-key-";
	
	private Context context;
	
	public BQNotification(Context context) {
		this.context = context;
	}
	
	public void registLocalNotification(long fireDate, String key, String message, String title,
			int id, String activityName) {
		// fireDate is in seconds since the epoch and becomes milliseconds here. For example,
		// 1700000000 becomes 1700000000000. An RTC alarm does not wake a sleeping device; it fires
		// at the next wake.
		long when = fireDate * 1000;
		Intent intent = alarmIntent(key)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY", key)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE", message)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_TITLE", title)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", id)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ACTIVITY_NAME", activityName);
		// Registering the same key again builds an equal intent, so the earlier alarm is replaced
		// and FLAG_UPDATE_CURRENT swaps in the new extras.
		PendingIntent pending = PendingIntent.getService(context, -1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, when, pending);
	}
	
	/**
	 * Returns false for intents not built by BQLocalNotificationService, so the caller can handle
	 * them another way. Otherwise it removes the shown notification, notifies native code and
	 * drops the key from the intent, so that one tap is handled once.
	 */
	public boolean handleLocalNotification(Intent intent) {
		String type = intent.getType();
		String key = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY");
		String message = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE");
		int id = intent.getIntExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", -1);
		if (type == null || key == null || message == null ||
			id == -1 || !type.startsWith(NOTIFICATION_KEY_PREFIX))
			return false;
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(key, id);
		intent.removeExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY");
		this.callbackForReceiveLocalNotification(key, message);
		return true;
	}
	
	public void cancelLocalNotification(String key, int id) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(key, id);
		// The alarm's PendingIntent matches on the service and the type, without the extras.
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// With flag 0, a matching PendingIntent is created if none exists; cancel then has no
		// alarm to remove.
		alarm.cancel(PendingIntent.getService(context, -1, alarmIntent(key), 0));
	}
	
	/**
	 * Used by both register and cancel so that the two build equal intents. The type, not the
	 * extras, tells one key's alarm from another's.
	 */
	private Intent alarmIntent(String key) {
		return new Intent(context, BQLocalNotificationService.class).setType(NOTIFICATION_KEY_PREFIX + key);
	}
	
	private void callbackForReceiveLocalNotification(String key, String message) {
		BQNotificationDispatcherNotify.nativeCallbackFuncForReceiveLocalNotification(key, message);
	}
}
