/*
 * Checks how uncaught exceptions are routed once SelectRoom is open. An exception thrown on an
 * unrelated thread must reach the default handler that was in place before the room opened, and
 * must not start any activity. A texture failure, caused by damaging a downloaded image while the
 * room is paused, must show the data-error toast, open Title and finish the room, without reaching
 * that earlier handler. The test installs a recording default handler before each run and puts the
 * runner's own handler back afterwards.
 */
package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	/**
	 * Read when the test object is built, which is before host() swaps in the recorder, so
	 * restore() puts back the runner's handler.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
	/** What reaches the handler that was in place before the room opened. */
	private final List<Throwable> previous = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void host() throws Exception {
		Host.setUp();
		// Installed before the room is built, so this recorder is the earlier handler that the
		// room sees.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
	}

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void atlasErrorLeavesForTitleOthersGoToThePreviousHandler() throws Exception {
		ActivityController<SelectRoom> controller = Robolectric.buildActivity(SelectRoom.class, Host.downloadCatalogue()).setup();
		SelectRoom room = controller.get();
		Host.run(5500);

		IllegalStateException unrelated = new IllegalStateException("unrelated");
		Thread thread = new Thread(() -> {
			throw unrelated;
		});
		thread.start();
		thread.join();
		// Exactly one entry, the unrelated exception itself: it was passed on rather than handled
		// as a data error.
		assertEquals(Collections.singletonList(unrelated), previous);
		assertNull(shadowOf(room).peekNextStartedActivity());

		// the player leaves the room, a downloaded image gets damaged, and back in the room the GL
		// thread uploads the room's textures again
		controller.pause();
		// Three bytes replace the image, so it can no longer be loaded when the textures are
		// uploaded again on resume.
		Files.write(new File(Environment.getExternalStorageDirectory(), "KGS/BBVP/mv3/background.kg").toPath(), new byte[] { 1, 2, 3 });
		controller.resume();
		String toast = "Data error,Please re-check and re-download the data.";
		Host.until("the toast and Title", () -> toast.equals(ShadowToast.getTextOfLatestToast())
				&& shadowOf(room).peekNextStartedActivity() != null, 10000);
		assertEquals(Title.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		assertTrue(room.isFinishing());
		// Still one entry: the texture failure ended in the toast and Title rather than in the
		// earlier handler.
		assertEquals(1, previous.size());
	}
}
