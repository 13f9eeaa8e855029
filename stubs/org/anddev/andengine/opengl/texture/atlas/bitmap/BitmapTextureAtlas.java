// Stand-in for the engine's BitmapTextureAtlas: keeps the placed sources and, on upload (the GL
// thread), decodes each one. Failures are thrown from this file, as the game's crash handler expects.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

public class BitmapTextureAtlas {
	private final int mWidth;
	private final int mHeight;
	private final Bitmap.Config mConfig;
	private final ArrayList<Placement> mPlacements = new ArrayList<Placement>();

	private static class Placement {
		final IBitmapTextureAtlasSource mSource;
		final int mX;
		final int mY;

		Placement(final IBitmapTextureAtlasSource pSource, final int pX, final int pY) {
			mSource = pSource;
			mX = pX;
			mY = pY;
		}
	}

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this(pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public BitmapTextureAtlas(final int pWidth, final int pHeight, final BitmapTextureFormat pFormat,
			final TextureOptions pTextureOptions) {
		// No power-of-two check is made on the size here, while the engine's atlas throws
		// IllegalArgumentException for other sizes.
		mWidth = pWidth;
		mHeight = pHeight;
		mConfig = pFormat.getBitmapConfig();
	}

	/**
	 * Nothing checks the bounds when a source is added, as the engine does; here the fit is
	 * checked only in upload.
	 */
	synchronized void addSource(final IBitmapTextureAtlasSource pSource, final int pX, final int pY) {
		mPlacements.add(new Placement(pSource, pX, pY));
	}

	/** Decodes every source (on the GL thread); an unreadable or misplaced one throws from here. */
	public void upload() {
		final Placement[] placements;
		synchronized (this) {
			placements = mPlacements.toArray(new Placement[mPlacements.size()]);
		}
		for (final Placement placement : placements) {
			Bitmap bitmap;
			try {
				bitmap = placement.mSource.onLoadBitmap(mConfig);
			} catch (final Exception e) {
				bitmap = null;
			}
			if (bitmap == null) {
				throw new IllegalArgumentException("Bitmap of " + placement.mSource + " could not be loaded");
			}
			// Each bitmap is only measured and recycled; nothing is written into a texture.
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			bitmap.recycle();
			if (placement.mX < 0 || placement.mY < 0 || placement.mX + width > mWidth || placement.mY + height > mHeight) {
				throw new IllegalArgumentException(width + "x" + height + " bitmap at " + placement.mX + "," + placement.mY
						+ " does not fit into a " + mWidth + "x" + mHeight + " atlas");
			}
		}
	}
}
