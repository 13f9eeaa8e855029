// Stand-in for the engine's scale modifier (uniform, or separate X and Y ranges).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class ScaleModifier extends TimedEntityModifier {
	public ScaleModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, pFrom, pTo);
	}

	public ScaleModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
		super(pDuration, new float[] { pFromX, pFromY }, new float[] { pToX, pToY }, null);
	}

	@Override
	protected void apply(IEntity pItem, float pPercentage) {
		pItem.setScale(value(0, pPercentage), value(1, pPercentage));
	}

	@Override
	public ScaleModifier deepCopy() {
		return new ScaleModifier(mDuration, mFrom[0], mTo[0], mFrom[1], mTo[1]);
	}
}
