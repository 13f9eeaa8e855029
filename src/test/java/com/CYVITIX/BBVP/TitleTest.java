/*
 * Robolectric tests that open Title through the launcher intent after Host.setUp, read its private
 * fields through Host.field and move time with Host.run, or poll a labelled condition with a limit
 * through Host.until. They check the title screen (music, the 800x480 camera, the start button on
 * the HUD, the pulsing title, the flying cubes and the sliding character). They check that the
 * start button downloads the catalogue into external storage and opens SelectRoom, and that a
 * second start rewrites nothing. They also check the error toast when no version file is served,
 * and that back first cancels a download and then finishes the activity.
 */
package com.CYVITIX.BBVP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName("com.CYVITIX.BBVP", Title.class.getName());
	/**
	 * Only these three files of each song are compared byte for byte with the served copies; the
	 * charts and mv.km are not checked.
	 */
	private static final String[] FILES = { "icon.kg", "background.kg", "sample.ks" };

	@Before
	public void host() throws Exception {
		Host.setUp();
	}

	@Test
	public void opensTitleSceneWithMusicTitleCharacterCubesAndStart() throws Exception {
		Title title = Robolectric.buildActivity(Title.class, LAUNCHER).setup().get();
		MediaPlayer music = Host.field(title, "mMP");
		assertTrue(music.isPlaying());
		assertEquals(R.raw.melt, shadowOf(music).getSourceResId());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, title.getPackageManager().getActivityInfo(title.getComponentName(), 0).screenOrientation);
		Camera camera = Host.field(title, "mBoundChaseCamera");
		assertEquals("800.0x480.0", camera.getWidth() + "x" + camera.getHeight());
		HUD hud = camera.getHUD();
		// The title name is taken as the last Sprite on the HUD other than the button.
		Sprite button = Host.field(title, "button"), name = null;
		boolean buttonOnHud = false;
		for (int i = 0; i < hud.getChildCount(); i++) {
			IEntity e = hud.getChild(i);
			buttonOnHud |= e == button;
			if (e instanceof Sprite && e != button) name = (Sprite) e;
		}
		assertTrue(buttonOnHud);
		assertTrue(((List<?>) Host.field(hud, "mTouchAreas")).contains(button));
		Scene scene = Host.field(title, "_scene");
		Entity character = Host.field(title, "miku");
		// The child count is taken before any time runs, so a rise of more than 10 afterwards
		// shows that the cubes were added to the scene.
		int still = scene.getChildCount();
		Host.run(950);
		// After 950 ms the title's red channel still holds 0.3; after 150 ms more (1.1 s in all)
		// it must pass 0.5.
		assertEquals(0.3f, (float) Host.field(name, "mRed"), 0.001f);
		Host.run(150);
		assertTrue("title pulses after 1 s", (float) Host.field(name, "mRed") > 0.5f);
		assertTrue("cubes fly", scene.getChildCount() > still + 10);
		// Time so far is 950 + 150 + 10700 = 11800 ms, and the character still sits at y 480, the
		// bottom edge of the 480-high camera; after 12600 ms it must be at 0.
		Host.run(10700);
		assertEquals(480, character.getY(), 0.1f);
		Host.run(800);
		assertEquals("character slid in after 12 s", 0, character.getY(), 0.1f);
	}

	@Test
	public void startDownloadsCatalogueAndOpensRoomThenSkipsFilesInPlace() throws Exception {
		ActivityController<Title> first = Robolectric.buildActivity(Title.class, LAUNCHER).setup();
		Title title = first.get();
		Sprite button = Host.field(title, "button"), bar = Host.field(title, "downloadbar");
		Host.run(1500);
		touch(title, MotionEvent.ACTION_DOWN);
		// The point 680,425 is where every test presses the start button; the press alone must
		// shrink it to 0.9.
		assertEquals(0.9f, (float) Host.field(button, "mScaleX"), 0.001f);
		touch(title, MotionEvent.ACTION_UP);
		assertTrue("download screen", ((Entity) Host.field(title, "entity")).isVisible());
		Host.until("progress", () -> bar.isVisible() && num(bar, "mScaleX") > 0, 30000);
		untilRoom(title);
		// The first activity is destroyed before the descriptor check, so only files that its
		// download threads left open would show.
		first.pause().stop().destroy();

		File root = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP");
		// every file written is closed again
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// /proc/self/fd lists this process's open descriptors; any that resolves under the
			// storage root is a file left open.
			assertFalse(fd.getCanonicalPath().startsWith(root.getCanonicalPath()));
		}
		// detail.json plus 16 songs times 3 files gives 49 files to compare.
		List<File> local = new ArrayList<>(Arrays.asList(new File(root, "detail.json")));
		for (int n = 0; n < 16; n++) {
			for (String f : FILES) local.add(new File(root, "mv" + n + "/" + f));
		}
		for (File f : local) {
			// The path keeps its leading separator, so it resolves the same file under
			// Host.served().
			String path = f.getPath().substring(root.getPath().length());
			assertArrayEquals(path, Files.readAllBytes(new File(Host.served(), path).toPath()), Files.readAllBytes(f.toPath()));
		}
		SharedPreferences prefs = title.getSharedPreferences("BBVP", 0);
		assertEquals(16, prefs.getInt("version", 0));
		assertEquals("http://files.example/", prefs.getString("host0", ""));
		// Song 10 (index 9) lies in season 9 / 8 = 1, with easy 1 + 9 % 3 = 1, normal 4 + 9 % 3 =
		// 4 and hard 7 + 9 % 2 = 8.
		assertEquals(Arrays.asList("0", "1"), PublicData.BBVPseason);
		assertEquals(16, PublicData.musicname.size());
		assertEquals("Sample Song 10", PublicData.musicname.get(9));
		assertEquals(Integer.valueOf(1), PublicData.belong.get(9));
		assertEquals(Arrays.asList(1, 4, 8), Arrays.asList(PublicData.easy.get(9), PublicData.normal.get(9), PublicData.hard.get(9)));

		// a second start with every file in place and matching fetches none of them again
		for (File f : local) f.setLastModified(1000000L);
		// The modification times were just set to 1000000 ms, so any file fetched again would show
		// a new time.
		Title again = Robolectric.buildActivity(Title.class, LAUNCHER).setup().get();
		Host.run(1500);
		touch(again, MotionEvent.ACTION_DOWN);
		touch(again, MotionEvent.ACTION_UP);
		untilRoom(again);
		for (File f : local) assertEquals(f.getPath(), 1000000L, f.lastModified());
	}

	@Test
	public void serverDownEndsInToastAndStartWorksAgain() throws Exception {
		File[] versions = { new File(Host.served(), "versiontest.json"), new File(Host.served(), "versionbackup.json") };
		// Both version files are renamed so that each version request fails; the finally block
		// puts them back even if an assertion fails, because later tests need them.
		for (File f : versions) assertTrue(f.renameTo(new File(f.getPath() + ".off")));
		try {
			Title title = Robolectric.buildActivity(Title.class, LAUNCHER).setup().get();
			Entity screen = Host.field(title, "entity");
			Host.run(1500);
			int toasts = ShadowToast.shownToastCount();
			// A second tap shows that start works again after the first failure; each tap must add
			// exactly one toast.
			for (int tap = 1; tap <= 2; tap++) {
				Host.tap(view(title), 680, 425);
				assertTrue("download screen", screen.isVisible());
				int shown = toasts + tap;
				Host.until("the error toast", () -> ShadowToast.shownToastCount() == shown, 60000);
				assertEquals("Check data is failed, Please try again later!(8000)", ShadowToast.getTextOfLatestToast());
				assertFalse(screen.isVisible());
			}
		} finally {
			for (File f : versions) new File(f.getPath() + ".off").renameTo(f);
		}
	}

	@Test
	public void backCancelsTheDownloadThenLeaves() throws Exception {
		Title title = Robolectric.buildActivity(Title.class, LAUNCHER).setup().get();
		Sprite bar = Host.field(title, "downloadbar");
		Host.run(1500);
		Host.tap(view(title), 680, 425);
		Host.until("progress", () -> bar.isVisible() && num(bar, "mScaleX") > 0, 30000);
		back(title);
		assertFalse(((Entity) Host.field(title, "entity")).isVisible());
		// This waits until no live thread's class is nested in Title, so no download thread can
		// still write files when the checks below run.
		Host.until("the download threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == Title.class), 30000);
		Host.run(100);
		assertTrue(shadowOf(title).peekNextStartedActivity() == null);
		File root = new File(Environment.getExternalStorageDirectory(), "KGS/BBVP");
		// The first song's icon exists but the last song's sample does not, so the download
		// stopped partway.
		assertTrue(new File(root, "mv0/icon.kg").exists() && !new File(root, "mv15/sample.ks").exists());
		assertFalse(title.isFinishing());

		// With no download running, a second back must finish the activity and kill the process.
		back(title);
		assertTrue(title.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private static void touch(Title title, int action) throws Exception {
		Host.touch(view(title), action, 680, 425);
	}

	private static View view(Title title) throws Exception {
		return Host.field(title, "mRenderSurfaceView");
	}

	private static void back(Title title) {
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * peekNextStartedActivity reads the next started intent without taking it off the queue, so
	 * each poll sees the same intent.
	 */
	private static void untilRoom(Title title) throws InterruptedException {
		Host.until("Title to open SelectRoom", () -> {
			Intent next = shadowOf(title).peekNextStartedActivity();
			return next != null && SelectRoom.class.getName().equals(next.getComponent().getClassName());
		}, 60000);
	}

	/**
	 * Host.field throws a checked ReflectiveOperationException, which the lambdas given to
	 * Host.until cannot throw, so the error is rethrown as an AssertionError.
	 */
	private static float num(Object owner, String field) {
		try {
			return Host.field(owner, field);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
