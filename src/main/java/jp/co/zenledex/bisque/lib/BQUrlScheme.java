/*
 * Opens a URL string with whichever app handles ACTION_VIEW for it, starting it from the Activity
 * given at construction.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BQUrlScheme {
	private Activity parent;

	public BQUrlScheme(Context ctx) {
		// The context must really be an Activity, or this cast throws ClassCastException.
		parent = (Activity) ctx;
	}

	public void execUrlScheme(String url) {

		// 引数から渡されてきたURIをパースする
		Uri uri = Uri.parse(url);
		// Any failure to start an app, such as no app handling the URI, is swallowed, so the call
		// ends silently with nothing opened.
		try{
			// アクション指定でIntentインスタンスを生成
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			// 他アプリを起動する
			parent.startActivity(intent);
		} catch(Exception e) {

		}
	}
}
