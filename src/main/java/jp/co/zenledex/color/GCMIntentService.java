/*
 * Turns an incoming GCM intent into a status-bar notification and, when a dispatcher is
 * registered, also forwards the message or send error to it. onHandleIntent classifies the intent
 * by message type, uses an empty string for a missing extra, and routes to handleMessage or
 * handleError. Deleted-message notices are dropped. The notification's tap target is the
 * dispatcher's class when one is set, or otherwise a class named by appending a string resource to
 * the package name. The receiver's wake lock is released at the end of onHandleIntent.
 */
package jp.co.zenledex.color;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.zenledex.bisque.lib.BQNotificationDispatcher;
import jp.co.zenledex.bisque.lib.BQNotificationDispatcherNotify;

@SuppressLint("NewApi")
public class GCMIntentService extends IntentService {
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_ERROR = "error";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Context context = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	String error = intent.getStringExtra(EXTRA_ERROR);
            	if (error == null) {
            		error = "";
            	}
                handleError(error);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	// A missing message extra becomes an empty string, so the notification text and
            	// the dispatcher callback are never given null.
            	String message = intent.getStringExtra(EXTRA_MESSAGE);
            	if (message == null) {
            		message = "";
            	}
                handleMessage(context, message);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

	/**
	 * Builds and posts the notification first, then hands the message to the dispatcher by posting
	 * to its handler, because this method runs on the IntentService worker thread.
	 */
	private void handleMessage(Context context, final String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notif = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_launcher).setTicker(message).setWhen(System.currentTimeMillis());
		// The notification is removed when tapped.
		notif.setAutoCancel(true);


		final BQNotificationDispatcher dispatcher = BQNotificationDispatcherNotify.dispatcher;
		Class<?> remoteIntentClass;
		if (dispatcher != null) {
			remoteIntentClass = dispatcher.getClass();
		} else {
			String startUpActivityName = this.getResources().getString(R.string.notification_startup_activity);
			if (startUpActivityName == null || startUpActivityName.equals("")) {
				throw new IllegalStateException("Must define notification_startup_activity in [string.xml].");
			}

			// The resource is appended with no separator, so it must start with a dot: for package
			// jp.co.zenledex.color and value .MainActivity the class is
			// jp.co.zenledex.color.MainActivity.
			final String className = this.getPackageName() + startUpActivityName;
			try {
				// A name that does not resolve becomes an IllegalStateException, so no
				// notification is shown for this message.
				remoteIntentClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(String.format("Failed get startup activity class. class name=%s", className));
			}
		}


		if (remoteIntentClass != null) {
			Intent remoteIntent = new Intent(context, remoteIntentClass);
			// Open the activity as the launcher entry point
			remoteIntent.setAction(Intent.ACTION_MAIN);
			remoteIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, remoteIntent, 0);
			notif.setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(pi);
			// R.string.app_name serves as the notification id, so each new message replaces the
			// previous notification instead of adding another.
			nm.notify(R.string.app_name, notif.build());
		}

		if (dispatcher != null) {

			// The runnable reads the static dispatcher field when it runs on the handler's thread,
			// not the local copy taken above.
			BQNotificationDispatcherNotify.handler.post(new Runnable() {
				@Override
				public void run() {
					BQNotificationDispatcherNotify.dispatcher.callbackForReceiveNotification(message);
				}
			});
		}
	}

	private void handleError(final String errorMessage) {
		// Send errors never produce a notification, and with no dispatcher registered they are
		// dropped here.
		if (BQNotificationDispatcherNotify.dispatcher == null) {
			return;
		}
		BQNotificationDispatcherNotify.handler.post(new Runnable() {
			@Override
			public void run() {
				BQNotificationDispatcherNotify.dispatcher.callbackForReceiveNotificationError(errorMessage);
			}
		});
	}
}
