/*
 * Declares what a report designer asks of its host: image icons, buffered images, and resetting or
 * loading its configuration.
 */
package com.vellelia.myerp.report;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public interface IReportDesignerCallback {
	public ImageIcon loadImage(String filename, boolean isMask);

	public BufferedImage loadBufferedImage(String imgName);

	public boolean resetConfig();

	public void loadConfig(String configFile);
}
