/*
 * Text field used as a shared rendering component: two static instances exist, and static defaults
 * for background, foreground and font are read from the first one. Every UI, layout, validate,
 * repaint and paint override returns at once unless App.canPaint() allows painting. After normal
 * painting, paint hands the field's bounds and style code to CornerMarkerPainter.instance, but
 * only when setBorderStyle has turned bordering on.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.Color;
import java.awt.Font;

import javax.swing.plaf.ComponentUI;

import unnamed.CornerMarkerPainter;

public class RendererTextField extends JYIGOTextField{
	private boolean bordered = false;
	private int borderStyle = 0;
	/**
	 * INSTANCE must be declared before the default colour and font fields below, because they call
	 * its getters during static initialization.
	 */
	public static final RendererTextField INSTANCE = new RendererTextField();
	public static final RendererTextField INSTANCE_CELL = new RendererTextField();
	
	/* 缺省的背景色 */
	public static Color defaultBackground = INSTANCE.getBackground();
	/* 缺省的前景色 */
	public static Color defaultForeground = INSTANCE.getForeground();
	/* 缺省的字体 */
	public static Font DEFAULT_FONT = INSTANCE.getFont();
	
	public RendererTextField(){
	}
	

	@Override
	public void setUI(ComponentUI ui) {
		if (!App.canPaint()){
			return;
		}
		super.setUI(ui);
	}
	
	@Override
	public void updateUI() {
		if (!App.canPaint())return;
		super.updateUI();
	}
	@Override
	public void doLayout() {
		if (!App.canPaint()){
			return;
		}
		super.doLayout();
	}
	@Override
	public void validate() {
		if (!App.canPaint()){
			return;
		}
		super.validate();
	}

	@Override
	public void repaint() {
		if (!App.canPaint()){
			return;
		}
		super.repaint();
	}
	
	@Override
	public void paint(java.awt.Graphics graphics) {
		if (!App.canPaint()) 
			return;
		super.paint(graphics);
		if (bordered) {
			// getBounds gives the rectangle in the parent's coordinate space, so its x and y are
			// the field's position, not zero.
			java.awt.Rectangle r = getBounds();
			CornerMarkerPainter.instance.paintCorner(graphics, r, borderStyle);
		}
	};
	
	/**
	 * <p>方法功能描述: 设置边框样式</p>
	 *
	 * @param bordered
	 * @param borderStyle
	 */
	public final void setBorderStyle(boolean bordered, int borderStyle) {
		// Neither value is checked and no repaint is requested; the change shows on the next
		// paint.
		this.bordered = bordered;
		this.borderStyle = borderStyle;
	}
	
}
