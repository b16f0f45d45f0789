/*
 * A single shared progress bar, built showing 5 on a 0 to 10 scale, which is half full. Its paint
 * returns early when App.canPaint() is false, and its colours and font are recorded as defaults
 * once built.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOProgressBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

@SuppressWarnings("serial")
public class RendererProgressBar extends JYIGOProgressBar {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	public static final RendererProgressBar INSTANCE = new RendererProgressBar();
	
	public static Color DEFAULT_BACKGROUND = INSTANCE.getBackground();
	public static Color DEFAULT_FOREGROUND = INSTANCE.getForeground();
	public static Font DEFAULT_FONT = INSTANCE.getFont();

	public RendererProgressBar() {
		this.setMinimum(0);
		this.setMaximum(10);
		this.setValue(5);
	}
	
	@Override
	public void paint(Graphics g) {
		if (App.canPaint() == false) {
			return;
		}
		
		super.paint(g);		
	}
}
