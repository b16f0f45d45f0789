/*
 * A plain panel kept as one shared INSTANCE. The static block reads its colours without storing
 * them and keeps its font as DEFAULT_FONT.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Font;

@SuppressWarnings("serial")
public class RendererPictureButton extends JYIGOPanel {

	public static final RendererPictureButton INSTANCE = new RendererPictureButton();
	
	public static Font DEFAULT_FONT;
	
	static {
		INSTANCE.getBackground();
		INSTANCE.getForeground();
		DEFAULT_FONT = INSTANCE.getFont();
	}
}
