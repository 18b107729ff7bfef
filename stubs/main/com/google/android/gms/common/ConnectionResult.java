/*
 * Stand-in for Google Play services (com.google.android.gms), plain and local: a connection
 * result whose resolution is the stand-in sign-in screen.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final Intent mResolution;
	private final GoogleApiClient mClient;

	/** errorCode: why the connection failed; nothing here reads it back. */
	public ConnectionResult(int errorCode, Intent resolution, GoogleApiClient client) {
		mResolution = resolution;
		mClient = client;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (mResolution == null) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		// Starts the Intent directly and tells the client, whereas the real class sends a
		// PendingIntent through startIntentSenderForResult.
		activity.startActivityForResult(mResolution, requestCode);
		mClient.resolutionStarted();
	}
}
