// Stand-in for the engine's sized entity base (Rectangle, Sprite, Text): size, vertex buffer
// handle, scene-space bounds for collision and touch hit tests.
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObject;

public abstract class Shape extends Entity implements Scene.ITouchArea {
	private final BufferObject mVertexBuffer = new BufferObject();

	protected Shape(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/** Unscaled local width. */
	public float getWidth() {
		return mWidth;
	}

	/** Unscaled local height. */
	public float getHeight() {
		return mHeight;
	}

	public BufferObject getVertexBuffer() {
		return mVertexBuffer;
	}

	/** Overlap of the scene-space axis-aligned bounds (scale, rotation and parents included). */
	public boolean collidesWith(Shape pOther) {
		float[] a = getSceneBounds(), b = pOther.getSceneBounds();
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	@Override
	public boolean contains(float pX, float pY) {
		float[] a = getSceneBounds();
		return pX >= a[0] && pX <= a[2] && pY >= a[1] && pY <= a[3];
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		float[] p = { pX, pY };
		convertSceneToLocal(p);
		return p;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	/** {left, top, right, bottom} in scene coordinates. */
	private float[] getSceneBounds() {
		float[] r = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		float[] p = new float[2];
		for (int i = 0; i < 4; i++) {
			p[0] = (i & 1) == 0 ? 0 : mWidth;
			p[1] = (i & 2) == 0 ? 0 : mHeight;
			convertLocalToScene(p);
			r[0] = Math.min(r[0], p[0]);
			r[1] = Math.min(r[1], p[1]);
			r[2] = Math.max(r[2], p[0]);
			r[3] = Math.max(r[3], p[1]);
		}
		return r;
	}
}
