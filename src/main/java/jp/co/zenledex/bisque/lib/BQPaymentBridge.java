/*
 * Keeps one shared bridge that binds the in-app billing service with the stored context and logs
 * the setup outcome. setContext must run before setup, and that context must implement
 * BQPaymentDispatchable. The service connection is kept so unbindService can release it once and
 * then treat later calls as no-ops.
 */
package jp.co.zenledex.bisque.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ex.android.util.IabResult;

/**
 * Singleton bridge to the billing service. setup binds it; once bound, the bridge is handed to the
 * BQPaymentDispatchable context on its handler, which then forwards activity results and unbinds.
 * Without a billing service the setup result is BILLING_UNAVAILABLE and nothing is handed over.
 */
public class BQPaymentBridge {
	private static final String TAG = "BQPaymentBridge";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static BQPaymentBridge bridge = null;
	private Context context;
	private ServiceConnection serviceConnection;

	private BQPaymentBridge() {
	}

	/**
	 * Creates the single bridge on first call and returns the same one afterwards.
	 */
	public static BQPaymentBridge getBridge() {
		if (bridge == null) {
			bridge = new BQPaymentBridge();
		}
		return bridge;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setup() {
		// The intent names both the action and the package, so binding reaches only that package's
		// billing service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				setupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				// The cast requires the context to implement BQPaymentDispatchable; the hand-over
				// is posted to its handler instead of running inside the binder callback.
				final BQPaymentDispatchable dispatchable = (BQPaymentDispatchable) context;
				dispatchable.getHandler().post(new Runnable() {
					public void run() {
						dispatchable.setBQPaymentBridge(BQPaymentBridge.this);
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		// Setup fails when no service matches the intent or binding is refused; the connection is
		// then dropped so unbindService does nothing.
		if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			setupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private void setupFinished(IabResult result) {
		Log.i(TAG, "Setup finished: " + result);
	}

	/**
	 * No purchase is ever in flight here, so no result is consumed.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "handleActivityResult(" + requestCode + ", " + resultCode + ")");
		return false;
	}

	public void unbindService() {
		if (serviceConnection != null) {
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
	}
}
