// Stand-in for the engine's RGB colour modifier (per-channel from/to pairs; alpha untouched).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class ColorModifier extends TimedEntityModifier {
	public ColorModifier(float pDuration, float pFromRed, float pToRed, float pFromGreen,
			float pToGreen, float pFromBlue, float pToBlue) {
		this(pDuration, pFromRed, pToRed, pFromGreen, pToGreen, pFromBlue, pToBlue, null);
	}

	public ColorModifier(float pDuration, float pFromRed, float pToRed, float pFromGreen,
			float pToGreen, float pFromBlue, float pToBlue, IEaseFunction pEase) {
		super(pDuration, new float[] { pFromRed, pFromGreen, pFromBlue },
				new float[] { pToRed, pToGreen, pToBlue }, pEase);
	}

	@Override
	protected void apply(IEntity pItem, float pPercentage) {
		pItem.setColor(value(0, pPercentage), value(1, pPercentage), value(2, pPercentage));
	}

	@Override
	public ColorModifier deepCopy() {
		return new ColorModifier(mDuration, mFrom[0], mTo[0], mFrom[1], mTo[1], mFrom[2], mTo[2], mEase);
	}
}
