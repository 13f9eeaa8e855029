package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A chart played in GamePlay, as SelectRoom opens it, with the host's video moving with the clock. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	private static final int SONG = 2;
	/** The time between two beats of a written chart (ms). */
	private static int step;
	private ActivityController<GamePlay> controller;
	private GamePlay play;
	private VideoView video;
	private View screen;

	@Before
	public void room() throws Exception {
		Host.setUp();
		// PublicData as SelectRoom leaves it when it opens GamePlay on song 2, normal mode.
		PublicData.musicname.clear();
		PublicData.musicname.addAll(Arrays.asList("mv0", "mv1", "Test song"));
		PublicData.musicID = SONG;
		PublicData.mode = "normal";
		PublicData.button = "glass";
		PublicData.autoplay = false;
		PublicData.retry();
		step = 1500;
	}

	/** Beat i of a chart plays at this video position (ms). */
	private static int at(int beat) {
		return 1000 + step * beat;
	}

	/**
	 * Writes mv2/normal.btm: beat i holds m1..m4 from notes[i] ("7" a tap in hole 7, "s2" a slide from
	 * hole 2 to 3, missing quarters empty), then the end marker; and mv.km as the video's file.
	 */
	private static File chart(String... notes) throws Exception {
		StringBuilder x = new StringBuilder("<chart><information><beat>240</beat><ttb>99</ttb>"
				+ "<start>1000</start><delay>0</delay><soundname>s</soundname></information>");
		StringBuilder slides = new StringBuilder();
		for (int i = 0; i <= notes.length; i++) {
			String[] m = i < notes.length ? notes[i].split(" ") : new String[0];
			x.append("<postion id=\"").append(i < notes.length ? at(i) : 800000).append("\">");
			for (int k = 0; k < 4; k++) {
				String n = k < m.length ? m[k] : "-1";
				boolean slide = n.startsWith("s");
				n = n.replace("s", "");
				x.append("<m" + (k + 1) + " id=\"" + (slide ? 1 : 0) + "\">" + n + "</m" + (k + 1) + ">");
				if (slide) {
					slides.append("<lianxian num=\"" + (i + 4) + "\"><l0>" + n + "</l0><l1>" + (Integer.parseInt(n) + 1)
							+ "</l1></lianxian>");
				}
			}
			x.append("</postion>");
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP/mv" + SONG);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "normal.btm"))) {
			out.write(x.append(slides).append("</chart>").toString().getBytes("UTF-8"));
		}
		File mv = new File(dir, "mv.km");
		try (FileOutputStream out = new FileOutputStream(mv)) {
			out.write(new byte[1024]);
		}
		return mv;
	}

	private void open(int videoMs) throws Exception {
		controller = Robolectric.buildActivity(GamePlay.class).setup();
		play = controller.get();
		video = (VideoView) play.findViewById(R.id.videoView);
		shadowOf(video).setDuration(videoMs);
		screen = Host.field(play, "mRenderSurfaceView");
	}

	/** Host time passes until the video reaches the position; the host's player moves a playing video with it. */
	private void playTo(int position) throws Exception {
		for (int waited = 0; video.getCurrentPosition() < position; waited += 16) {
			assertTrue("video stalled", waited < position + 1000);
			Host.run(16);
			if (video.isPlaying()) {
				video.seekTo(video.getCurrentPosition() + 16);
			}
		}
	}

	/** The video plays to its end and the host's player reports its completion. */
	private void videoEnds() throws Exception {
		playTo(video.getDuration());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	/** A tap on hole i's hit box: Rectangle(x + 16, y + 16, 110, 110) of the button at (110 * (i % 6) + 55, 110 * (i / 6) + 15). */
	private void hit(int hole) {
		Host.tap(screen, 110 * (hole % 6) + 126, 110 * (hole / 6) + 86);
	}

	private void assertOpened(Class<? extends Activity> next) {
		assertEquals(next.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		assertTrue(play.isFinishing());
	}

	@Test
	public void chartParseFillsNotesAndTiming() throws Exception {
		String xml = "<chart><information><beat>150.5</beat><ttb>1</ttb><start>2000</start><delay>120</delay>"
				+ "<soundname>melt</soundname></information>"
				+ "<postion id=\"2000\"><m1 id=\"0\">5</m1><m2 id=\"1\">99</m2><m3 id=\"0\">-1</m3><m4 id=\"2\">23</m4></postion>"
				+ "<lianxian num=\"4\"><l0>8</l0><l1>9</l1><l2>10</l2></lianxian>"
				+ "<postion id=\"799999\"><m1 id=\"0\">-1</m1><m2 id=\"0\">-1</m2><m3 id=\"0\">-1</m3><m4 id=\"0\">-1</m4></postion></chart>";
		PublicData.lianxian.clear();
		PublicData.lianxiannum.clear();
		List<ButtonContact> notes = SaxBMPService.readXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(2, notes.size());
		ButtonContact b = notes.get(0);
		assertEquals(Arrays.asList(2000, 5, 99, -1, 23, 0, 1, 0, 2), Arrays.asList(b.getdelay(), b.getmatter1(),
				b.getmatter2(), b.getmatter3(), b.getmatter4(), b.getid0(), b.getid1(), b.getid2(), b.getid3()));
		assertEquals(799999, notes.get(1).getdelay());
		assertEquals(150.5f, PublicData.beat, 0);
		assertEquals(Arrays.asList(1, 2000, 120), Arrays.asList(PublicData.ttb, PublicData.start, PublicData.delay));
		assertEquals("melt", PublicData.soundname);
		assertEquals(Arrays.asList(8, 9), PublicData.lianxian);
		assertEquals(Arrays.asList(4), PublicData.lianxiannum);
	}

	@Test
	public void touchesAreJudgedAndFinishedRoundOpensGameOver() throws Exception {
		chart("0 1", "14", "21", "s2");
		open(at(5));
		// Both notes of beat 0 (m2 a quarter beat later) touched inside the perfect tiles 42-44.
		playTo(at(0) + 1050);
		hit(0);
		assertEquals(Arrays.asList(1, 1, 50), Arrays.asList(PublicData.perfect, PublicData.combo, PublicData.score));
		hit(1);
		assertEquals(Arrays.asList(2, 2, 150), Arrays.asList(PublicData.perfect, PublicData.combo, PublicData.score));
		// Touched on the first countdown tile: bad, the combo breaks.
		playTo(at(1) + 480);
		hit(14);
		assertEquals(Arrays.asList(1, 0, 386), Arrays.asList(PublicData.bad, PublicData.combo, PublicData.hp));
		// Hole 21 left alone until its countdown ends: a miss.
		playTo(at(2) + 1750);
		assertEquals(Arrays.asList(1, 356), Arrays.asList(PublicData.miss, PublicData.hp));
		// The slide's knob dragged 110 px along its track to hole 3.
		playTo(at(3) + 300);
		Host.touch(screen, MotionEvent.ACTION_DOWN, 346, 86);
		Host.touch(screen, MotionEvent.ACTION_MOVE, 456, 86);
		Host.run(50);
		Host.touch(screen, MotionEvent.ACTION_UP, 456, 86);
		assertEquals(Arrays.asList(3, 1, 350), Arrays.asList(PublicData.perfect, PublicData.combo, PublicData.score));
		videoEnds();
		assertOpened(GameOver.class);
		assertFalse(PublicData.gameover);
		assertEquals(Arrays.asList(3, 0, 0, 1, 1, 2, 350, 359), Arrays.asList(PublicData.perfect, PublicData.great,
				PublicData.good, PublicData.bad, PublicData.miss, PublicData.maxcombo, PublicData.score, PublicData.hp));
	}

	@Test
	public void videoEndingBeforeChartEndDeletesVideoAndReturnsToRoom() throws Exception {
		File mv = chart("0", "1");
		open(at(1));
		videoEnds();
		assertOpened(SelectRoom.class);
		assertFalse(mv.exists());
	}

	@Test
	public void hpRunningOutOpensGameOverWithGameoverSet() throws Exception {
		chart("0", "7");
		PublicData.missblood = 300;
		open(at(3));
		playTo(at(0) + 1750);
		// 100 HP left: two of the 20 segments (40 HP each) show, blinking.
		List<Sprite> bar = Host.field(play, "barlist");
		Host.run(50);
		assertEquals(100, PublicData.hp);
		assertTrue(bar.get(1).isVisible());
		assertFalse(bar.get(2).isVisible());
		assertEquals("warning", bar.get(0).getUserData());
		playTo(at(1) + 1600);
		Host.run(100);
		assertEquals(0, PublicData.hp);
		assertTrue(PublicData.gameover);
		assertOpened(GameOver.class);
		// The video's end reported just after the game over opens nothing more.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(null, shadowOf(play).getNextStartedActivity());
		// Back in the room, the next round starts with its HP bar again.
		PublicData.missblood = 30;
		open(at(3));
		Host.run(100);
		assertEquals(400, PublicData.hp);
		assertTrue(((List<Sprite>) Host.field(play, "barlist")).get(9).isVisible());
	}

	@Test
	public void chartDenserThanTheGridDropsNotesWithNoFreeHole() throws Exception {
		// 30 notes whose holes the game picks, one every 16 ms: the 24 holes fill and the rest find none.
		String[] notes = new String[30];
		Arrays.fill(notes, "99");
		step = 16;
		chart(notes);
		PublicData.missblood = 0;
		open(at(30) + 3000);
		playTo(at(30) + 2500);
		assertEquals(Arrays.asList(24, 400), Arrays.asList(PublicData.miss, PublicData.hp));
	}

	@Test
	public void unreadableChartGivesDataErrorAndReturnsToRoom() throws Exception {
		chart("0");
		File normal = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP/mv" + SONG + "/normal.btm");
		try (FileOutputStream out = new FileOutputStream(normal)) {
			out.write("<chart><postion".getBytes("UTF-8"));
		}
		// GamePlay finishes in onCreate, so the system starts it no further.
		controller = Robolectric.buildActivity(GamePlay.class).create();
		play = controller.get();
		assertEquals("Data error,Please re-check and re-download the data.", ShadowToast.getTextOfLatestToast());
		assertFalse(normal.exists());
		assertOpened(SelectRoom.class);
	}

	@Test
	public void autoplayScoresEveryNotePerfectAndHidesHud() throws Exception {
		chart("0 99", "s2");
		PublicData.autoplay = true;
		open(at(3));
		Scene hud = Host.field(play, "hud");
		// "AUTO PLAY" shows on the HUD.
		Object auto = Host.field(play, "autotext");
		boolean shown = false;
		for (int i = 0; i < hud.getChildCount(); i++) {
			shown |= hud.getChild(i) == auto;
		}
		assertTrue(shown);
		playTo(at(2));
		assertEquals(Arrays.asList(3, 0, 0, 3), Arrays.asList(PublicData.perfect, PublicData.bad, PublicData.miss, PublicData.maxcombo));
		Host.tap(screen, 40, 450);
		assertFalse(hud.isVisible());
		Host.tap(screen, 40, 450);
		assertTrue(hud.isVisible());
	}

	@Test
	public void backOpensPauseMenu() throws Exception {
		chart("0");
		open(at(2));
		playTo(500);
		Scene hud = Host.field(play, "hud");
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(hud.hasChildScene());
		assertFalse(video.isPlaying());
		// continue
		Host.tap(screen, 295, 240);
		assertFalse(hud.hasChildScene());
		assertTrue(video.isPlaying());
		// The activity paused and resumed: the video waits under the menu.
		controller.pause();
		assertFalse(video.isPlaying());
		controller.resume();
		assertTrue(hud.hasChildScene());
		assertFalse(video.isPlaying());
		// exit
		Host.tap(screen, 505, 240);
		assertOpened(SelectRoom.class);
	}
}
