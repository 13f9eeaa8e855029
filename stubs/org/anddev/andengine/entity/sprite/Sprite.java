// Stand-in for the engine's textured sprite; size from the region unless given.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends Shape {
	private boolean mFlippedHorizontal, mFlippedVertical;
	/** The region it shows (read by tests). */
	private final TextureRegion mTextureRegion;

	public Sprite(float pX, float pY, TextureRegion pTextureRegion) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
	}

	public Sprite(float pX, float pY, float pWidth, float pHeight, TextureRegion pTextureRegion) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	public void setFlippedHorizontal(boolean pFlipped) {
		mFlippedHorizontal = pFlipped;
	}

	public void setFlippedVertical(boolean pFlipped) {
		mFlippedVertical = pFlipped;
	}
}
