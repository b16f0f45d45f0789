/*
 * A single shared radio button captioned "RadioButton". Its UI, layout, validation, repaint and
 * paint calls return early when App.canPaint() is false. When setPaintOptions has enabled it,
 * paint passes the bounds and paintMode to CornerMarkerPainter after the normal painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGORadioButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

@SuppressWarnings("serial")
public class RendererRadioButton extends JYIGORadioButton {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	public static final RendererRadioButton INSTANCE = new RendererRadioButton();
	
	/**
	 * Assigned once INSTANCE is built, so these record the colours and font of a button that
	 * already has its caption.
	 */
	public static Color DEFAULT_BACKGROUND = INSTANCE.getBackground();
	public static Color DEFAULT_FOREGROUND = INSTANCE.getForeground();
	public static Font DEFAULT_FONT = INSTANCE.getFont();
	
	public RendererRadioButton() {
		this.setText("RadioButton");
	}
	
	@Override
	public void setUI(ComponentUI ui) {
		if (App.canPaint() == false) {
			return;
		}
		
		super.setUI(ui);
	}
	
	@Override
	public void updateUI() {
		if (App.canPaint() == false) {
			return;
		}
		
		super.updateUI();
	}
	
	@Override
	public void doLayout() {
		if (App.canPaint() == false) {
			return;
		}
		
		super.doLayout();
	}
	
	@Override
	public void validate() {
		if (App.canPaint() == false) {
			return;
		}
		
		super.validate();
	}
	
	@Override
	public void repaint() {
		if (App.canPaint() == false) {
			return;
		}
		
		super.repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		if (App.canPaint() == false) {
			return;
		}
		super.paint(g);		
		// The marker is drawn last so it lies over the button's own painting.
		if (this.paintEnabled) {
			CornerMarkerPainter.instance.paintCorner(g, this.getBounds(), this.paintMode);
		}
	}
	
	public final void setPaintOptions(boolean paintEnabled,int paintMode) {
		this.paintEnabled = paintEnabled;
		this.paintMode = paintMode;
	}
}
