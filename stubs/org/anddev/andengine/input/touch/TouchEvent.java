// Stand-in for the engine's touch event (scene coordinates, one pointer).
package org.anddev.andengine.input.touch;

public class TouchEvent {
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_CANCEL = 3;

	/**
	 * Unlike the engine's pooled event, these values cannot be set again, and no MotionEvent is
	 * kept.
	 */
	private final int mPointerID;
	private final float mX;
	private final float mY;
	private final int mAction;

	public TouchEvent(int pPointerID, float pX, float pY, int pAction) {
		mPointerID = pPointerID;
		mX = pX;
		mY = pY;
		mAction = pAction;
	}

	public int getPointerID() {
		return mPointerID;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public int getAction() {
		return mAction;
	}
}
