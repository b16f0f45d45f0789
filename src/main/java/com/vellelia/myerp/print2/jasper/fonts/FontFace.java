/*
 * Describes one font face by its name, its file and the matching AWT Font.
 */
package com.vellelia.myerp.print2.jasper.fonts;

import java.awt.Font;

/**
 * 字体脸
 *
 */
public interface FontFace {
	public String getName();

	public String getFile();

	public Font getFont();
}
