// Stand-in for the engine's scene-graph node: children and z-order, transform relative to the
// parent, colour, user data, update handlers and entity modifiers. Draws nothing.
package org.anddev.andengine.entity;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public class Entity implements IEntity {
	private static final Comparator<Entity> Z_ORDER = new Comparator<Entity>() {
		@Override
		public int compare(Entity a, Entity b) {
			return a.mZIndex < b.mZIndex ? -1 : (a.mZIndex == b.mZIndex ? 0 : 1);
		}
	};

	// Copy-on-write lists: callbacks and other threads may change them while a pass walks them.
	private final CopyOnWriteArrayList<Entity> mChildren = new CopyOnWriteArrayList<Entity>();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final CopyOnWriteArrayList<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private volatile Entity mParent;
	private volatile boolean mVisible = true;
	private volatile boolean mIgnoreUpdate;
	private int mZIndex;
	private Object mUserData;
	private float mX, mY;
	/** Local size; 0 for plain entities, set by shapes. */
	protected float mWidth, mHeight;
	// NaN centres mean "the middle of the current size".
	private float mScaleX = 1, mScaleY = 1, mScaleCenterX = Float.NaN, mScaleCenterY = Float.NaN;
	private float mRotation, mRotationCenterX = Float.NaN, mRotationCenterY = Float.NaN;
	private float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;

	public Entity() {
	}

	protected Entity(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	// ---- tree ----

	public void attachChild(IEntity pEntity) {
		Entity e = (Entity) pEntity;
		Entity old = e.mParent;
		if (old != null) {
			old.detachChild(e);
		}
		e.mParent = this;
		mChildren.add(e);
	}

	public boolean detachChild(IEntity pEntity) {
		Entity e = (Entity) pEntity;
		if (!mChildren.remove(e)) {
			return false;
		}
		if (e.mParent == this) {
			e.mParent = null;
		}
		return true;
	}

	@Override
	public void detachChildren() {
		for (Entity e : mChildren) {
			detachChild(e);
		}
	}

	public void detachSelf() {
		Entity p = mParent;
		if (p != null) {
			p.detachChild(this);
		}
	}

	public IEntity getChild(int pIndex) {
		return mChildren.get(pIndex);
	}

	public int getChildCount() {
		return mChildren.size();
	}

	/** Stable sort of the children by z-index. */
	public void sortChildren() {
		mChildren.sort(Z_ORDER);
	}

	public void setZIndex(int pZIndex) {
		mZIndex = pZIndex;
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setUserData(Object pUserData) {
		mUserData = pUserData;
	}

	public Object getUserData() {
		return mUserData;
	}

	// ---- updating ----

	@Override
	public void setIgnoreUpdate(boolean pIgnoreUpdate) {
		mIgnoreUpdate = pIgnoreUpdate;
	}

	public void registerUpdateHandler(IUpdateHandler pHandler) {
		mUpdateHandlers.add(pHandler);
	}

	public void unregisterUpdateHandler(IUpdateHandler pHandler) {
		mUpdateHandlers.remove(pHandler);
	}

	@Override
	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	public void registerEntityModifier(IEntityModifier pModifier) {
		mEntityModifiers.add(pModifier);
	}

	public void unregisterEntityModifier(IEntityModifier pModifier) {
		mEntityModifiers.remove(pModifier);
	}

	@Override
	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	/** Updates handlers, modifiers and children, unless updates are ignored (visibility does not matter). */
	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		// Items removed by an earlier callback of this pass are skipped.
		for (IUpdateHandler h : mUpdateHandlers) {
			if (mUpdateHandlers.contains(h)) {
				h.onUpdate(pSecondsElapsed);
			}
		}
		for (IEntityModifier m : mEntityModifiers) {
			if (mEntityModifiers.contains(m)) {
				m.onUpdate(pSecondsElapsed, this);
				if (m.isFinished()) {
					mEntityModifiers.remove(m);
				}
			}
		}
		for (Entity c : mChildren) {
			if (c.mParent == this) {
				c.onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
	}

	// ---- transform and colour ----

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	@Override
	public void setPosition(float pX, float pY) {
		mX = pX;
		mY = pY;
	}

	public void setScale(float pScale) {
		setScale(pScale, pScale);
	}

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleX(float pScaleX) {
		mScaleX = pScaleX;
	}

	public void setScaleCenter(float pX, float pY) {
		mScaleCenterX = pX;
		mScaleCenterY = pY;
	}

	public void setScaleCenterX(float pX) {
		mScaleCenterX = pX;
	}

	/** Degrees, clockwise on screen (y points down). */
	public void setRotation(float pRotation) {
		mRotation = pRotation;
	}

	public void setRotationCenter(float pX, float pY) {
		mRotationCenterX = pX;
		mRotationCenterY = pY;
	}

	/** Keeps alpha. */
	@Override
	public void setColor(float pRed, float pGreen, float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	@Override
	public void setAlpha(float pAlpha) {
		mAlpha = pAlpha;
	}

	/** Maps a local point (in place) to the coordinates of the tree's root (the scene). */
	protected void convertLocalToScene(float[] pPoint) {
		for (Entity e = this; e != null; e = e.mParent) {
			e.transform(pPoint, false);
		}
	}

	/** Maps a root (scene) point (in place) to local coordinates. */
	protected void convertSceneToLocal(float[] pPoint) {
		Entity p = mParent;
		if (p != null) {
			p.convertSceneToLocal(pPoint);
		}
		transform(pPoint, true);
	}

	/** Local to parent: scale about the scale centre, rotate about the rotation centre, translate; or the inverse. */
	private void transform(float[] pPoint, boolean pInverse) {
		float scx = Float.isNaN(mScaleCenterX) ? mWidth / 2 : mScaleCenterX;
		float scy = Float.isNaN(mScaleCenterY) ? mHeight / 2 : mScaleCenterY;
		float rcx = Float.isNaN(mRotationCenterX) ? mWidth / 2 : mRotationCenterX;
		float rcy = Float.isNaN(mRotationCenterY) ? mHeight / 2 : mRotationCenterY;
		double a = Math.toRadians(pInverse ? -mRotation : mRotation);
		float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
		float x = pPoint[0], y = pPoint[1];
		if (!pInverse) {
			x = scx + (x - scx) * mScaleX;
			y = scy + (y - scy) * mScaleY;
		} else {
			x -= mX;
			y -= mY;
		}
		float dx = x - rcx, dy = y - rcy;
		x = rcx + dx * cos - dy * sin;
		y = rcy + dx * sin + dy * cos;
		if (!pInverse) {
			x += mX;
			y += mY;
		} else {
			x = mScaleX == 0 ? scx : scx + (x - scx) / mScaleX;
			y = mScaleY == 0 ? scy : scy + (y - scy) / mScaleY;
		}
		pPoint[0] = x;
		pPoint[1] = y;
	}
}
