package com.vellelia.myerp.common.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;

import javax.swing.JToolBar;

/**
 * Tool bar with a painted background: the background image stretched over the bar, or else a
 * gradient across the bar's thickness (top to bottom, or left to right on a vertical bar) from the
 * start colour through the optional middle colour to the end colour.
 */
public class JGradientToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private Image background;
	private Color startColor;
	private Color middleColor;
	private Color endColor;

	/** background may be null for a gradient or plain bar. */
	public JGradientToolBar(String name, Image background) {
		super(name);
		this.background = background;
	}

	/** middle may be null for a two-colour gradient. */
	public void setColor(Color start, Color middle, Color end) {
		this.startColor = start;
		this.middleColor = middle;
		this.endColor = end;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		if (background != null) {
			g.drawImage(background, 0, 0, w, h, this);
			return;
		}
		if (startColor == null || endColor == null) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		Paint old = g2.getPaint();
		boolean vertical = getOrientation() == JToolBar.VERTICAL;
		int len = vertical ? w : h;
		if (middleColor == null) {
			g2.setPaint(vertical ? new GradientPaint(0, 0, startColor, len, 0, endColor)
					: new GradientPaint(0, 0, startColor, 0, len, endColor));
			g2.fillRect(0, 0, w, h);
		} else {
			int half = len / 2;
			if (vertical) {
				g2.setPaint(new GradientPaint(0, 0, startColor, half, 0, middleColor));
				g2.fillRect(0, 0, half, h);
				g2.setPaint(new GradientPaint(half, 0, middleColor, len, 0, endColor));
				g2.fillRect(half, 0, w - half, h);
			} else {
				g2.setPaint(new GradientPaint(0, 0, startColor, 0, half, middleColor));
				g2.fillRect(0, 0, w, half);
				g2.setPaint(new GradientPaint(0, half, middleColor, 0, len, endColor));
				g2.fillRect(0, half, w, h - half);
			}
		}
		g2.setPaint(old);
	}
}
