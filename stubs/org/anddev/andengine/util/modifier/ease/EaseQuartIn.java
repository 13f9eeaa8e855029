// Stand-in for the engine's quartic ease-in.
package org.anddev.andengine.util.modifier.ease;

public class EaseQuartIn implements IEaseFunction {
	private static final EaseQuartIn INSTANCE = new EaseQuartIn();

	public static EaseQuartIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float t = pSecondsElapsed / pDuration;
		return t * t * t * t;
	}
}
