/*
 * Stand-in for the ad / analytics SDK (jp.appAdForce.android): a no-op.
 */
package jp.appAdForce.android.cocos2dx;

import android.app.Activity;

public class Cocos2dxAdManager {
	public static void sendConversionWithUrlScheme(Activity activity) {
	}
}
