package com.CYVITIX.BBVP;

import android.graphics.Bitmap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/** A fully transparent w x h source, laid under sheets and fonts so uncovered parts stay clear. */
public class TransparentBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final int mWidth;
	private final int mHeight;

	public TransparentBitmapTextureAtlasSource(int pWidth, int pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pConfig) {
		Bitmap bitmap = Bitmap.createBitmap(this.mWidth, this.mHeight, pConfig);
		bitmap.eraseColor(0);
		return bitmap;
	}
}
