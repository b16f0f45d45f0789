/*
 * An image panel kept as one shared instance. Its paint checks App.canPaint() and, when
 * setPaintOptions has turned it on, draws a CornerMarkerPainter mark on top of the normal
 * painting. Only the font is stored from INSTANCE, as DEFAULT_FONT.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;

import java.awt.Font;
import java.awt.Graphics;

import unnamed.ImageHolderPanel;
import unnamed.CornerMarkerPainter;

@SuppressWarnings("serial")
public class RendererPicture extends ImageHolderPanel {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	public static final RendererPicture INSTANCE = new RendererPicture();
	
	public static Font DEFAULT_FONT;
	
	static {
		INSTANCE.getBackground();
		INSTANCE.getForeground();
		DEFAULT_FONT = INSTANCE.getFont();
	}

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
