/*
 * A single shared separator. Its UI, layout, validation, repaint and paint calls each return early
 * when App.canPaint() is false; otherwise each defers unchanged to the superclass.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOSeparator;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class RendererSeparator extends JYIGOSeparator {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	
	public static final RendererSeparator INSTANCE = new RendererSeparator();
	
	public static Font DEFAULT_FONT;
	
	static {
		// The colour getters are called but nothing is stored from them; only the font is kept, as
		// DEFAULT_FONT.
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
	}
}
