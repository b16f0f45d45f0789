package com.vellelia.myerp.applite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Thin line border of the inner panels; the four widths are top, left, bottom and right.
 */
class InnerPanelBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private static final Color LINE_COLOR = new Color(127, 157, 185);

	private final int top, left, bottom, right;

	InnerPanelBorder(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(LINE_COLOR);
		g.fillRect(x, y, width, top);
		g.fillRect(x, y + height - bottom, width, bottom);
		g.fillRect(x, y, left, height);
		g.fillRect(x + width - right, y, right, height);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(top, left, bottom, right);
	}
}
