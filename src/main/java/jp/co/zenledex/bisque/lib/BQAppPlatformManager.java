/*
 * Static helpers that report device, app, locale, memory, storage, battery and settings values.
 * setContext must run first: it stores the Activity and its ActivityManager in static fields that
 * the app-version, memory-info, battery and mock-location methods read. Without it those methods
 * return null, -1, -2 or false instead of data. Methods based on Build, Locale, Debug, Runtime and
 * Environment do not need the context.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;
import java.util.Currency;
import java.util.Locale;

/**
 * プラットフォーム依存の情報を取得するユーティリティクラスです。
 */
public class BQAppPlatformManager {

	/**
	 * Codes returned by getMockLocation; UNKNOWN covers both a missing context and a missing
	 * setting.
	 */
	private static final long MOCKLOCATIONSETTING_UNKNOWN = -1;
	private static final long MOCKLOCATIONSETTING_OFF = 0;
	private static final long MOCKLOCATIONSETTING_ON = 1;

	/**
	 * Static, so every caller shares them, and a later setContext replaces the earlier values.
	 */
	private static Activity m_context = null;
	private static ActivityManager m_activityManager = null;

	/**
	 * 	コンテキストを設定します。
	 */
	public static void setContext(Activity context){
		m_context = context;
		m_activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * エミュレーターの判断します。
	 * エミュレーターの場合はtrueを返します
	 * そうでない場合及びエラーの場合はfalseを返します
	 */
	public static boolean isEmulator(){
        // Only the exact model strings "sdk" and "sdk_phone_armv7" count; any other model gives
        // false.
        return Build.MODEL.equals("sdk") || Build.MODEL.equals("sdk_phone_armv7");
	}

	/**
	 * OSのバージョン情報を取得します。
	 */
	public static String getOsVersion(){
		return Build.VERSION.RELEASE;
	}

	/**
	 * OSのバージョンコードを取得します。
	 */
	public static int getOsVersionCode(){
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 端末のモデル名を取得します。
	 */
	public static String getModelName(){
		return Build.MODEL;
	}


	/**
	 *端末番号を取得します。
	 */
	public static String getAndroidID(){
		String deviceId = Settings.Secure.getString(
				m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes "", so callers get a string rather than null.
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}
	/**
	 *バージョン名を取得
	 */
	public static String getVersionName() {
		String versionName = null;
		// Returns null when no context is set or the package lookup throws NameNotFoundException.
		if (m_context != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = m_context.getPackageManager().getPackageInfo(
						m_context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {}
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
			}
		}
		return versionName;
	}
	/**
	 *バージョン番号を取得
	 */
	public static String getVersionCode() {
		String versionCode = null;
		if (m_context != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = m_context.getPackageManager().getPackageInfo(
						m_context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {}
			if (packageInfo != null) {
				// The int versionCode is returned as decimal text, e.g. 42 becomes "42".
				versionCode = Integer.toString(packageInfo.versionCode);
			}
		}
		return versionCode;
	}
	/**
	 *国コードを取得
	 */
	public static String getCountryCode() {
		Locale locale = Locale.getDefault();
		// This can be an empty string when the default locale has no country.
		return locale.getCountry();
	}
	/**
	 *通貨コードを取得
	 */
	public static String getCurrencyCode() {
		Locale locale = Locale.getDefault();
		Currency currency = null;
		try {
			// Currency.getInstance throws IllegalArgumentException for a locale whose country is
			// not a supported ISO 3166 code, such as a locale with no country; the catch turns
			// that into a null result.
			currency = Currency.getInstance(locale);
		} catch (IllegalArgumentException e) {
		}
		return currency == null ? null : currency.getCurrencyCode();
	}


	/**
	 * Native Heap Memory の事前割り当て容量を取得します。
	 */
	public static long getNativeHeapSize(){
		return Debug.getNativeHeapSize();
	}

	/**
	 * Native Heap Memory の現在の使用量を取得します。
	 */
	public static long getNativeHeapAllocatedSize(){
		return Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * Native Heap Memory の現在の未使用量を取得します。
	 */
	public static long getNativeHeapFreeSize(){
		return Debug.getNativeHeapFreeSize();
	}

	/**
	 * Dalvik Heap Memory の事前割り当て容量を取得します。
	 */
	public static long getDalvikHeapTotalSize(){
		return Runtime.getRuntime().totalMemory();
	}

	/**
	 * Dalvik Heap Memory の拡張限界容量を取得します。
	 */
	public static long getDalvikHeapMaxSize(){
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Dalvik Heap Memory の現在の未使用量を取得します。
	 */
	public static long getDalvikHeapFreeSize(){
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * Dalvik Heap Memory の現在の使用量を取得します。
	 */
	public static long getDalvikHeapAllocatedSize(){
		// Used = total - free; e.g. a 64 MB total with 16 MB free gives 48 MB. The two Runtime
		// reads are separate, so they may come from slightly different moments.
		return
			Runtime.getRuntime().totalMemory() -
			Runtime.getRuntime().freeMemory();
	}

	/**
	 * システムの空きメモリ量を取得します。
	 */
    public static long getAvailMem() {
    	long result;
    	// -1 marks a missing ActivityManager, since real available memory is never negative.
    	if (null == m_activityManager) {
    		result = -1;
    	}
    	else {
    		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    		m_activityManager.getMemoryInfo(memoryInfo);
    		result = memoryInfo.availMem;
    	}
    	return result;
    }


	/**
	 * 低メモリ状態かどうかを返します。
	 * trueの場合、低メモリ状態です。falseの場合はそうでありません。
	 * 上記以外の場合はfalseを返します。
	 */
    public static boolean isLowMemory() {
    	boolean result;
    	if (null == m_activityManager) {
    		// false here also means setContext was never called, so callers cannot tell that case
    		// from normal memory.
    		result = false;
    	}
    	else {
    		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    		m_activityManager.getMemoryInfo(memoryInfo);
    		result = memoryInfo.lowMemory;
    	}
    	return result;
    }


	/**
	 * システムの閾値となるメモリ量を取得します。
	 */
    public static long getThreshold() {
    	long result;
    	if (null == m_activityManager) {
    		result = -1;
    	}
    	else {
    		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    		m_activityManager.getMemoryInfo(memoryInfo);
    		// threshold is the available-memory level at or below which the system reports low
    		// memory.
    		result = memoryInfo.threshold;
    	}
    	return result;
    }

	/**
	 * プロセスの占有物理メモリのうち、Native Heap に確保された分の割合を、共有分の
	 *  1/N を差し引いた上で求めて返します。単位はバイト。
	 * 取得エラーの場合は-1を返す。
	 */
	public static long getNativePss(){
		long result = -1;
		if (null != m_activityManager) {
			int pid = android.os.Process.myPid();
			// One pid is passed, so at most one entry is expected; the length check leaves -1 for
			// an empty result.
			android.os.Debug.MemoryInfo[] memInfos = m_activityManager.getProcessMemoryInfo(new int[]{pid});
			if (0 != memInfos.length) {
				// PSS values are in kilobytes; the 1024L factor makes the product a long, e.g.
				// 2048 KB gives 2,097,152 bytes without int overflow.
				result = memInfos[0].nativePss * 1024L;
			}
		}
		return result;
	}

	/**
	 * プロセスの占有物理メモリのうち、Dalvik Heap に確保された分の割合を、共有分の
	 *  1/N を差し引いた上で求めて返します。単位はバイト。
	 * 取得エラーの場合は-1を返す。
	 */
	public static long getDalvikPss(){
		long result = -1;
		if (null != m_activityManager) {
			int pid = android.os.Process.myPid();
			android.os.Debug.MemoryInfo[] memInfos = m_activityManager.getProcessMemoryInfo(new int[]{pid});
			if (0 != memInfos.length) {
				result = memInfos[0].dalvikPss * 1024L;
			}
		}
		return result;
	}

	/**
	 * プロセスの占有物理メモリのうち、Native または Dalvik Heap 以外に確保された
	 * 分の割合を、共有分の 1/N を差し引いた上で求めて返します。単位はバイト。
	 * 取得エラーの場合は-1を返す。
	 */
	public static long getOtherPss(){
		long result = -1;
		if (null != m_activityManager) {
			int pid = android.os.Process.myPid();
			android.os.Debug.MemoryInfo[] memInfos = m_activityManager.getProcessMemoryInfo(new int[]{pid});
			if (0 != memInfos.length) {
				result = memInfos[0].otherPss * 1024L;
			}
		}
		return result;
	}

	/**
	 * プロセスの占有物理メモリのうち実際に確保された割合を、共有分の 1/N を差し
	 * 引いた上で求めて返します。単位はバイト。 返却値はnativePss＋dalvikPss＋
	 * otherPssのサマリ値となります。
	 * 取得エラーの場合は-1を返す。
	 */
	public static long getTotalPss(){
		long result = -1;
		if (null != m_activityManager) {
			int pid = android.os.Process.myPid();
			android.os.Debug.MemoryInfo[] memInfos = m_activityManager.getProcessMemoryInfo(new int[]{pid});
			if (0 != memInfos.length) {
				// getTotalPss sums native, Dalvik and other PSS in kilobytes; the result is
				// converted to bytes as in the methods above.
				result = memInfos[0].getTotalPss() * 1024L;
			}
		}
		return result;
	}

	/**
	 * 内部ストレージの空き容量を取得します。
	 */
	 public static long getDiskFreeSpaceInternal(){
		 File path = Environment.getDataDirectory();
		 StatFs stat = new StatFs(path.getPath());
		 long blockSize = stat.getBlockSize();
		 long availableBlocks = stat.getAvailableBlocks();
		 // Free bytes = available blocks × block size, done in long; e.g. 1000 blocks × 4096 gives
		 // 4,096,000.
		 return availableBlocks*blockSize;
	 }

	 /**
	  * 外部ストレージの空き容量を取得します。
	  * (現在対応していません。)
	  */
	 public static long getDiskFreeSpaceExternal(){
		 return 0;
	 }
	 
	 /**
	  * バッテリー残量を取得します。
	  */
	public static float getBatteryLevel() {
		float ret;
		if(m_context == null){
			// -1 means no context. -2 is set before the query, so any exception leaves -2.
			ret = -1.0f;
		}
		else {
			ret = -2.0f;
			try {
				// With a null receiver, registering for the sticky ACTION_BATTERY_CHANGED returns
				// the last broadcast Intent without subscribing. If no such Intent exists, it
				// returns null and the resulting exception is caught.
				Intent battery = m_context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int level = battery.getIntExtra("level", 0);
				int scale = battery.getIntExtra("scale", 100);
				// The result is a fraction, not a percent; e.g. level 45 with scale 100 gives
				// 0.45. A missing level extra gives 0.
				ret = ((float) level) / ((float) scale);
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * 外部電源と接続されているかを取得します
	 */
	public static boolean isExternalPowerSupplyConnected() {
		boolean ret = false;
		if (m_context != null) {
			try {
				Intent battery = m_context.getApplicationContext()
						.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int stat = battery.getIntExtra("plugged", 0);
				// "plugged" is 0 on battery and nonzero for any power source type.
				if(stat != 0){
					ret = true;
				}
				else{
					ret = false;
				}
			} catch (Exception e) {
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * モックロケーションの設定の有効無効を取得します。
	 * 有効の場合は1
	 * 無効の場合は0
	 * 失敗の場合は-1が返ります。
	 */
	public static long getMockLocation(){
		long ret;
		if(m_context == null){
			ret = MOCKLOCATIONSETTING_UNKNOWN;
		}
		else{
			try{
				// getInt without a default throws SettingNotFoundException when the setting is
				// absent, and that case is reported as UNKNOWN.
				int stat = Settings.Secure.getInt(m_context.getContentResolver(), "mock_location");
				// Only exactly 1 counts as on; any other stored value is reported as off.
				if(stat == 1){
					ret = MOCKLOCATIONSETTING_ON;
				}
				else{
					ret = MOCKLOCATIONSETTING_OFF;
				}
			}
			catch(Settings.SettingNotFoundException  e){
				ret = MOCKLOCATIONSETTING_UNKNOWN;
			}
		}
		return ret;
	}
}
