// Stand-in base for the engine's from/to modifiers: eases values over a duration (linear by
// default) and applies them, starting with the "from" values.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class TimedEntityModifier extends EntityModifier {
	protected final float mDuration;
	protected final float[] mFrom;
	protected final float[] mTo;
	protected final IEaseFunction mEase;
	private float mElapsed;

	protected TimedEntityModifier(float pDuration, float[] pFrom, float[] pTo, IEaseFunction pEase) {
		super(null);
		mDuration = pDuration;
		mFrom = pFrom;
		mTo = pTo;
		mEase = pEase;
	}

	/** Sets the entity's values from value(i, pPercentage). */
	protected abstract void apply(IEntity pItem, float pPercentage);

	protected float value(int pIndex, float pPercentage) {
		return mFrom[pIndex] + (mTo[pIndex] - mFrom[pIndex]) * pPercentage;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = pSecondsElapsed;
		if (pSecondsElapsed >= mDuration - mElapsed) {
			used = Math.max(0, mDuration - mElapsed);
			mElapsed = mDuration;
			mFinished = true;
		} else {
			mElapsed += pSecondsElapsed;
		}
		float p;
		if (mFinished) {
			p = 1;
		} else if (mEase != null) {
			p = mEase.getPercentage(mElapsed, mDuration);
		} else {
			p = mElapsed / mDuration;
		}
		apply(pItem, p);
		return used;
	}

	@Override
	public void reset() {
		super.reset();
		mElapsed = 0;
	}
}
