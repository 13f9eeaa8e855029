/*
 * Drives the results screen through the PublicData fields GamePlay leaves behind: the rank art,
 * the count panel, the saved best score, the first-clear overlay, the chapter unlock, leaderboard
 * submission, and the three ways out (the button at x 715, retry at x 560, and the back key).
 * Setup copies the icon and background for songs 0, 3, 8 and 9, the songs opened here, from the
 * served catalogue into external storage. The helpers read GameOver's scene and texture regions
 * through Host.field and compare sprites with regions by identity.
 */
package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The results screen as GamePlay opens it at a round's end (sample catalogue: mv0..mv7 season 0, mv8..mv15 season 1). */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	/**
	 * Rank art field names from lowest to highest, F up to SS. rank() compares each scene sprite's
	 * region with these fields.
	 */
	private static final String[] RANKS = { "FTextureRegion", "ETextureRegion", "DTextureRegion", "CTextureRegion",
			"BTextureRegion", "ATextureRegion", "STextureRegion", "SSTextureRegion" };
	private SharedPreferences bbvp;

	@Before
	public void host() throws Exception {
		Host.setUp();
		bbvp = RuntimeEnvironment.getApplication().getSharedPreferences("BBVP", 0);
		PublicData.BBVPseason = new ArrayList<>(Arrays.asList("0", "1"));
		// Entry i is the season of song i, so songs 8 to 15 are season 1. The stored keys then
		// number a song within its season: song 9 is "music1" in the assertions.
		PublicData.belong = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1));
		// Links song 9 hard to its leaderboard; a submitted score appears in the client prefs
		// under "score:board_" plus this id's remainder.
		PublicData.googleid.put("music9hard", "board_mv9_hard");
		PublicData.chapter = "0";
		// Starts signed out. The fourth test expects GameOver to set this to true when the client
		// prefs say signedIn.
		PublicData.signin = false;
		File kgs = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP");
		for (int n : new int[] { 0, 3, 8, 9 }) {
			for (String f : new String[] { "icon.kg", "background.kg" }) {
				File to = new File(kgs, "mv" + n + "/" + f);
				to.getParentFile().mkdirs();
				Files.copy(new File(Host.served(), "mv" + n + "/" + f).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** PublicData as GamePlay leaves it, then GameOver opens and its clock runs past the 1 s entrance. */
	private static GameOver open(int musicID, String mode, int score, boolean gameover, int... counts) throws Exception {
		// Resets the counters first; the retry test shows that retry() zeroes them and sets hp to
		// 400.
		PublicData.retry();
		PublicData.musicID = musicID;
		PublicData.mode = mode;
		// counts are read in the order perfect, great, good, bad, miss, maxcombo.
		PublicData.perfect = counts[0];
		PublicData.great = counts[1];
		PublicData.good = counts[2];
		PublicData.bad = counts[3];
		PublicData.miss = counts[4];
		PublicData.maxcombo = counts[5];
		PublicData.score = score;
		PublicData.gameover = gameover;
		GameOver go = Robolectric.buildActivity(GameOver.class).setup().get();
		Host.run(1600);
		return go;
	}

	/** The name of the rank art on the scene (slid in to x 0), or null. */
	private static String rank(GameOver go) throws Exception {
		Entity scene = Host.field(go, "_scene");
		String found = null;
		for (int i = 0; i < scene.getChildCount(); i++) {
			for (String r : RANKS) {
				if (scene.getChild(i) instanceof Sprite && Host.field(scene.getChild(i), "mTextureRegion") == Host.field(go, r)) {
					// Finding the rank sprite also requires that its slide-in has ended at x 0.
					assertEquals(0, scene.getChild(i).getX(), 0.01);
					found = r;
				}
			}
		}
		return found;
	}

	private static boolean shows(GameOver go, String region) throws Exception {
		Entity scene = Host.field(go, "_scene");
		for (int i = 0; i < scene.getChildCount(); i++) {
			if (scene.getChild(i) instanceof Sprite && Host.field(scene.getChild(i), "mTextureRegion") == Host.field(go, region)) {
				// Only the first sprite with that region is checked, and it counts as shown only
				// once it rests at y 30.
				return scene.getChild(i).getY() == 30;
			}
		}
		return false;
	}

	private static List<String> panel(GameOver go) throws Exception {
		Entity panel = Host.field(go, "entity");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			// Texts are gathered in child order: the six counts, the score, and "NEW" when the
			// round sets a new best.
			if (panel.getChild(i) instanceof Text) texts.add(Host.field(panel.getChild(i), "mText"));
		}
		return texts;
	}

	private static void tap(GameOver go, float x) throws Exception {
		// Every button tapped here sits on y 440; the tests use x 715 for the forward button and x
		// 560 for retry.
		Host.tap(Host.field(go, "mRenderSurfaceView"), x, 440);
		Host.run(100);
	}

	private static void backKey(GameOver go) throws Exception {
		go.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(100);
	}

	private static String started(GameOver go) {
		Intent next = shadowOf(go).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void cleanRoundIsSSWithNewBestAndFirstClearShowsOverlayOnceThenBackSubmitsAndLeaves() throws Exception {
		// The client prefs mark the player as signed in, so the new best can be submitted to the
		// leaderboard.
		RuntimeEnvironment.getApplication().getSharedPreferences("games_client", 0).edit().putBoolean("signedIn", true).commit();
		// The old best for this chart is 1000, and one other chart in the chapter has already been
		// cleared.
		bbvp.edit().putInt("season1chapter0music1hardscore", 1000).putBoolean("season1chapter0music2easy", true).commit();
		// 208 perfects out of 208 notes with a 208 combo gives SS; 300000 beats the stored 1000,
		// so the panel ends with "NEW".
		GameOver go = open(9, "hard", 300000, false, 208, 0, 0, 0, 0, 208);
		assertEquals("SSTextureRegion", rank(go));
		assertTrue(shows(go, "congratulationTextureRegion"));
		assertEquals(Arrays.asList("208", "0", "0", "0", "0", "208", "300000", "NEW"), panel(go));
		assertEquals(300000, bbvp.getInt("season1chapter0music1hardscore", 0));

		tap(go, 715);
		assertTrue(((Entity) Host.field(go, "secret")).isVisible());
		assertEquals("a tile for each of the 20 charts not cleared before", 20, ((List<?>) Host.field(go, "secretArr")).size());
		assertTrue(bbvp.getBoolean("season1chapter0music1hard", false));
		// The chapter stays locked because most of its charts are still uncleared.
		assertFalse(bbvp.getBoolean("season1chapter0unlock", false));
		assertNull(started(go));

		// The second tap leaves the screen, and the score is found under the leaderboard key in
		// the client prefs.
		tap(go, 715);
		assertEquals(SelectRoom.class.getName(), started(go));
		assertEquals(300000, RuntimeEnvironment.getApplication().getSharedPreferences("games_client", 0)
				.getLong("score:board_mv9_hard", 0));
	}

	@Test
	public void missesLowerTheRankAnOldBestStaysAndGameOverShowsItsArt() throws Exception {
		// 80 notes: an eighth is 10; miss+bad 15 and great+good 25 take SS down to C
		bbvp.edit().putInt("season0chapter-1music0normalscore", 9000).commit();
		GameOver go = open(0, "normal", 5000, false, 40, 20, 5, 5, 10, 30);
		assertEquals("CTextureRegion", rank(go));
		assertEquals(Arrays.asList("40", "20", "5", "5", "10", "30", "5000"), panel(go));
		// 5000 is below the stored 9000, so the old best is kept.
		assertEquals(9000, bbvp.getInt("season0chapter-1music0normalscore", 0));

		// With gameover set, no rank is shown and the game-over art appears. The 700 is still
		// saved as the first best, but the chart is not marked cleared.
		GameOver failed = open(3, "easy", 700, true, 5, 0, 0, 2, 30, 5);
		assertNull(rank(failed));
		assertTrue(shows(failed, "gameoverTextureRegion"));
		assertEquals(700, bbvp.getInt("season0chapter0music3easyscore", 0));
		tap(failed, 715);
		assertEquals(SelectRoom.class.getName(), started(failed));
		assertFalse(bbvp.getBoolean("season0chapter0music3easy", false));
	}

	@Test
	public void backKeyClearingTheLastChartUnlocksTheChapterAndRecordsAFirstSongClear() throws Exception {
		SharedPreferences.Editor e = bbvp.edit();
		for (String mode : new String[] { "easy", "normal", "hard" }) {
			// Marks songs 1 to 7 cleared in all three modes except song 1 hard, which this round
			// clears; song 0 is left uncleared.
			for (int n = 1; n < 8; n++) {
				if (n != 1 || !mode.equals("hard")) e.putBoolean("season1chapter0music" + n + mode, true);
			}
		}
		e.commit();
		GameOver go = open(9, "hard", 300000, false, 208, 0, 0, 0, 0, 208);
		// The first back key shows the overlay with one tile and unlocks the chapter; the second
		// back key leaves.
		backKey(go);
		assertEquals(1, ((List<?>) Host.field(go, "secretArr")).size());
		assertTrue(bbvp.getBoolean("season1chapter0music1hard", false));
		assertTrue(bbvp.getBoolean("season1chapter0unlock", false));
		assertNull(started(go));
		backKey(go);
		assertEquals(SelectRoom.class.getName(), started(go));

		// Song 8 is the first song of season 1. After its first clear, a single back key records
		// the clear and leaves.
		GameOver first = open(8, "hard", 300000, false, 208, 0, 0, 0, 0, 208);
		backKey(first);
		assertTrue(bbvp.getBoolean("season1chapter0music0hard", false));
		assertEquals(SelectRoom.class.getName(), started(first));
	}

	@Test
	public void newBestWhileTheSignedInClientIsDisconnectedStillLeavesByBackRetryAndBackKey() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("games_client", 0).edit().putBoolean("signedIn", true).commit();
		bbvp.edit().putBoolean("season1chapter0music1hard", true).commit();
		// The activity expected for each way out: 0 taps x 715, 1 taps retry at x 560, and 2
		// presses the back key.
		String[] next = { SelectRoom.class.getName(), GamePlay.class.getName(), SelectRoom.class.getName() };
		for (int way = 0; way < 3; way++) {
			// Adding the loop index to the score makes each round a new best.
			GameOver go = open(9, "hard", 300000 + way, false, 208, 0, 0, 0, 0, 208);
			assertTrue(PublicData.signin);
			// Disconnects after the screen has opened, so the submission finds a disconnected
			// client.
			go.getGamesClient().disconnect();
			if (way == 2) backKey(go);
			else tap(go, way == 0 ? 715 : 560);
			assertEquals(next[way], started(go));
		}
	}

	@Test
	public void retryResetsTheCountersAndOpensGamePlay() throws Exception {
		bbvp.edit().putBoolean("season1chapter0music1normal", true).commit();
		GameOver go = open(9, "normal", 250000, false, 200, 8, 0, 0, 0, 208);
		// HP is changed on purpose here, so that the test can show retry restoring it to 400.
		PublicData.hp = 120;
		tap(go, 560);
		assertEquals(GamePlay.class.getName(), started(go));
		assertEquals(0, PublicData.perfect + PublicData.great + PublicData.maxcombo + PublicData.score);
		assertEquals(400, PublicData.hp);
	}
}
