// Stand-in for the engine's alpha fade modifier.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends TimedEntityModifier {
	public AlphaModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, null);
	}

	public AlphaModifier(float pDuration, float pFrom, float pTo, IEaseFunction pEase) {
		super(pDuration, new float[] { pFrom }, new float[] { pTo }, pEase);
	}

	@Override
	protected void apply(IEntity pItem, float pPercentage) {
		pItem.setAlpha(value(0, pPercentage));
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(mDuration, mFrom[0], mTo[0], mEase);
	}
}
