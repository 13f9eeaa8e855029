// Stand-in for the engine's vertical move modifier.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class MoveYModifier extends TimedEntityModifier {
	public MoveYModifier(float pDuration, float pFromY, float pToY) {
		super(pDuration, new float[] { pFromY }, new float[] { pToY }, null);
	}

	@Override
	protected void apply(IEntity pItem, float pPercentage) {
		pItem.setPosition(pItem.getX(), value(0, pPercentage));
	}

	@Override
	public MoveYModifier deepCopy() {
		return new MoveYModifier(mDuration, mFrom[0], mTo[0]);
	}
}
