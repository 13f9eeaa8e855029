// Stand-in for the engine's Engine: runs the update loop on the main Looper, hands atlases to a
// background "GL" thread and routes touches from its RenderSurfaceView. It draws nothing.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Engine {
	private static final long TICK_MS = 16;

	private final Camera mCamera;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final LinkedList<BitmapTextureAtlas> mUploads = new LinkedList<BitmapTextureAtlas>();
	private Thread mGLThread;
	private boolean mMultiTouch;
	private volatile Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			mHandler.postDelayed(this, TICK_MS);
			final long now = SystemClock.uptimeMillis();
			final float elapsed = (now - mLastTick) / 1000f;
			mLastTick = now;
			onTick(elapsed);
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
	}

	/** Called by BaseGameActivity on resume; ticks run only while started. */
	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
		mTextureManager.reloadTextures();
	}

	public Camera getCamera() {
		return mCamera;
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(final Scene pScene) {
		mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public FontManager getFontManager() {
		return mFontManager;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public void setTouchController(final ITouchController pTouchController) {
		mMultiTouch = pTouchController instanceof MultiTouchController;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	/** Always queued: runs at the next tick, even when called from the update thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	private void onTick(final float pSecondsElapsed) {
		uploadTextures();
		for (final IUpdateHandler handler : mUpdateHandlers) {
			handler.onUpdate(pSecondsElapsed);
		}
		final Runnable[] runnables;
		synchronized (mRunnables) {
			runnables = mRunnables.toArray(new Runnable[mRunnables.size()]);
			mRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
		final HUD hud = mCamera.getHUD();
		if (hud != null) {
			hud.onUpdate(pSecondsElapsed);
		}
	}

	/** Hands newly loaded atlases to the GL thread, which decodes them as a device's renderer would. */
	private void uploadTextures() {
		final List<BitmapTextureAtlas> pending = mTextureManager.takePending();
		if (pending.isEmpty()) {
			return;
		}
		synchronized (mUploads) {
			mUploads.addAll(pending);
			if (mGLThread != null) {
				return;
			}
			mGLThread = new Thread("GLThread") {
				@Override
				public void run() {
					while (true) {
						final BitmapTextureAtlas atlas;
						synchronized (mUploads) {
							atlas = mUploads.poll();
							if (atlas == null) {
								mGLThread = null;
								return;
							}
						}
						try {
							atlas.upload();
						} catch (final Throwable t) {
							// Dies like a device's GL thread; the next pending atlas starts a new one.
							synchronized (mUploads) {
								mGLThread = null;
							}
							throw t;
						}
					}
				}
			};
			mGLThread.start();
		}
	}

	/** Called by RenderSurfaceView with its MotionEvents; dispatches them in camera coordinates. */
	public boolean onTouch(final View pView, final MotionEvent pEvent) {
		// View pixels become camera units by size alone: a 1600-pixel-wide view under the 800-wide
		// camera maps x 680 to 340. In AndEngine, Camera.convertSurfaceToSceneTouchEvent also adds
		// the camera's minimum x and y, which this stub leaves out.
		final float scaleX = pView.getWidth() > 0 ? mCamera.getWidth() / pView.getWidth() : 1;
		final float scaleY = pView.getHeight() > 0 ? mCamera.getHeight() / pView.getHeight() : 1;
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				dispatch(pEvent, pEvent.getActionIndex(), TouchEvent.ACTION_DOWN, scaleX, scaleY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				dispatch(pEvent, pEvent.getActionIndex(), TouchEvent.ACTION_UP, scaleX, scaleY);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				final int action = pEvent.getActionMasked() == MotionEvent.ACTION_MOVE ? TouchEvent.ACTION_MOVE : TouchEvent.ACTION_CANCEL;
				for (int i = 0; i < pEvent.getPointerCount(); i++) {
					dispatch(pEvent, i, action, scaleX, scaleY);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void dispatch(final MotionEvent pEvent, final int pIndex, final int pAction, final float pScaleX, final float pScaleY) {
		final int pointerID = pEvent.getPointerId(pIndex);
		if (pointerID != 0 && !mMultiTouch) {
			return; // the default controller follows a single finger
		}
		final TouchEvent event = new TouchEvent(pointerID, pEvent.getX(pIndex) * pScaleX, pEvent.getY(pIndex) * pScaleY, pAction);
		final HUD hud = mCamera.getHUD();
		if (hud != null && hud.onSceneTouchEvent(event)) {
			return;
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onSceneTouchEvent(event);
		}
	}
}
