// Stand-in for the engine's asset bitmap source: size from the image's bounds, decoded on upload.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no atlas position, unlike the engine's source; here the atlas keeps each placement.
 */
public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;

	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		mContext = pContext;
		mAssetPath = pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(options);
		mWidth = Math.max(0, options.outWidth);
		mHeight = Math.max(0, options.outHeight);
	}

	private Bitmap decode(final BitmapFactory.Options pOptions) {
		try {
			final InputStream in = mContext.getAssets().open(mAssetPath);
			try {
				return BitmapFactory.decodeStream(in, null, pOptions);
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			return null;
		}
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
		return decode(options);
	}

	@Override
	public String toString() {
		return "asset " + mAssetPath;
	}
}
