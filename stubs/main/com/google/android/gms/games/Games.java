/*
 * Stand-in for Google Play services' games API (com.google.android.gms), plain and local:
 * achievements are unlocked in this process only.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Games {
	public static void signOut(GoogleApiClient client) {
		client.signOut();
	}

	public static final class Achievements {
		public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
		/** Ids unlocked so far. */
		public static final Set<String> UNLOCKED = new LinkedHashSet<String>();

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent(ACTION_VIEW_ACHIEVEMENTS);
		}

		public static void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			UNLOCKED.add(id);
		}

		private static void checkConnected(GoogleApiClient client) {
			if (!client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
		}
	}
}
