/*
 * Starts the service once per UUID. Each intent runs DRBackgroundTaskHelper.task on the service's
 * worker thread, then sends a FINISH status with the same UUID through LocalBroadcastManager, so
 * only receivers in this process hear it.
 */
package jp.co.zenledex.bisque.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Runs the native task for a UUID off the main thread, then tells DRBackgroundTaskReceiver that
 * it finished.
 */
public class DRBackgroundTaskIntentService extends IntentService {
	private static final String EXTRA_UUID = "jp.co.zenledex.bisque.lib.drbackgroundtask.extra.UUID";

	public DRBackgroundTaskIntentService() {
		super("DRBackgroundTaskIntentService");
	}

	/**
	 * Returns whether the service was started.
	 */
	public static boolean startAction(Context context, String uuid) {
		Intent intent = new Intent(context, DRBackgroundTaskIntentService.class)
			.putExtra(EXTRA_UUID, uuid);
		// startService returns null when no matching service can be started, and that is reported
		// as false.
		return context.startService(intent) != null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String uuid = intent.getStringExtra(EXTRA_UUID);
		DRBackgroundTaskHelper.task(uuid);
		Intent finished = new Intent("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK")
			.putExtra(EXTRA_UUID, uuid)
			.putExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.STATUS", "jp.co.zenledex.bisque.lib.drbackgroundtask.status.FINISH");
		// Sent only after task returns, so a receiver sees FINISH once the work is done.
		LocalBroadcastManager.getInstance(this).sendBroadcast(finished);
	}
}
