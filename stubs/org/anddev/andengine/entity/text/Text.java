// Stand-in for the engine's text shape: width = widest line, height = lines * line height.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.font.Font;

public class Text extends Shape {
	private final Font mFont;
	/** The string it shows (read by tests). */
	private String mText;

	public Text(float pX, float pY, Font pFont, String pText) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		updateText(pText);
	}

	void updateText(String pText) {
		mText = pText;
		mWidth = mFont.getStringWidth(pText);
		mHeight = pText.split("\n", -1).length * mFont.getLineHeight();
	}
}
