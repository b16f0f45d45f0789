/*
 * Check box UI that, for flat-border boxes, clears their colours and draws the border after normal
 * painting.
 */
package com.vellelia.myerp.billform.inplace;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicCheckBoxUI;

public class BillCheckBoxUI extends BasicCheckBoxUI {

	@Override
	public synchronized void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		JCheckBox b = (JCheckBox) c;
		// Only check boxes with borderPaintedFlat set take this path; any other box is painted
		// exactly as BasicCheckBoxUI paints it.
		if (b.isBorderPaintedFlat()) {
			// 清除背景色和前景色
			b.setBackground(null);
			b.setForeground(null);
			// 画边框

			Dimension sz = c.getSize();

			// A null border is skipped. The border is drawn over the full component size after
			// super.paint, so it lies on top of the content.
			Border border = b.getBorder();
			if (border != null) {
				border.paintBorder(c, g, 0, 0, sz.width, sz.height);
			}
		}
	}

}
