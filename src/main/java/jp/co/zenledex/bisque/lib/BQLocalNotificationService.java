/*
 * Runs when an alarm set by BQNotification fires: it rebuilds a notification from the intent
 * extras and posts it. Tapping the notification opens the activity named in the extras. That
 * intent carries the key, message and id, and its type uses the key-based prefix that
 * BQNotification.handleLocalNotification checks.
 */
package jp.co.zenledex.bisque.lib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class BQLocalNotificationService extends IntentService {

	private static final String TAG = "BQNotificationService";
	
	public BQLocalNotificationService(String name) {
		super(name);
	}
	
	/**
	 * The platform creates services through this no-argument constructor; TAG only names the
	 * IntentService worker thread.
	 */
	public BQLocalNotificationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		int icon = android.R.drawable.ic_dialog_info;
		
	    String key = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY");
	    String message = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE");
        String title = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_TITLE");
        int id = intent.getIntExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", -1);
        String activityName = intent.getStringExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ACTIVITY_NAME");
	    // Any missing extra, or an id of -1 (the default when it is absent), drops the request
	    // without posting anything.
	    if (key == null || message == null || title == null || id == -1 || activityName == null)
	    	return;
	    
	    Class<?> c;
	    try {
			c = Class.forName(activityName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

	    // The type carries the key, so tap intents for different keys do not compare equal. With
	    // FLAG_UPDATE_CURRENT, a later notification for the same key refreshes the extras of the
	    // existing PendingIntent.
	    Intent notifyIntent = new Intent(this, c)
	    	.setType("application/vnd.jp.co.zenledex.bisque.lib.local-notification-key-" + key)
	    	.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_KEY", key)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_MESSAGE", message)
			.putExtra("jp.co.zenledex.bisque.lib.LOCAL_NOTIFICATION_ID", id);

	    PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, notifyIntent,
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    Notification notification = new NotificationCompat.Builder(this)
	    	.setDefaults(Notification.DEFAULT_ALL)
	    	.setContentIntent(pendingIntent)
	    	.setContentTitle(title)
	    	.setContentText(message)
	    	.setTicker(message)
	    	.setSmallIcon(icon)
	    	.build();

	    NotificationManager notificationManager =
	    	(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // Posted under the pair of key as tag and id as number; cancelLocalNotification and
	    // handleLocalNotification cancel it by the same pair.
	    notificationManager.notify(key, id, notification);
	}
}
