// Stand-in for the engine's BitmapTexture, present for its nested pixel-format enum.
package org.anddev.andengine.opengl.texture.bitmap;

import android.graphics.Bitmap;

public class BitmapTexture {
	public enum BitmapTextureFormat {
		RGBA_4444(Bitmap.Config.ARGB_4444), RGBA_8888(Bitmap.Config.ARGB_8888);

		private final Bitmap.Config mConfig;

		BitmapTextureFormat(final Bitmap.Config pConfig) {
			mConfig = pConfig;
		}

		public Bitmap.Config getBitmapConfig() {
			return mConfig;
		}
	}
}
