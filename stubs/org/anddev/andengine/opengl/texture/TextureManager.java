// Stand-in for the engine's TextureManager: records atlases to load; the Engine uploads them.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	private final HashSet<BitmapTextureAtlas> mManaged = new HashSet<BitmapTextureAtlas>();
	private final ArrayList<BitmapTextureAtlas> mPending = new ArrayList<BitmapTextureAtlas>();

	public synchronized void loadTexture(final BitmapTextureAtlas pTexture) {
		if (mManaged.add(pTexture)) {
			mPending.add(pTexture);
		}
	}

	public void loadTextures(final BitmapTextureAtlas... pTextures) {
		for (final BitmapTextureAtlas texture : pTextures) {
			loadTexture(texture);
		}
	}

	/** The GL context goes with a pause: every loaded atlas is uploaded again when the engine runs on. */
	public synchronized void reloadTextures() {
		for (final BitmapTextureAtlas texture : mManaged) {
			if (!mPending.contains(texture)) {
				mPending.add(texture);
			}
		}
	}

	/** Returns and forgets the atlases loaded since the last call. */
	public synchronized List<BitmapTextureAtlas> takePending() {
		final List<BitmapTextureAtlas> pending = new ArrayList<BitmapTextureAtlas>(mPending);
		mPending.clear();
		return pending;
	}
}
