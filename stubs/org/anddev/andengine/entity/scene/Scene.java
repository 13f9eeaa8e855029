// Stand-in for the engine's scene: root entity with a background, touch areas (per-pointer
// binding), a scene touch listener and an optional child scene (e.g. a pause menu).
package org.anddev.andengine.entity.scene;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	/** Something that can be registered to receive touches (shapes implement it). */
	public interface ITouchArea {
		boolean contains(float pX, float pY);

		float[] convertSceneToLocalCoordinates(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private final CopyOnWriteArrayList<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private final ConcurrentHashMap<Integer, ITouchArea> mBoundAreas = new ConcurrentHashMap<Integer, ITouchArea>();
	private volatile boolean mTouchAreaBinding;
	private volatile IOnSceneTouchListener mOnSceneTouchListener;
	private volatile Scene mChildScene;
	private volatile boolean mChildModalUpdate, mChildModalTouch;
	private ColorBackground mBackground;

	public void setBackground(ColorBackground pBackground) {
		mBackground = pBackground;
	}

	public void registerTouchArea(ITouchArea pArea) {
		mTouchAreas.add(pArea);
	}

	/** Removes the area (every registration of it) and any pointer binding to it. */
	public void unregisterTouchArea(ITouchArea pArea) {
		mTouchAreas.removeAll(Collections.singleton(pArea));
		mBoundAreas.values().removeAll(Collections.singleton(pArea));
	}

	public void clearTouchAreas() {
		mTouchAreas.clear();
		mBoundAreas.clear();
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pListener) {
		mOnSceneTouchListener = pListener;
	}

	/** Areas are always asked last-registered first, so this changes nothing here. */
	public void setOnAreaTouchTraversalFrontToBack() {
	}

	/** When on, MOVE/UP of a pointer go to the area that took its DOWN. */
	public void setTouchAreaBindingEnabled(boolean pEnabled) {
		mTouchAreaBinding = pEnabled;
		if (!pEnabled) {
			mBoundAreas.clear();
		}
	}

	public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
		mChildModalUpdate = pModalUpdate;
		mChildModalTouch = pModalTouch;
		mChildScene = pChildScene;
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	/** Closes the child scene. */
	public void back() {
		mChildScene = null;
	}

	/** A child scene that is modal for updates stops this scene's own update. */
	@Override
	public void onUpdate(float pSecondsElapsed) {
		Scene child = mChildScene;
		if (child == null || !mChildModalUpdate) {
			super.onUpdate(pSecondsElapsed);
		}
		if (child != null) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Child scene first (a touch-modal one blocks the rest), then the bound area of the pointer,
	 * then the areas under the point (last registered first, visible or not) until one returns
	 * true, then the scene touch listener. Returns whether the event was handled.
	 */
	public boolean onSceneTouchEvent(TouchEvent pEvent) {
		Scene child = mChildScene;
		if (child != null) {
			if (child.onSceneTouchEvent(pEvent)) {
				return true;
			}
			if (mChildModalTouch) {
				return false;
			}
		}
		int action = pEvent.getAction();
		Integer pointer = pEvent.getPointerID();
		if (mTouchAreaBinding) {
			ITouchArea bound = action == TouchEvent.ACTION_MOVE ? mBoundAreas.get(pointer) : mBoundAreas.remove(pointer);
			if (bound != null && action != TouchEvent.ACTION_DOWN && touch(bound, pEvent)) {
				return true;
			}
		}
		Object[] areas = mTouchAreas.toArray();
		for (int i = areas.length - 1; i >= 0; i--) {
			ITouchArea area = (ITouchArea) areas[i];
			if (area.contains(pEvent.getX(), pEvent.getY()) && touch(area, pEvent)) {
				if (mTouchAreaBinding && action == TouchEvent.ACTION_DOWN && mTouchAreas.contains(area)) {
					mBoundAreas.put(pointer, area);
				}
				return true;
			}
		}
		IOnSceneTouchListener listener = mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, pEvent);
	}

	private static boolean touch(ITouchArea pArea, TouchEvent pEvent) {
		float[] local = pArea.convertSceneToLocalCoordinates(pEvent.getX(), pEvent.getY());
		return pArea.onAreaTouched(pEvent, local[0], local[1]);
	}
}
