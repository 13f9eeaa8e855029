// Stand-in base for the engine's entity modifiers: start/finish bookkeeping and the listener calls.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	protected final IEntityModifierListener mModifierListener;
	private boolean mStarted;
	protected boolean mFinished;

	protected EntityModifier(IEntityModifierListener pListener) {
		mModifierListener = pListener;
	}

	/** Advances the modifier; sets mFinished when done; returns the seconds used. */
	protected abstract float onStep(float pSecondsElapsed, IEntity pItem);

	@Override
	public final float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mModifierListener != null) {
				mModifierListener.onModifierStarted(this, pItem);
			}
		}
		float used = onStep(pSecondsElapsed, pItem);
		if (mFinished && mModifierListener != null) {
			mModifierListener.onModifierFinished(this, pItem);
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mStarted = false;
		mFinished = false;
	}
}
