// Stand-in for the engine's RatioResolutionPolicy; touches are scaled from the view size to the
// camera size by Engine, so the ratio is only recorded.
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
