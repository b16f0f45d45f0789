/*
 * A label with two shared instances. When setPaintOptions has enabled it, paint adds a
 * CornerMarkerPainter call on top of the normal label painting. Only paint checks App.canPaint();
 * UI and layout calls go straight to the superclass.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import unnamed.CornerMarkerPainter;

@SuppressWarnings("serial")
public class RendererLabel extends JYIGOLabel {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	

	public static final RendererLabel INSTANCE = new RendererLabel();
	public static final RendererLabel INSTANCE_CELL = new RendererLabel();

	/**
	 * Assigned after both instances exist, so these record the colours and font of a fully built
	 * INSTANCE.
	 */
	public static Color DEFAULT_BACKGROUND = INSTANCE.getBackground();
	public static Color DEFAULT_FOREGROUND = INSTANCE.getForeground();
	public static Font DEFAULT_FONT = INSTANCE.getFont();
	

	
	@Override
	public void paint(Graphics g) {
		if (App.canPaint() == false) {
			return;
		}
		
		super.paint(g);		
		if (this.paintEnabled) {
			CornerMarkerPainter.instance.paintCorner(g, this.getBounds(), this.paintMode);
		}
	}
	
	public final void setPaintOptions(boolean paintEnabled,int paintMode) {
		this.paintEnabled = paintEnabled;
		this.paintMode = paintMode;
	}
}
