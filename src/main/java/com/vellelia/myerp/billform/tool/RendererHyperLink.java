/*
 * An underline-style button with two shared instances, INSTANCE and INSTANCE_CELL. Its UI, layout,
 * validation, repaint and paint calls return early when App.canPaint() is false. When
 * setPaintOptions has enabled it, paint hands the bounds and paintMode to CornerMarkerPainter.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;
import unnamed.UnderlineButton;

@SuppressWarnings("serial")
public class RendererHyperLink extends UnderlineButton {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	
	public static final RendererHyperLink INSTANCE = new RendererHyperLink();
	public static final RendererHyperLink INSTANCE_CELL = new RendererHyperLink();
	
	public static Font DEFAULT_FONT;
	
	static {
		// The colour getters are called but their results are not stored. Only the font is kept,
		// read after INSTANCE is built.
		INSTANCE.getBackground();
		INSTANCE.getForeground();
		DEFAULT_FONT = INSTANCE.getFont();
	}
	
	@Override
	public void setUI(ComponentUI ui){
		if (App.canPaint() == false) {
			return;
		}
		
		super.setUI(ui);
	}
	
	@Override
	public void updateUI(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.updateUI();
	}
	
	@Override
	public void doLayout(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.doLayout();
	}
	
	@Override
	public void validate(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.validate();
	}
	
	@Override
	public void repaint(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.repaint();
	}
	
	@Override
	public void paint(Graphics g){
		if (App.canPaint() == false) {
			return;
		}
		
		super.paint(g);
		
		// The marker is drawn after super.paint, so it sits on top of the button's own drawing.
		if (this.paintEnabled) {
			CornerMarkerPainter.instance.paintCorner(g, this.getBounds(), this.paintMode);
		}
	}
	public final void setPaintOptions(boolean paintEnabled,int paintMode) {
		this.paintEnabled = paintEnabled;
		this.paintMode = paintMode;
	}
}
