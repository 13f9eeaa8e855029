/*
 * Tests SelectRoom end to end over a real catalogue download. Before each test, Host.setUp and
 * Host.downloadCatalogue give the intent Title would start, and room() builds the room from it and
 * runs 5.5 s of looper time. Checks read the room's private fields through Host.field, compare
 * them with the PublicData lists the download filled, and follow the activities the room starts
 * with getNextStartedActivity. The last test swaps a file the content server serves and restores
 * it in a finally block, because the server is shared by the whole JVM.
 */
package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectRoomTest {
	private Intent open;

	@Before
	public void catalogue() throws Exception {
		Host.setUp();
		// Title's intent for SelectRoom. Every test opens its first room from it.
		open = Host.downloadCatalogue();
	}

	/** Opens the room on the song and lets its 5 s start-up pass. */
	private SelectRoom room(Intent intent) throws Exception {
		SelectRoom room = Robolectric.buildActivity(SelectRoom.class, intent).setup().get();
		// 5500 ms lets the room's 5 s start-up finish before a test taps anything.
		Host.run(5500);
		return room;
	}

	private static boolean shown(SelectRoom room, String entity) throws Exception {
		return Host.<Entity>field(room, entity).isVisible();
	}

	/**
	 * A text shape is exactly as wide as its font's width for the string, so matching the widths
	 * checks which text is shown.
	 */
	private static float width(SelectRoom room, String font, String text) throws Exception {
		return Host.<Font>field(room, font).getStringWidth(text);
	}

	private static Intent started(SelectRoom room) {
		return shadowOf(room).getNextStartedActivity();
	}

	@Test
	public void roomShowsSongAndBrowses() throws Exception {
		// A stored best score of 987654 under this key must show as the hard score, while easy,
		// which has no stored score, shows 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("BBVP", Context.MODE_PRIVATE).edit().putInt("season0chapter-1music0hardscore", 987654).commit();
		PublicData.mode = "hard";
		PublicData.autoplay = false;
		SelectRoom room = room(open);
		TextView info = room.findViewById(R.id.textView);
		assertEquals(PublicData.musicinformation.get(0), info.getText().toString());
		assertEquals(1f, info.getAlpha(), 0);
		assertEquals(width(room, "namefont", PublicData.musicname.get(0)), Host.<Shape>field(room, "name").getWidth(), 0.01);
		assertEquals(width(room, "mscoreFont", "987654"), Host.<Shape>field(room, "hardscore").getWidth(), 0.01);
		assertEquals(width(room, "mscoreFont", "0"), Host.<Shape>field(room, "easyscore").getWidth(), 0.01);

		// the mode button: hard -> normal -> easy -> hard; stars follow the mode's level and colour
		for (String mode : new String[] { "normal", "easy", "hard" }) {
			// Only the current mode's button is visible, so the test taps the one named after
			// PublicData.mode.
			Host.tap(room, PublicData.mode + "button");
			assertEquals(mode, PublicData.mode);
			assertTrue(shown(room, mode + "button"));
			// The leaderboard button is hidden only in easy mode.
			assertEquals(!mode.equals("easy"), shown(room, "randombutton"));
			// Stars shown equal the song's level for the mode: a level of 3 leaves stars 0 to 2
			// visible and hides the rest.
			int level = mode.equals("easy") ? PublicData.easy.get(0) : mode.equals("normal") ? PublicData.normal.get(0) : PublicData.hard.get(0);
			java.util.List<Entity> stars = Host.field(room, "star");
			for (int i = 0; i < stars.size(); i++) {
				assertEquals(i < level, stars.get(i).isVisible());
			}
			float red = Host.field(stars.get(0), "mRed");
			// The star colour's red channel is 1 in hard mode and 0 in the others.
			assertEquals(mode.equals("hard") ? 1f : 0f, red, 0);
		}

		// the skin picker: gold is stored and its small icon shown
		Host.tap(room, "button_skin");
		assertTrue(shown(room, "skinentity"));
		// Skin slot 4 stores "gold" and swaps the small icon from little0 to little4.
		Host.tap(room, "buttonskinR4");
		assertEquals("gold", room.getSharedPreferences("BBVP", Context.MODE_PRIVATE).getString("buttonskin", ""));
		assertFalse(shown(room, "skinentity"));
		assertTrue(shown(room, "little4"));
		assertFalse(shown(room, "little0"));

		// autoplay toggles with its check mark
		Host.tap(room, "autobutton");
		assertTrue(PublicData.autoplay);
		assertTrue(shown(room, "confrom"));
		Host.tap(room, "autobutton");
		assertFalse(PublicData.autoplay);

		// the right arrow reopens the room on song 1
		Host.tap(room, "rightarrow");
		// The arrow sets the song and finishes the room. The next room opens from the intent it
		// started.
		assertEquals(1, PublicData.musicID);
		assertTrue(room.isFinishing());
		Intent next = started(room);
		assertEquals(SelectRoom.class.getName(), next.getComponent().getClassName());
		SelectRoom second = room(next);
		assertEquals(PublicData.musicinformation.get(1), ((TextView) second.findViewById(R.id.textView)).getText().toString());

		// a drag of the icon strip two icons (220 px) to the left drops song 3 on the marker
		android.view.View view = Host.field(second, "mRenderSurfaceView");
		// Host.touch scales camera coordinates to the view. Dragging from x 500 to x 280 moves the
		// strip 220 px, so at 110 px per icon the room moves from song 1 to song 3.
		Host.touch(view, android.view.MotionEvent.ACTION_DOWN, 500, 440);
		Host.touch(view, android.view.MotionEvent.ACTION_MOVE, 400, 440);
		Host.touch(view, android.view.MotionEvent.ACTION_MOVE, 280, 440);
		Host.touch(view, android.view.MotionEvent.ACTION_UP, 280, 440);
		assertEquals(3, PublicData.musicID);
		SelectRoom third = room(started(second));
		assertEquals(PublicData.musicinformation.get(3), ((TextView) third.findViewById(R.id.textView)).getText().toString());

		// back leaves for the title
		third.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Title.class.getName(), started(third).getComponent().getClassName());
	}

	@Test
	public void startDownloadsChartsAndVideoThenPlays() throws Exception {
		// The check mark appears at once on the tap. The downloads then get up to 60 s of real
		// time before GamePlay must start.
		SelectRoom room = room(open);
		Host.tap(room, "startbutton");
		assertTrue(shown(room, "check"));
		Host.until("GamePlay to open", () -> {
			Intent next = shadowOf(room).peekNextStartedActivity();
			return next != null && GamePlay.class.getName().equals(next.getComponent().getClassName());
		}, 60000);
		File mv = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP/mv0");
		// PublicData holds the sums in upper case, so each file's MD5 is upper-cased before
		// comparing.
		assertEquals(PublicData.easy_xml_md5.get(0), MD5Util.getFileMD5String(new File(mv, "easy.btm")).toUpperCase());
		assertEquals(PublicData.normal_xml_md5.get(0), MD5Util.getFileMD5String(new File(mv, "normal.btm")).toUpperCase());
		assertEquals(PublicData.hard_xml_md5.get(0), MD5Util.getFileMD5String(new File(mv, "hard.btm")).toUpperCase());
		assertEquals(PublicData.mv_md5.get(0), MD5Util.getFileMD5String(new File(mv, "mv.km")).toUpperCase());
		assertTrue(room.isFinishing());
	}

	@Test
	public void wrongChartOnEveryHostFailsAndGivesRoomBack() throws Exception {
		// mv0's easy chart is swapped for mv1's, so its checksum no longer matches. The kept copy
		// goes back in the finally block for later tests on the same server.
		File chart = new File(Host.served(), "mv0/easy.btm"), kept = new File(Host.served(), "easy.btm.kept");
		Files.move(chart.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			Files.copy(new File(Host.served(), "mv1/easy.btm").toPath(), chart.toPath());
			// Starting from normal, the later tap proves the mode button works again: normal moves
			// to easy.
			PublicData.mode = "normal";
			SelectRoom room = room(open);
			Host.tap(room, "startbutton");
			// Waits until a toast containing "(8001)" appears.
			Host.until("the failure toast", () -> ShadowToast.getTextOfLatestToast() != null
					&& ShadowToast.getTextOfLatestToast().contains("(8001)"), 30000);
			// After the failure the check mark is gone, the info text is fully opaque again, the
			// room answers taps, and no activity has been started.
			assertFalse(shown(room, "check"));
			assertEquals(1f, ((TextView) room.findViewById(R.id.textView)).getAlpha(), 0);
			Host.tap(room, "normalbutton");
			assertEquals("easy", PublicData.mode);
			assertEquals(null, shadowOf(room).getNextStartedActivity());
		} finally {
			Files.move(kept.toPath(), chart.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
