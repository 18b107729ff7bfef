/*
 * Stand-in for Google Play services' API client (com.google.android.gms), plain and local: the
 * first connection asks for the sign-in resolution; a connection made after that resolution was
 * started (the caller reconnects only when the user signed in) signs the user in, and a disconnect
 * before it drops the pending sign-in.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mSignedIn = false;
	private boolean mResolutionStarted = false;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	/**
	 * Callbacks run synchronously inside connect(), whereas the real client connects
	 * asynchronously and reports later.
	 */
	public void connect() {
		if (mResolutionStarted) {
			mResolutionStarted = false;
			mSignedIn = true;
		}
		if (mSignedIn) {
			mConnected = true;
			mBuilder.mCallbacks.onConnected(null);
		} else {
			Intent signIn = new Intent(ACTION_SIGN_IN).setPackage(mBuilder.mContext.getPackageName());
			mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn, this));
		}
	}

	public void disconnect() {
		mConnected = false;
		mResolutionStarted = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Called by the stand-in's ConnectionResult when the sign-in screen is shown. */
	public void resolutionStarted() {
		mResolutionStarted = true;
	}

	/** Called by the stand-in's Games.signOut. */
	public void signOut() {
		// Only clears the flag; nothing is reported to the callbacks and mConnected is left as it
		// was.
		mSignedIn = false;
	}
}
