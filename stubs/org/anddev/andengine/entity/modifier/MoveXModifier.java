// Stand-in for the engine's horizontal move modifier.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends TimedEntityModifier {
	public MoveXModifier(float pDuration, float pFromX, float pToX) {
		this(pDuration, pFromX, pToX, null);
	}

	public MoveXModifier(float pDuration, float pFromX, float pToX, IEaseFunction pEase) {
		super(pDuration, new float[] { pFromX }, new float[] { pToX }, pEase);
	}

	@Override
	protected void apply(IEntity pItem, float pPercentage) {
		pItem.setPosition(value(0, pPercentage), pItem.getY());
	}

	@Override
	public MoveXModifier deepCopy() {
		return new MoveXModifier(mDuration, mFrom[0], mTo[0], mEase);
	}
}
