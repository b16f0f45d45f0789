/*
 * Narrow arrow button drawn beside another button. Each size query returns width 15 with the
 * attached button's height, and falls back to normal sizing when no button is attached. paint
 * draws a small downward triangle or a double chevron, chosen by the style passed at construction,
 * and draws nothing at all while App.canPaint is false.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOPopupMenu;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * 下拉按钮（具有下拉菜单功能的按钮）关联的按钮
 */
public class JArrowButton extends JYIGOButton {
	/** 按钮样式 */
	private int style = 0;
	/** 下拉菜单按钮 */
	public static final int STYLE_DROPDOWN = 0;
	/** 更多 */
	public static final int STYLE_MORE = 1;

	String text = null;

	JYIGOPopupMenu refPopupMenu = null;
	
	public JYIGOPopupMenu getRefPopupMenu() {
		return this.refPopupMenu;
	}

	public String getRefText() {
		return this.text;
	}

	/**
	 * 构造下拉式按钮
	 * 
	 * @param style
	 */
	public JArrowButton(int style, JYIGOButton attachedButton) {
		super();
		this.style = style;
		this.attachedButton = attachedButton;
	}

	/**
	 * 返回此对象的最大尺寸
	 * 
	 * @see javax.swing.JComponent#getMaximumSize()
	 */
	@Override
	public Dimension getMaximumSize() {
		if (attachedButton != null) {
			Dimension maximumSize = attachedButton.getMaximumSize();
			return new Dimension(15, maximumSize.height);
		} else {
			return super.getMaximumSize();
		}
	}

	/**
	 * 返回此对象的最小尺寸
	 * 
	 * @see javax.swing.JComponent#getMinimumSize()
	 */
	@Override
	public Dimension getMinimumSize() {
		if (attachedButton != null) {
			Dimension minimumSize = attachedButton.getMinimumSize();
			return new Dimension(15, minimumSize.height);
		} else {
			return super.getMinimumSize();
		}
	}
	
	/**
	 * 返回此对象的尺寸
	 * 
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		if (attachedButton != null) {
			Dimension preferredSize = attachedButton.getPreferredSize();
			return new Dimension(15, preferredSize.height);
		} else {
			return super.getPreferredSize();
		}
	}
	
	/**
	 * May be null; each size getter checks it before taking the attached button's height.
	 */
	private JYIGOButton attachedButton;
	
	/**
	 * 按样式绘制箭头
	 * 
	 * @param g
	 */
	@Override
	public void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		super.paint(g);
		// Any style other than the two constants draws only the base button.
		switch (style) {
		case STYLE_DROPDOWN:

			if (App.canPaint()) {
		        Polygon poly = new Polygon();
		        int bw = getWidth();
		        int bh = getHeight();
		        // Centres a downward triangle 6 wide and 3 tall: on a 15 by 24 button, startY is
		        // 10 and originX is 4, giving points (4,10), (7,13) and (10,10). When selected,
		        // the triangle shifts one pixel right.
		        int startY = (bh - 4) / 2;
		        int originX = (bw - 6) / 2;
		        if (isSelected()) {
		        	originX = originX + 1;
		        }
		        poly.addPoint(originX, startY);
		        poly.addPoint(originX + 3, startY + 3);
		        poly.addPoint(originX + 6, startY);

				g.fillPolygon(poly);
				g.drawPolygon(poly);
		    }
			
			break;
		case STYLE_MORE:

			if (App.canPaint()) {
				int bw = getWidth();
				int bh = getHeight();
				// Draws two ">" strokes scaled to the button: at 16 by 20, k is 4, h is 4 and m is
				// 2, giving (4,4) to (8,6) to (4,8) and (8,4) to (12,6) to (8,8).
				int k = bw / 4;
				int h = bh /5;
				int m = bh/10;

				g.drawLine(k, h, k + k, h + m);
				g.drawLine(k + k, h + m, k, h + h);
				g.drawLine(k + k, h, k + k + k, h + m);
				g.drawLine(k + k + k, h + m, k + k, h + h);
			}
		}
	}
}
