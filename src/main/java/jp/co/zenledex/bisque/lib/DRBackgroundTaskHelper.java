/*
 * Singleton that starts background tasks through DRBackgroundTaskIntentService and hands task and
 * finish events to native code by uuid. initialize registers a DRBackgroundTaskReceiver with the
 * LocalBroadcastManager of the activity from HandlerJava, but only once BQJNIHelper reports it is
 * initialized; the receiver then calls finish. finalization unregisters the receiver and drops the
 * instance. start, task and finish don't depend on initialize.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class DRBackgroundTaskHelper {
	private boolean mInitialized = false;
	private DRBackgroundTaskReceiver mBackgroundTaskReceiver;
	private IntentFilter mBackgroundTaskIntentFilter;
	/**
	 * Created lazily and without synchronization, so getInstance is meant to be called from a
	 * single thread.
	 */
	private static DRBackgroundTaskHelper mInstance = null;

	private DRBackgroundTaskHelper() {}

	public static DRBackgroundTaskHelper getInstance() {
		if (null == mInstance) {
			mInstance = new DRBackgroundTaskHelper();
		}
		return mInstance;
	}

	/**
	 * Returns false without building or registering anything while the JNI helper is not
	 * initialized.
	 */
	public static boolean initialize() {
		boolean status = false;
		if (BQJNIHelper.isInitialized()) {
			status = getInstance().initInternal();
		}
		return status;
	}

	private boolean initInternal() {
		// A second call on the same instance registers nothing and still returns true.
		if (false == mInitialized) {
			// IntentFilterの設定
			mBackgroundTaskIntentFilter = new IntentFilter("jp.co.zenledex.bisque.lib.drbackgroundtask.broadcast.BGTASK");
			// BroadcastReceiverの作成
			mBackgroundTaskReceiver = new DRBackgroundTaskReceiver();
			// BroadcastReceiverを登録
			LocalBroadcastManager.getInstance(DRBackgroundTaskHelper.getActivity()).registerReceiver(mBackgroundTaskReceiver, mBackgroundTaskIntentFilter);
			mInitialized = true;
		}
		return true;
	}

	/**
	 * Unregisters the receiver and drops the instance. A later initialize builds a new one and
	 * registers a new receiver.
	 */
	public static void finalization() {
		if (mInstance != null) {
			if (mInstance.mBackgroundTaskReceiver != null) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mInstance.mBackgroundTaskReceiver);
			}
			mInstance = null;
		}
	}

	public static boolean start(String uuid) {
		// Reports whatever startAction returns; no receiver check is made, so a task can start
		// before initialize.
		boolean status = DRBackgroundTaskIntentService.startAction(getActivity(), uuid);
		return status;
	}

	private static Activity getActivity() {
		return HandlerJava.getInstance().getActivity();
	}

	/**
	 * Forwards the uuid straight to native code on the calling thread.
	 */
	public static void task(String uuid) {
		nativeCallbackFuncForTask(uuid);
	}

	private static native void nativeCallbackFuncForTask(String uuid);

	public static void finish(String uuid) {
		nativeCallbackFuncForFinish(uuid);
	}

	private static native void nativeCallbackFuncForFinish(String uuid);

}
