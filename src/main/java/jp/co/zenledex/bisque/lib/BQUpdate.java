/*
 * Compares the installed versionCode with a supplied latest code and reports YES, NO or ERROR to
 * native code. When an update exists and bqnotify is set, it also shows a dialog whose button
 * opens the update URI. execUpdate and execReview open a URI with an ACTION_VIEW intent.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BQUpdate {
	private Activity parent;
	/**
	 * These three codes are the only values sent to nativeCallbackFuncForCheckUpdate.
	 */
	private static final int BQUPDATE_CHECKUPDATE_YES = 0;
	private static final int BQUPDATE_CHECKUPDATE_NO = 1;
	private static final int BQUPDATE_CHECKUPDATE_ERROR = 2;

	private String packageName = "";
	private int latestVersionCode = 0;
	private int versionCode = 0;
	private String versionName = "";

	public BQUpdate(Context ctx){
		parent = (Activity)ctx;
	}

	public void checkUpdate(boolean bqnotify,int android_latestversion,String android_update_uri){
		latestVersionCode = android_latestversion;
		final String _android_update_uri = android_update_uri;

		PackageManager packageManager =  parent.getPackageManager();
		try {
		    PackageInfo packageInfo = packageManager.getPackageInfo(parent.getPackageName(), PackageManager.GET_ACTIVITIES);
		    packageName = packageInfo.packageName;
		    versionCode = packageInfo.versionCode;
		    versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    // ERROR is reported and the method returns before any comparison, leaving the stored
		    // version fields unchanged.
		    nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_ERROR);
		    return;
		}

		// For example, with -1 passed in, an installed code of 9 reports YES and 10 reports NO.
		if(latestVersionCode==-1){
			//-1が渡された場合は最新バージョンを10として扱う
			latestVersionCode = 10;
		}
		
		
		if (versionCode < latestVersionCode) {
			// The native callback fires before any dialog, whether or not bqnotify is set.
			nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_YES);
			if(bqnotify){
				AlertDialog.Builder al_db = new AlertDialog.Builder(parent);
				al_db.setTitle(R.string.jp_co_zenledex_bqupdate_dialog_title);
				al_db.setMessage(R.string.jp_co_zenledex_bqupdate_dialog_message);
				al_db.setPositiveButton(R.string.jp_co_zenledex_common_label_ok,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						execUpdate(_android_update_uri);
					}
				});
				// With a single OK button and cancellation off, the dialog closes only by opening
				// the update URI.
				al_db.setCancelable(false); // 戻るボタンの無効化
				AlertDialog al_d = al_db.create();
				al_d.show();
			}
		} else {
		    // already latest version
			nativeCallbackFuncForCheckUpdate(BQUPDATE_CHECKUPDATE_NO);
		}
	}

	public static native void nativeCallbackFuncForCheckUpdate(int value);
	public void execUpdate(String android_update_uri){
		// The URI is opened with ACTION_VIEW; startActivity throws ActivityNotFoundException if no
		// app can handle it.
		Uri uri = Uri.parse(android_update_uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		parent.startActivity(intent);
	}
	public void execReview(String android_review_uri){
		Uri uri = Uri.parse(android_review_uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		parent.startActivity(intent);
	}
}
