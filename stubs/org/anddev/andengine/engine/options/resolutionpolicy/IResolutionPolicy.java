// Stand-in for the engine's resolution-policy type taken by EngineOptions.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
