// Stand-in for the engine's tiled, frame-animated sprite (size = one tile).
package org.anddev.andengine.entity.sprite;

import java.util.Arrays;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends Sprite {
	public interface IAnimationListener {
		void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}

	private final int mTileCount;
	private volatile int mTileIndex;
	private volatile boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int mFirstTile;
	private int mLoopsLeft; // -1 = forever
	private float mAnimationMs;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
		mTileCount = pTiledTextureRegion.getTileCount();
	}

	/** All tiles, looping forever. */
	public void animate(long pFrameMs) {
		animate(pFrameMs, true, null);
	}

	public void animate(long pFrameMs, boolean pLoop, IAnimationListener pListener) {
		long[] durations = new long[mTileCount];
		Arrays.fill(durations, pFrameMs);
		animate(durations, 0, mTileCount - 1, pLoop ? -1 : 0, pListener);
	}

	public void animate(long[] pFrameMs, int pFirstTile, int pLastTile, boolean pLoop) {
		animate(pFrameMs, pFirstTile, pLastTile, pLoop ? -1 : 0, null);
	}

	/** pLoopCount 0 plays once, n plays n + 1 times, -1 loops forever. */
	public void animate(long[] pFrameMs, int pFirstTile, int pLastTile, int pLoopCount, IAnimationListener pListener) {
		mFrameDurations = Arrays.copyOf(pFrameMs, pLastTile - pFirstTile + 1);
		mFirstTile = pFirstTile;
		mLoopsLeft = pLoopCount;
		mAnimationListener = pListener;
		mAnimationMs = 0;
		mTileIndex = pFirstTile;
		mAnimationRunning = true;
	}

	/** Stops without calling the pending listener; the current tile stays. */
	public void stopAnimation() {
		mAnimationRunning = false;
		mAnimationListener = null;
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	public int getCurrentTileIndex() {
		return mTileIndex;
	}

	public void setCurrentTileIndex(int pTileIndex) {
		mTileIndex = pTileIndex;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mAnimationRunning) {
			long[] d = mFrameDurations;
			long total = 0;
			for (long ms : d) {
				total += ms;
			}
			mAnimationMs += pSecondsElapsed * 1000;
			while (total > 0 && mAnimationMs >= total && mLoopsLeft != 0) {
				mAnimationMs -= total;
				if (mLoopsLeft > 0) {
					mLoopsLeft--;
				}
			}
			if (mAnimationMs >= total) {
				// Finished: the last frame stays; bookkeeping is done before the listener runs,
				// so animate() called from it takes effect.
				mTileIndex = mFirstTile + d.length - 1;
				mAnimationRunning = false;
				IAnimationListener l = mAnimationListener;
				mAnimationListener = null;
				if (l != null) {
					l.onAnimationEnd(this);
				}
			} else {
				// Frame k is shown during [sum of the durations before k, + d[k]).
				int k = 0;
				float start = 0;
				while (k < d.length - 1 && mAnimationMs >= start + d[k]) {
					start += d[k++];
				}
				mTileIndex = mFirstTile + k;
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
