// Stand-in for the engine's SoundFactory: loads an asset under the base path into the SoundPool.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
			final String pAssetPath) throws IOException {
		final String path = sAssetBasePath + pAssetPath;
		int soundID;
		try {
			final AssetFileDescriptor fd = pContext.getAssets().openFd(path);
			soundID = pSoundManager.getSoundPool().load(fd, 1);
			fd.close();
		} catch (final IOException e) {
			// openFd fails for compressed assets; a missing one still throws here.
			pContext.getAssets().open(path).close();
			soundID = 0;
		}
		return new Sound(pSoundManager, soundID);
	}
}
