/*
 * Host services a designer calls back into: loading images and configurations, reporting remote
 * mode and the application path, setting the document title, and closing.
 */
package com.vellelia.myerp.uicontroldesign.base;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public interface IDesignCallback 
{
	ImageIcon loadImage(String path, boolean kind);
	BufferedImage loadBufferedImage(String path);
	
	void close(Component com);
	boolean loadConfig();
	boolean newConfig();
	boolean isRemoteMode();
	
	String getAppPath();
	
	void setDocumentTitle(String title);
	
	void fireClose();
}
