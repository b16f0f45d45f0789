/*
 * A label with two shared instances, INSTANCE and INSTANCE_CELL. Its UI, layout, validation,
 * repaint and paint calls return early when App.canPaint() is false. When setPaintOptions has
 * enabled it, paint passes the component's bounds and paintMode to CornerMarkerPainter after the
 * normal painting.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

@SuppressWarnings("serial")
public class RendererMultiLabel extends JYIGOLabel {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	
	public static final RendererMultiLabel INSTANCE = new RendererMultiLabel();
	public static final RendererMultiLabel INSTANCE_CELL = new RendererMultiLabel();
	
	public static Font DEFAULT_FONT;
	
	static {
		// The colour getters run but nothing is stored from them; only INSTANCE's font is kept, as
		// DEFAULT_FONT.
		INSTANCE.getBackground();
		INSTANCE.getForeground();
		DEFAULT_FONT = INSTANCE.getFont();
	}
	
	@Override
	public void doLayout(){
		if (App.canPaint() == false) {
			return;
		}
		
		super.doLayout();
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
		if (this.paintEnabled) {
			// getBounds gives the position in the parent's coordinates, not relative to the
			// component's own origin.
			Rectangle r = this.getBounds();
			CornerMarkerPainter.instance.paintCorner(g, r, this.paintMode);
		}
	}
	
	public final void setPaintOptions(boolean paintEnabled,int paintMode) {
		this.paintEnabled = paintEnabled;
		this.paintMode = paintMode;
	}
}
