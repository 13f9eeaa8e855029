// Stand-in for the engine's file bitmap source: size from the image's bounds, decoded on upload.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Like the asset source, it keeps no atlas position, which the engine's source holds.
 */
public class FileBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final File mFile;
	private final int mWidth;
	private final int mHeight;

	public FileBitmapTextureAtlasSource(final File pFile) {
		mFile = pFile;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFile.getPath(), options);
		mWidth = Math.max(0, options.outWidth);
		mHeight = Math.max(0, options.outHeight);
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pConfig) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pConfig;
		return BitmapFactory.decodeFile(mFile.getPath(), options);
	}

	@Override
	public String toString() {
		return "file " + mFile;
	}
}
