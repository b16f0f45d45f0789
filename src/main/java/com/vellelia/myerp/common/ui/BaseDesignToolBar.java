package com.vellelia.myerp.common.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToolBar;

/**
 * Tool bar of the designers. It can draw a coloured line along its bottom edge to divide it from
 * the pane below.
 */
public class BaseDesignToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private Color bottomLineColor = null;

	public BaseDesignToolBar(String name, boolean rollover) {
		this(name, rollover, null, -1);
	}

	/**
	 * @param background
	 *            background colour, or null to keep the look and feel's
	 * @param margin
	 *            gap in pixels between the border and the buttons, or a negative value to keep
	 *            the default
	 */
	public BaseDesignToolBar(String name, boolean rollover, Color background, int margin) {
		super(name);
		this.setRollover(rollover);
		if (background != null) {
			this.setBackground(background);
		}
		if (margin >= 0) {
			this.setMargin(new Insets(margin, margin, margin, margin));
		}
	}

	/**
	 * Draws a one pixel line of the given colour along the bottom edge; null removes it.
	 */
	public void setDrawBottomLine(Color color) {
		this.bottomLineColor = color;
		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.bottomLineColor != null) {
			Color old = g.getColor();
			g.setColor(this.bottomLineColor);
			g.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1);
			g.setColor(old);
		}
	}
}
