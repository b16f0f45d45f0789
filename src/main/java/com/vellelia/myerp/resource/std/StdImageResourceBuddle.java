package com.vellelia.myerp.resource.std;

import javax.swing.ImageIcon;

/**
 * 通用图标：0 关闭按钮，1 关闭按钮按下，2 关闭按钮悬停；取自同目录的 png 文件。
 */
public class StdImageResourceBuddle {
	public static final int Closer = 0;
	public static final int CloserPressed = 1;
	public static final int CloserRollover = 2;

	private static final String[] FILES = { "Closer.png", "CloserPressed.png", "CloserRollover.png" };

	/**
	 * Null for an unknown key.
	 */
	public static ImageIcon loadImage(int key) {
		if (key < 0 || key >= FILES.length) {
			return null;
		}
		return new ImageIcon(StdImageResourceBuddle.class.getResource(FILES[key]));
	}
}
