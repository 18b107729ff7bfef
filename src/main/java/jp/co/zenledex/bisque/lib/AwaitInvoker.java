/*
 * Runs a Runnable on a Handler's thread and blocks the calling thread until it finishes or a
 * timeout passes, with a CountDownLatch as the signal between the two threads. The fields are
 * overwritten by each invokeAndWait, so each call uses its own instance.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * メインスレッドで実行したいメソッドを呼び出す場合にこれを経由して呼び出し、結果を得ます。
 */
final public class AwaitInvoker implements Runnable {
	private Runnable m_runnable = null;
	private CountDownLatch m_signal = null;

	/**
	 * Runnableを実行し、完了を通知します。invokeAndWaitに渡したHandlerのスレッドで呼び出されます。
	 */
	@Override
	public void run() {
		try {
			m_runnable.run();
		} finally {
			// Counting down in finally releases the waiting thread even if the Runnable throws.
			m_signal.countDown();
		}
	}

	/**
	 * Handlerのスレッドで関数を実行し、その完了を待ちます。
	 *
	 * @param handler メインスレッドを指すHandlerのインスタンス。
	 * @param runnable 実行したい関数を指すRunnableのインスタンス。
	 * @param maxWaitTime 最大で待つ時間(単位：ミリ秒)
	 * @return 呼び出し成否。タイムアウトならfalseを返します。
	 */
	public boolean invokeAndWait(Handler handler, Runnable runnable, int maxWaitTime) {
		m_runnable = runnable;
		m_signal = new CountDownLatch(1);
		handler.post(this);
		boolean succeeded = false;
		try {
			// Returns false on timeout or interrupt; the posted Runnable may still run later.
			succeeded = m_signal.await(maxWaitTime, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// ignore.
		}
		return succeeded;
	}
}
