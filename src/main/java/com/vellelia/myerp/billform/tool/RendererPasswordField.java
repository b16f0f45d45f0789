/*
 * A single shared password field, INSTANCE, given the text "test" in its constructor. Its UI,
 * layout, validation, repaint and paint calls return early when App.canPaint() is false; otherwise
 * each defers unchanged to the superclass.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOPasswordField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.plaf.ComponentUI;

@SuppressWarnings("serial")
public class RendererPasswordField extends JYIGOPasswordField {
	private boolean paintEnabled = false;
	private int paintMode = 0;
	public static final RendererPasswordField INSTANCE = new RendererPasswordField();
	/**
	 * Assigned after INSTANCE is built, so these record the colours and font of a constructed
	 * field that already holds its text.
	 */
	public static Color DEFAULT_BACKGROUND = INSTANCE.getBackground();
	
	public static Color DEFAULT_FOREGROUND = INSTANCE.getForeground();

	public static Font DEFAULT_FONT = INSTANCE.getFont();

	public RendererPasswordField() {
		this.setText("test");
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
}
