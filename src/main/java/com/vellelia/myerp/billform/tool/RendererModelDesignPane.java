/*
 * A single shared label with an etched border and a fixed caption, both set in its constructor.
 * Its UI, layout, validation, repaint and paint calls return early when App.canPaint() is false;
 * otherwise they defer unchanged to the superclass.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class RendererModelDesignPane extends JYIGOLabel {
	private boolean paintEnabled = false;
	private int paintMode = 0;

	public static final RendererModelDesignPane INSTANCE = new RendererModelDesignPane();
	
	/**
	 * Being private, this constructor makes INSTANCE the only instance.
	 */
	private RendererModelDesignPane() {
		setBorder(BorderFactory.createEtchedBorder());
		setText("框图设计面板");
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
		
	}
	@Override
	public void setBounds(int x, int y, int width,
			int height) {
		super.setBounds(x, y, width, height);
		// Calls super.doLayout directly, which skips this class's App.canPaint() check, so layout
		// runs after every resize.
		super.doLayout();		
	}
}
