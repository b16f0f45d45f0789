package com.vellelia.myerp.applite;

import com.vellelia.myerp.core.ImageLoader;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JMenuBar;

/**
 * Menu bar of the main window. With the default logo shown, the product logo is painted at the
 * right end of the bar.
 */
public class InternalMenuBar extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private boolean showDefaultLogo = false;

	public void setShowDefaultLogo(boolean showDefaultLogo) {
		this.showDefaultLogo = showDefaultLogo;
		repaint();
	}

	public boolean isShowDefaultLogo() {
		return showDefaultLogo;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (showDefaultLogo) {
			Icon logo = ImageLoader.TOPLOGO();
			if (logo != null && logo.getIconWidth() > 0) {
				logo.paintIcon(this, g, getWidth() - logo.getIconWidth() - 2, (getHeight() - logo.getIconHeight()) / 2);
			}
		}
	}
}
