/*
 * A text field that, after normal painting, draws a light-gray placeholder hint over itself while
 * it holds no text.
 */
package com.vellelia.myerp.billform.common;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;

public class SearchTextField extends JTextField {
	/**
	 * Public and mutable; the default hint asks the user to enter a configuration name.
	 */
	public String placeholder = "请输入配置名称";

	public SearchTextField() {
	}

	public SearchTextField(String placeholder_p) {
		this.placeholder = placeholder_p;
	}

	public void paint(Graphics g) {
		if (!App.canPaint())
			return;
		String text = getText();
		if ((text != null) && (!text.isEmpty())) {
			super.paint(g);
		} else {
			super.paint(g);

			Color oldColor = g.getColor();

			Graphics2D g2 = (Graphics2D) g;

			FontMetrics fm = g2.getFontMetrics();

			int textHeight = getHeight();
			int fontHeight = fm.getHeight();

			// Approximately centers the baseline vertically. Example: a field height of 24 and a
			// font height of 16 give (24+16)/2-2 = 18, drawn 4 pixels from the left.
			int offset = (textHeight + fontHeight) / 2 - 2;

			g.setColor(Color.LIGHT_GRAY);
			g.drawString(this.placeholder, 4, offset);

			g.setColor(oldColor);
		}
	}
}
