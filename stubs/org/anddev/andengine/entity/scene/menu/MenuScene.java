// Stand-in for the engine's menu scene; used only as a plain child scene (no menu items).
package org.anddev.andengine.entity.scene.menu;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	public MenuScene(Camera pCamera) {
	}
}
