// Stand-in for the engine's FixedStepEngine; only compiled (the game never creates one), it ticks
// like Engine.
package org.anddev.andengine.engine;

import org.anddev.andengine.engine.options.EngineOptions;

public class FixedStepEngine extends Engine {
	public FixedStepEngine(final EngineOptions pEngineOptions, final int pStepsPerSecond) {
		super(pEngineOptions);
	}
}
