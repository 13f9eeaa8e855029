// Stand-in for the engine's HUD: a scene shown (and offered touches) over the main scene; no background.
package org.anddev.andengine.engine.camera.hud;

import org.anddev.andengine.entity.scene.Scene;

public class HUD extends Scene {
}
