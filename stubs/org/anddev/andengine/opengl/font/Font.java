// Stand-in for the engine's Font: measures text with an android Paint; glyphs are not rendered.
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font {
	private final Paint mPaint = new Paint();
	private final float mSize;

	public Font(final BitmapTextureAtlas pTexture, final Typeface pTypeface, final float pSize,
			final boolean pAntiAlias, final int pColor) {
		mSize = pSize;
		mPaint.setTypeface(pTypeface);
		mPaint.setTextSize(pSize);
		mPaint.setAntiAlias(pAntiAlias);
	}

	/** Glyphs would be drawn into the atlas ahead of use; nothing to prepare without GL. */
	public void prepareLetters(final char... pCharacters) {
	}

	/** Width of the widest line. */
	public synchronized float getStringWidth(final String pText) {
		float width = 0;
		for (final String line : pText.split("\n", -1)) {
			width = Math.max(width, mPaint.measureText(line));
		}
		return width;
	}

	public synchronized float getLineHeight() {
		final Paint.FontMetrics metrics = mPaint.getFontMetrics();
		final float height = metrics.descent - metrics.ascent;
		return height > 0 ? height : mSize;
	}
}
