/*
 * Implemented by an object that supplies a Handler for posting work and accepts the
 * BQPaymentBridge it is paired with.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public interface BQPaymentDispatchable {
	public Handler getHandler();
	public void setBQPaymentBridge(BQPaymentBridge _bridge);
}
