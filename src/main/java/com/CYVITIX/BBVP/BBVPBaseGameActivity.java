package com.CYVITIX.BBVP;

import org.anddev.andengine.ui.activity.LayoutGameActivity;

import com.google.android.gms.games.GamesClient;

/**
 * The engine's layout activity plus game-services sign-in. When the activity starts it reconnects
 * only a player who signed in before (as the client remembers); otherwise it reports
 * onSignInFailed() and waits for beginUserInitiatedSignIn().
 */
public abstract class BBVPBaseGameActivity extends LayoutGameActivity {
	private GamesClient mGamesClient;

	public GamesClient getGamesClient() {
		if (mGamesClient == null) {
			mGamesClient = new GamesClient(this);
		}
		return mGamesClient;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getGamesClient().hasSignedInBefore()) {
			beginUserInitiatedSignIn();
		} else {
			onSignInFailed();
		}
	}

	@Override
	protected void onStop() {
		getGamesClient().disconnect();
		super.onStop();
	}

	/** Connects and signs the player in, then reports the outcome. */
	public void beginUserInitiatedSignIn() {
		if (!getGamesClient().isConnected()) {
			getGamesClient().connect();
		}
		if (getGamesClient().isConnected()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public void signOut() {
		getGamesClient().signOut();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
