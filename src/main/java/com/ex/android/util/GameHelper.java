/*
 * Keeps one sign-in attempt's state in a few fields: whether the user started it, whether a
 * resolution screen is open, whether it was cancelled and the last failure. setup must run before
 * onStart, onStop or beginUserInitiatedSignIn, since they use the client without a null check. The
 * activity must pass its results to onActivityResult so an open resolution is settled. The
 * listener hears the outcome from onConnected, onConnectionFailed or onActivityResult.
 */
package com.ex.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Runs Play Games sign-in on a GoogleApiClient for one activity and reports the outcome to its
 * GameHelperListener. A failed connection with a resolution shows it (request code RC_RESOLVE);
 * the activity result then decides: OK connects again, CANCELED marks the sign-in cancelled.
 * Every start connects; automatic sign-in on start shows the resolution at most the set number
 * of times.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	public static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient = null;
	private GameHelperListener mListener = null;
	/**
	 * Caps automatic resolutions only; a sign-in the user started is never counted against it.
	 */
	private int mMaxAutoSignInAttempts = 3;
	private int mAutoSignInAttempts = 0;
	private boolean mUserInitiatedSignIn = false;
	/**
	 * Set while the resolution screen is shown, so onStart does not connect underneath it and
	 * onActivityResult ignores results it did not ask for.
	 */
	private boolean mExpectingResolution = false;
	private boolean mSignInCancelled = false;
	private ConnectionResult mSignInFailure = null;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public boolean hasSignInError() {
		return mSignInFailure != null;
	}

	public boolean getSignInCancelled() {
		return mSignInCancelled;
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		// While the sign-in screen is open, its result decides, in onActivityResult.
		if (!mExpectingResolution) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		// Marks the attempt as the user's, so onConnectionFailed shows a resolution whatever the
		// automatic count, and clears the previous outcome.
		mUserInitiatedSignIn = true;
		mSignInCancelled = false;
		mSignInFailure = null;
		mGoogleApiClient.connect();
	}

	public void signOut() {
		if (!isSignedIn()) {
			return;
		}
		// Sign-out goes through the connected client, so it runs before disconnect.
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE || !mExpectingResolution) {
			return;
		}
		mExpectingResolution = false;
		if (responseCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
			return;
		}
		// CANCELED only sets the cancelled flag; any other non-OK code becomes the stored failure
		// that hasSignInError reports.
		mSignInCancelled = (responseCode == Activity.RESULT_CANCELED);
		if (!mSignInCancelled) {
			mSignInFailure = new ConnectionResult(responseCode, null, mGoogleApiClient);
		}
		mUserInitiatedSignIn = false;
		mGoogleApiClient.disconnect();
		mListener.onSignInFailed();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mUserInitiatedSignIn = false;
		mSignInCancelled = false;
		mSignInFailure = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!mUserInitiatedSignIn) {
			// With the default max of 3, the first three automatic failures may show a resolution
			// and the fourth reports failure at once.
			if (mAutoSignInAttempts >= mMaxAutoSignInAttempts) {
				mListener.onSignInFailed();
				return;
			}
			mAutoSignInAttempts++;
		}
		if (!result.hasResolution()) {
			mSignInFailure = result;
			mListener.onSignInFailed();
			return;
		}
		try {
			// Set before launching, so an onStart that runs when the resolution screen returns
			// does not call connect.
			mExpectingResolution = true;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			mExpectingResolution = false;
			mSignInFailure = result;
			mListener.onSignInFailed();
		}
	}
}
