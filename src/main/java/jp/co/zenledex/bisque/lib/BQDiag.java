/*
 * Returns 1 if a package with the given name is found, 0 if it is not, and -1 when the Activity
 * from HandlerJava is null.
 */
package jp.co.zenledex.bisque.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class BQDiag {
	// 結果を表す定数
	private static final int BQDIAG_RESULT_EXISTSAPP_UNKNOWN	= -1;
	private static final int BQDIAG_RESULT_EXISTSAPP_FALSE		= 0;
	private static final int BQDIAG_RESULT_EXISTSAPP_TRUE		= 1;
	
	/**
	 * 指定したパッケージの存在有無チェックをします。
	 * 存在する場合はTRUE、存在しない場合はFALSEを返します。
	 * 取得エラーの場合は、UNKNOWNを返します。
	 */
	public static int existsPackage(final String targetPath) {
		int ret;
		Context context = HandlerJava.getInstance().getActivity();
		if(context == null){
			ret = BQDIAG_RESULT_EXISTSAPP_UNKNOWN;
		}
		else {
			// 指定したパッケージの有無をチェックする
	        PackageManager pm = context.getPackageManager();
	        try {
	        	// The returned ApplicationInfo is unused; only whether NameNotFoundException is
	        	// thrown matters.
	        	pm.getApplicationInfo(targetPath, 0);
	        	ret = BQDIAG_RESULT_EXISTSAPP_TRUE;
	        } catch (PackageManager.NameNotFoundException e) {
	        	ret = BQDIAG_RESULT_EXISTSAPP_FALSE;
	        }
		}
		return ret;
	}
}
