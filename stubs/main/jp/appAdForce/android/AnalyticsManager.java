/*
 * Stand-in for the ad / analytics SDK (jp.appAdForce.android): a no-op.
 */
package jp.appAdForce.android;

import android.content.Context;

public class AnalyticsManager {
	public static void sendStartSession(Context context) {
	}
}
