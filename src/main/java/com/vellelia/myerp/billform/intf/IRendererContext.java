/*
 * Declares the read-only values a renderer draws with: font; fore, back and default back colors;
 * enable and grid-enable state; alignments; error presence and type; underline; and an icon.
 */
package com.vellelia.myerp.billform.intf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public interface IRendererContext {
	public Font getFont();
	public Color getForeColor();
	public Color getBackColor();
	public Color getDefaultBackColor();
	public boolean isEnable();
	public boolean isGridEnable();
	public int getHorizontalAlignment();
	public int getVerticalAlignment();
	public boolean isGridRenderer();
	public boolean hasError();
	public int getErrorType();
	public boolean isUnderLine();
	public ImageIcon getImageIcon();
}
