// Stand-in for the engine's SoundManager: owns the SoundPool that sounds play through.
package org.anddev.andengine.audio.sound;

import android.media.SoundPool;

public class SoundManager {
	private SoundPool mSoundPool;

	synchronized SoundPool getSoundPool() {
		if (mSoundPool == null) {
			mSoundPool = new SoundPool.Builder().setMaxStreams(5).build();
		}
		return mSoundPool;
	}
}
