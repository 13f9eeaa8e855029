package com.CYVITIX.BBVP;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import contentserver.ContentServer;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part of a run, as a device and its launcher give it: storage, media, the store, the server. */
final class Host {
	static final Intent BILLING_BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
			.setPackage("com.android.vending");

	/** Mounts external storage, lets media play, registers the store (unpaid) and starts the content server once a JVM. */
	static void setUp() throws Exception {
		setUp(new UnpaidBillingService());
	}

	static void setUp(IInAppBillingService.Stub store) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BILLING_BIND,
				new ComponentName("com.android.vending", store.getClass().getName()), store);
		if (System.getProperty("bbvp.content") == null) {
			System.setProperty("java.awt.headless", "true");
			System.setProperty("bbvp.content", ContentServer.start(80, new File("target/content")).root().getPath());
		}
	}

	/** The folder the content server serves from. */
	static File served() {
		return new File(System.getProperty("bbvp.content"));
	}

	/** Runs the main looper (and so the engine) for the given host time, letting background threads work too. */
	static void run(long millis) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Math.min(16, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the main looper until the condition holds, giving background threads real time; fails after the limit. */
	static void until(String what, java.util.function.BooleanSupplier condition, long realMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + realMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * The catalogue download as a user runs it: Title opens, its start button is tapped, and the run goes on
	 * until Title starts SelectRoom. Returns that intent, for the room to be opened with.
	 */
	static Intent downloadCatalogue() throws Exception {
		Title title = Robolectric.buildActivity(Title.class).setup().get();
		run(1500);
		tap(field(title, "mRenderSurfaceView"), 680, 425);
		until("Title to open SelectRoom", () -> {
			Intent next = shadowOf(title).peekNextStartedActivity();
			return next != null && SelectRoom.class.getName().equals(next.getComponent().getClassName());
		}, 60000);
		return shadowOf(title).getNextStartedActivity();
	}

	/** A finger's tap at camera coordinates (800x480) on the engine's render view, as the screen reports it. */
	static void tap(android.view.View view, float x, float y) {
		touch(view, android.view.MotionEvent.ACTION_DOWN, x, y);
		touch(view, android.view.MotionEvent.ACTION_UP, x, y);
	}

	/** A tap on the middle of one of the activity's shapes (a field of it). */
	static void tap(Object activity, String shape) throws Exception {
		org.anddev.andengine.entity.shape.Shape s = field(activity, shape);
		tap(field(activity, "mRenderSurfaceView"), s.getX() + s.getWidth() / 2, s.getY() + s.getHeight() / 2);
	}

	static void touch(android.view.View view, int action, float x, float y) {
		float sx = view.getWidth() > 0 ? view.getWidth() / 800f : 1, sy = view.getHeight() > 0 ? view.getHeight() / 480f : 1;
		long now = SystemClock.uptimeMillis();
		android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Reads a field of the app's object as the screen holds it (the app's fields are private). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private Host() {
	}
}
