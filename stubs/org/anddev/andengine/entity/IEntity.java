// Stand-in for the engine's scene-graph node interface: the members called on IEntity values
// (by the game and by the modifiers).
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public interface IEntity extends IUpdateHandler {
	void setIgnoreUpdate(boolean pIgnoreUpdate);

	void detachChildren();

	void clearEntityModifiers();

	void clearUpdateHandlers();

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	void setScale(float pScaleX, float pScaleY);

	void setColor(float pRed, float pGreen, float pBlue);

	void setAlpha(float pAlpha);
}
