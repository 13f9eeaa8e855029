package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	static SharedPreferences client() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("games_client", Context.MODE_PRIVATE);
	}

	/**
	 * Signed out, the leaderboard button signs in; signed in, it opens the board of the song and mode.
	 * The public calls reach the client: achievement steps, scores, the two screens, sign-out.
	 */
	@Test
	public void leaderboardButtonAndPublicCallsReachClient() throws Exception {
		Host.setUp();
		SelectRoom room = PurchaseTest.open(9);
		assertFalse(PublicData.signin);
		Host.tap(room, "randombutton");
		Host.until("sign-in", () -> PublicData.signin, 5000);
		assertNull(shadowOf(room).peekNextStartedActivity());
		Host.tap(room, "randombutton");
		Host.run(100);
		Intent board = shadowOf(room).getNextStartedActivity();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", board.getAction());
		assertEquals("board_mv9_normal", board.getStringExtra("leaderboardId"));
		// the public calls other screens make reach the client
		SelectRoom.updateAchievement("ach", 2);
		SelectRoom.updateTopScoreLeaderboard(900);
		assertEquals(2, client().getInt("steps:ach", 0));
		assertEquals(900, client().getLong("score:leaderboardid", 0));
		SelectRoom.showLeaderboards();
		SelectRoom.showAchievements();
		Host.run(100);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(room).getNextStartedActivity().getAction());
		assertEquals("leaderboardidfromgoogleplay", shadowOf(room).getNextStartedActivity().getStringExtra("leaderboardId"));
		room.gameServicesSignOut();
		Host.run(100);
		assertFalse(PublicData.signin);
		assertFalse(client().getBoolean("signedIn", true));
	}
}
