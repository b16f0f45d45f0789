/*
 * Measures the pixel width of text in the control's current font, returning 0 when the font, its
 * metrics or the text is null.
 */
package com.vellelia.myerp.billform.type;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;

public class CommonFitWidth {

	public static int getFitWidth(JComponent control, String text, boolean refrenceEditorShown) {
		Font ft = control.getFont();
		FontMetrics fm = null;
		if (ft != null) {
			fm = control.getFontMetrics(ft);
		}
		int xWidth = 0;
		if (ft != null && control.getFontMetrics(ft) != null && text != null) {
			xWidth = fm.stringWidth(text);
		}
		return xWidth;
	}

}
