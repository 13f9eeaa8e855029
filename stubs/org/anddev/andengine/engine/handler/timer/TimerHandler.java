// Stand-in for the engine's timer: fires its callback after a period of host updates,
// once, or once per elapsed period when repeating (catching up within long frames).
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mSeconds;
	private final boolean mRepeat;
	private final ITimerCallback mCallback;
	private float mElapsed;
	private boolean mFired;

	public TimerHandler(float pSeconds, ITimerCallback pCallback) {
		this(pSeconds, false, pCallback);
	}

	public TimerHandler(float pSeconds, boolean pRepeat, ITimerCallback pCallback) {
		mSeconds = pSeconds;
		mRepeat = pRepeat;
		mCallback = pCallback;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mFired) {
			return;
		}
		mElapsed += pSecondsElapsed;
		if (!mRepeat) {
			if (mElapsed >= mSeconds) {
				mFired = true;
				mCallback.onTimePassed(this);
			}
			return;
		}
		// reset() from inside the callback zeroes mElapsed and so ends the catch-up loop.
		while (mSeconds > 0 && mElapsed >= mSeconds) {
			mElapsed -= mSeconds;
			mCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		mElapsed = 0;
		mFired = false;
	}
}
