// Stand-in for the engine's generic modifier interface (timed change applied to an item).
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	/** Advances by up to pSecondsElapsed; returns the seconds actually used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();

	IModifier<T> deepCopy();
}
