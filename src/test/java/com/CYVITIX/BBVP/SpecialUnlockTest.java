/*
 * Checks the unlock sequence SelectRoom plays for cleared seasons. The test marks seasons 1 and 2
 * as cleared in the "BBVP" preferences, in two different ways, and roomWithSeason8 writes a larger
 * catalogue to external storage before Title runs. The looper is then stepped in timed slices, and
 * each tap is followed by checks on the SPentity overlay, the spicon sprites and the season<n>sp
 * flags. The mode button is tapped before and after the sequence to show that input is blocked
 * while it plays.
 */
package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialUnlockTest {
	/**
	 * A player whose stored catalogue (version 16 as the server's, its host kept) ends with season 8: the served seasons 0
	 * and 1, empty seasons 2-7, and season 8 = mv16..mv23 holding copies of mv0..mv7's files. Title reads it
	 * from storage, fetches the missing files and opens the room.
	 */
	private static SelectRoom roomWithSeason8(SharedPreferences prefs) throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP");
		JSONObject detail = new JSONObject(new String(Files.readAllBytes(new File(Host.served(), "detail.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray seasons = detail.getJSONObject("data").getJSONArray("season");
		// Seasons 2 to 7 get empty music lists.
		for (int s = 2; s < 8; s++) {
			seasons.put(s, new JSONObject().put("music", new JSONArray()));
		}
		// Season 8 reuses season 0's whole object.
		seasons.put(8, seasons.get(0));
		for (int n = 0; n < 8; n++) {
			// n = 0 writes mv16, through n = 7 for mv23. Only the icon, background and sample
			// files are copied.
			File to = new File(root, "mv" + (16 + n));
			to.mkdirs();
			for (String f : new String[] { "icon.kg", "background.kg", "sample.ks" }) {
				Files.copy(new File(Host.served(), "mv" + n + "/" + f).toPath(), new File(to, f).toPath());
			}
		}
		Files.write(new File(root, "detail.json").toPath(), detail.toString().getBytes(StandardCharsets.UTF_8));
		prefs.edit().putInt("version", 16).putString("host0", "http://files.example/").commit();
		SelectRoom room = Robolectric.buildActivity(SelectRoom.class, Host.downloadCatalogue()).setup().get();
		// 8 songs in season 0, 8 in season 1, none in seasons 2 to 7 and 8 in season 8 make 24.
		assertEquals(24, PublicData.musicname.size());
		return room;
	}

	/** Whether the entity holds a sprite showing the region. */
	private static boolean shows(Entity entity, Object region) throws Exception {
		for (int i = 0; i < entity.getChildCount(); i++) {
			// Matches by identity: the child sprite must hold the very region object from the
			// room's texture list.
			if (entity.getChild(i) instanceof Sprite && Host.field(entity.getChild(i), "mTextureRegion") == region) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void clearedSeasonsPlayTheUnlockSequence() throws Exception {
		Host.setUp();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BBVP", Context.MODE_PRIVATE);
		SharedPreferences.Editor clear = prefs.edit();
		for (int k = 0; k < 8; k++) {
			for (String mode : new String[] { "easy", "normal", "hard" }) {
				// season 1 cleared by its flags, season 2 by its best scores
				clear.putBoolean("season1chapter0music" + k + mode, true).putInt("season2chapter0music" + k + mode + "score", 1);
			}
		}
		clear.commit();
		SelectRoom room = roomWithSeason8(prefs);
		Entity overlay = Host.field(room, "SPentity");
		List<Sprite> spicons = Host.field(room, "spicon");
		android.view.View view = Host.field(room, "mRenderSurfaceView");
		// The overlay is still hidden at 4.9 s and shown by 5.2 s, so the sequence starts right
		// after the room's start-up.
		Host.run(4900);
		assertFalse(overlay.isVisible());
		Host.run(300);
		assertTrue(overlay.isVisible());
		List<?> specials = Host.field(room, "spiconTextures"), icons = Host.field(room, "siconTextures");
		// The sequence opens on the first special texture.
		assertTrue(shows(overlay, specials.get(0)));
		// the room's input is taken away: the mode button no longer answers
		Host.tap(view, 60, 30);
		assertEquals("normal", PublicData.mode);
		// Every 2.5 s step shows the next cleared season: icon texture 17 for season 1 and 18 for
		// season 2, with that season's spicon visible. Its sp flag is set only by the centre tap,
		// which also hides the spicon.
		for (int season = 1; season <= 2; season++) {
			Host.run(2500);
			assertTrue(shows(overlay, icons.get(16 + season)));
			assertTrue(spicons.get(season - 1).isVisible());
			assertFalse(prefs.getBoolean("season" + season + "sp", false));
			Host.tap(view, 400, 240);
			assertTrue(prefs.getBoolean("season" + season + "sp", false));
			assertFalse(spicons.get(season - 1).isVisible());
		}
		// 0.5 s after the last tap the overlay is gone and season 3's spicon is visible. The mode
		// button answers again, moving normal to easy.
		Host.run(500);
		assertFalse(overlay.isVisible());
		assertTrue(spicons.get(2).isVisible());
		Host.tap(view, 60, 30);
		assertEquals("easy", PublicData.mode);
	}
}
