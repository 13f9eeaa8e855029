// Stand-in for the engine's TiledTextureRegion: a sheet of columns x rows equal tiles; the size
// getters give one tile.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TiledTextureRegion extends TextureRegion {
	private final int mColumns;
	private final int mRows;

	public TiledTextureRegion(final BitmapTextureAtlas pTexture, final int pX, final int pY, final int pWidth,
			final int pHeight, final int pColumns, final int pRows) {
		super(pTexture, pX, pY, pWidth, pHeight);
		mColumns = pColumns;
		mRows = pRows;
	}

	@Override
	public int getWidth() {
		return mWidth / mColumns;
	}

	@Override
	public int getHeight() {
		return mHeight / mRows;
	}

	public int getTileCount() {
		return mColumns * mRows;
	}

	@Override
	public TiledTextureRegion deepCopy() {
		return new TiledTextureRegion(mTexture, mX, mY, mWidth, mHeight, mColumns, mRows);
	}
}
