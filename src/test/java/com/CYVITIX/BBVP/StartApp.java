package com.CYVITIX.BBVP;

import android.content.Intent;
import org.anddev.andengine.entity.scene.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test; run with -Dtest=StartApp): the content server and the store
 * as on a device, then Title opened as the launcher opens it, its engine kept running for start.seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.CYVITIX.BBVP", Title.class.getName());
		Title title = Robolectric.buildActivity(Title.class, launcher).setup().get();
		long seconds = Long.getLong("start.seconds", 60);
		for (long s = 1; s <= seconds; s++) {
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end) {
				Host.run(16);
				Thread.sleep(16);
			}
			Scene scene = Host.field(title, "_scene");
			Scene hud = Host.field(title, "hud");
			System.out.println("Title at " + s + " s: scene children " + scene.getChildCount() + ", HUD children "
					+ hud.getChildCount());
		}
	}
}
