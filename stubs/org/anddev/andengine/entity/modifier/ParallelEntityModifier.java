// Stand-in for the engine's parallel modifier: runs its modifiers together, done when all are.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(IEntityModifier... pModifiers) {
		super(null);
		mModifiers = pModifiers;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		boolean all = true;
		for (IEntityModifier m : mModifiers) {
			if (!m.isFinished()) {
				used = Math.max(used, m.onUpdate(pSecondsElapsed, pItem));
				all &= m.isFinished();
			}
		}
		mFinished = all;
		return all ? used : pSecondsElapsed;
	}

	@Override
	public void reset() {
		super.reset();
		for (IEntityModifier m : mModifiers) {
			m.reset();
		}
	}

	@Override
	public ParallelEntityModifier deepCopy() {
		IEntityModifier[] copies = new IEntityModifier[mModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = mModifiers[i].deepCopy();
		}
		return new ParallelEntityModifier(copies);
	}
}
