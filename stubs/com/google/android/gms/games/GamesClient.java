// Stand-in for the game-services client (sign-in, leaderboards, achievements), written from the
// game's calls only. A local player; its state lives in the preferences file "games_client".
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GamesClient {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	private final SharedPreferences mState;
	private boolean mConnected;

	public GamesClient(Context context) {
		mState = context.getApplicationContext().getSharedPreferences("games_client", Context.MODE_PRIVATE);
	}

	/** True once the player has signed in and not signed out since. */
	public boolean hasSignedInBefore() {
		return mState.getBoolean("signedIn", false);
	}

	/** Connects and signs the local player in; the sign-in is remembered. */
	public void connect() {
		mConnected = true;
		mState.edit().putBoolean("signedIn", true).commit();
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Drops the connection; the player stays signed in for the next connect. */
	public void disconnect() {
		mConnected = false;
	}

	public void signOut() {
		mConnected = false;
		mState.edit().putBoolean("signedIn", false).commit();
	}

	/** Keeps the best score per leaderboard under "score:<id>"; ignored unless connected or with a null id. */
	public void submitScore(String leaderboardId, long score) {
		String key = "score:" + leaderboardId;
		if (mConnected && leaderboardId != null && (!mState.contains(key) || mState.getLong(key, 0) < score)) {
			mState.edit().putLong(key, score).commit();
		}
	}

	/** Adds steps to an achievement, kept under "steps:<id>"; ignored unless connected. */
	public void incrementAchievement(String id, int numSteps) {
		if (!mConnected) {
			return;
		}
		String key = "steps:" + id;
		mState.edit().putInt(key, mState.getInt(key, 0) + numSteps).commit();
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
