// Stand-in for the engine's text whose string can change (size follows the text).
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class ChangeableText extends Text {
	public ChangeableText(float pX, float pY, Font pFont, String pText, int pMaxCharacters) {
		super(pX, pY, pFont, pText);
	}

	public ChangeableText(float pX, float pY, Font pFont, String pText, HorizontalAlign pAlign, int pMaxCharacters) {
		super(pX, pY, pFont, pText);
	}

	/** Safe from any thread. */
	public void setText(String pText) {
		updateText(pText);
	}
}
