/*
 * Receives the background-task broadcast and, when its status extra marks it finished, passes the
 * uuid to DRBackgroundTaskHelper.finish.
 */
package jp.co.zenledex.bisque.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DRBackgroundTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK")) {
			String uuid = intent.getStringExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.UUID");
			String status = intent.getStringExtra("jp.co.zenledex.bisque.lib.drbackgroundtask.extra.STATUS");
			// A missing status, or any status other than FINISH, is ignored; a missing uuid is
			// passed on as null.
			if (status != null) {
				if (status.equals("jp.co.zenledex.bisque.lib.drbackgroundtask.status.FINISH")) {
					DRBackgroundTaskHelper.finish(uuid);
				}
			}
		}
	}
}
