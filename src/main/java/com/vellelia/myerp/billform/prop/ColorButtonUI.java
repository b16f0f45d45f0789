package com.vellelia.myerp.billform.prop;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Paints a color button as a swatch of its background color inside a gray frame.
 */
public class ColorButtonUI extends BasicButtonUI {

	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		int w = b.getWidth();
		int h = b.getHeight();
		g.setColor(b.getBackground());
		g.fillRect(2, 2, w - 4, h - 4);
		g.setColor(Color.gray);
		g.drawRect(2, 2, w - 5, h - 5);
	}
}
