// Stand-in for the engine's loop modifier: repeats its modifier forever (until removed).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mModifier;

	public LoopEntityModifier(IEntityModifier pModifier) {
		super(null);
		mModifier = pModifier;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		while (true) {
			float u = mModifier.onUpdate(pSecondsElapsed - used, pItem);
			used += u;
			if (!mModifier.isFinished()) {
				break;
			}
			mModifier.reset();
			if (u <= 0 || used >= pSecondsElapsed) {
				break;
			}
		}
		return pSecondsElapsed;
	}

	@Override
	public void reset() {
		super.reset();
		mModifier.reset();
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(mModifier.deepCopy());
	}
}
