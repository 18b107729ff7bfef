/*
 * Keeps one FileObserver per watched path in a static map keyed by that path, and forwards create
 * or delete events to native code as an update notice for the watched path. initialize creates the
 * map, so it must succeed before setPath or unsetPath are called, and it only does so once
 * BQJNIHelper reports it is initialized. setPath starts a watcher and stores it, and unsetPath
 * removes it and stops it. finalization stops every stored watcher, empties the map and drops the
 * singleton.
 */
package jp.co.zenledex.bisque.lib;

import android.os.FileObserver;

import java.util.HashMap;

public class DRFileSystemNotifyHelper {
	private static DRFileSystemNotifyHelper mInstance	= null;
	private static HashMap<String, DRFileSystemNotify>	mInstMap;
	private boolean mInitialized;

	// DRFileSystemNotify class
	// 監視対象のパス1つにつき1インスタンス
	private static class DRFileSystemNotify extends FileObserver {
		private static final String	NOTIFY_UPDATE = "NOTIFY_UPDATE";
		/**
		 * Sent to native code in place of the path that onEvent receives, so the callback names
		 * the watched path rather than the entry that changed.
		 */
		private String				monitoredPath;

		public DRFileSystemNotify(String path) {
			super(path);
			monitoredPath = path;
		}

		public DRFileSystemNotify(String path, int mask) {
			super(path, mask);
			monitoredPath = path;
		}

		// 作成/削除を検知したら更新として通知する
		@Override
		public void onEvent(int event, String path) {
			// Exact comparison: only events equal to CREATE or DELETE are forwarded, and every
			// other event is dropped.
			if (event == FileObserver.CREATE || event == FileObserver.DELETE) {
				nativeCallbackFuncForReceiveNotify(NOTIFY_UPDATE, monitoredPath);
			}
		}
	}

	private DRFileSystemNotifyHelper() {
		mInitialized = false;
	}

	public static DRFileSystemNotifyHelper getInstance() {
		if (mInstance == null) {
			mInstance = new DRFileSystemNotifyHelper();
		}
		return mInstance;
	}

	public static boolean initialize() {
		if (!BQJNIHelper.isInitialized()) return false;
		return getInstance().initInternal ();
	}

	private boolean initInternal() {
		// The map is created only on the first call; later calls keep the existing watchers and
		// still return true.
		if(!mInitialized) {
			mInstMap	= new HashMap <String, DRFileSystemNotify> ();
			mInitialized	= true;
		}
		return true;
	}

	public static void finalization() {
		if (mInstance != null) {
			// The map is static; each watcher is stopped before it is emptied.
			for (DRFileSystemNotify fsNotify : mInstMap.values()) {
				fsNotify.stopWatching();
			}
			mInstMap.clear() ;
			mInstance	= null;
		}
	}

	//
	// C++ メソッド呼び出し JNIHelper
	//
	private static native void	nativeCallbackFuncForReceiveNotify( String strNotifyFlag, String strTarget );

	//
	// Java メソッド呼び出し C++ Instance
	//
	// ★ 監視対象のパスを指定する
	public static boolean setPath( String path ) {
		// すでに登録されてたら何もしない
		if(mInstMap.containsKey(path)) {
			return false;
		}

		// 取得対象を登録
		return getInstance().setPathInternal(path);
	}

	private boolean setPathInternal (String path) {
		// 実際に監視し始めたら逐次コールバックが通知されるのでフラグ受けとる必要とかはなしで
		DRFileSystemNotify fsNotify	= new DRFileSystemNotify( path );
		fsNotify.startWatching();

		mInstMap.put(path, fsNotify);
		return  true;
	}

	// ★ 監視対象のパスを解放する
	public static void unsetPath( String path ) {		
		DRFileSystemNotify fsNotify	= mInstMap.remove(path);
		if( fsNotify != null ) {
			fsNotify.stopWatching();
		}
	}
}
