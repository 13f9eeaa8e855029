// Stand-in for the engine's MusicFactory; the game plays its music with MediaPlayer itself, so the
// base path is not used.
package org.anddev.andengine.audio.music;

public class MusicFactory {
	public static void setAssetBasePath(final String pAssetBasePath) {
	}
}
