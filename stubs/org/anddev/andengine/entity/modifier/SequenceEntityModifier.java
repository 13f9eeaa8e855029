// Stand-in for the engine's sequence modifier: runs its modifiers one after another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mIndex;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(pListener);
		mModifiers = pModifiers;
	}

	@Override
	protected float onStep(float pSecondsElapsed, IEntity pItem) {
		float used = 0;
		// A modifier that ends mid-frame hands the rest of the frame to the next one.
		while (mIndex < mModifiers.length) {
			IEntityModifier m = mModifiers[mIndex];
			used += m.onUpdate(pSecondsElapsed - used, pItem);
			if (!m.isFinished()) {
				break;
			}
			mIndex++;
		}
		mFinished = mIndex >= mModifiers.length;
		return used;
	}

	@Override
	public void reset() {
		super.reset();
		mIndex = 0;
		for (IEntityModifier m : mModifiers) {
			m.reset();
		}
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		IEntityModifier[] copies = new IEntityModifier[mModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = mModifiers[i].deepCopy();
		}
		return new SequenceEntityModifier(mModifierListener, copies);
	}
}
