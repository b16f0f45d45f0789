/*
 * Draws a free text box with a white fill, a border and its caption laid out by TextRendererHelper
 * according to horizontal and vertical alignment. Each alignment is held both as a field and as a
 * property: setPropertyValue copies HorzAlign and VertAlign values into the fields before passing
 * them on, and draw maps each field to the integer code the text helper takes. It groups as a
 * shape, is editable in place and has no operation anchor.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.GroupingFlag;
import com.vellelia.myerp.workflow.model.enums.NodeTextAlign;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class BPMTextAreaNode extends BPMBaseShapeNode {

	public BPMTextAreaNode(IElementClientSite site) {
		super(site);
		// Field initializers below run right after super(site) and before this call, so the
		// registered defaults and the fields start out equal.
		this.initProperties(new Object[][] {
				{ "HorzAlign", NodeTextAlign.Left },
				{ "VertAlign", NodeTextAlign.Top }
				});

	}

	@Override
	public int getSecondrayType() {
		return 36;
	}

	@Override
	public boolean isSystemElement() {
		return false;
	}

	@Override
	public boolean isInplaceEditable() {
		return true;
	}

	/**
	 * Read by draw and kept in step with the HorzAlign property by setPropertyValue.
	 */
	private NodeTextAlign horzAlign = NodeTextAlign.Left;

	public void setHorzAlign(NodeTextAlign horzAlign) {
		this.horzAlign = horzAlign;
	}

	public NodeTextAlign getHorzAlign() {
		return horzAlign;
	}

	private NodeTextAlign vertAlign = NodeTextAlign.Top;

	public void setVertAlign(NodeTextAlign vertAlign) {
		this.vertAlign = vertAlign;
	}

	public NodeTextAlign getVertAlign() {
		return vertAlign;
	}

	@Override
	public void draw(java.awt.Graphics g, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
		int left = this.x + offsetX;
		int top = this.y + offsetY;

		Graphics2D g2 = (Graphics2D) g;// 关闭抗锯齿
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		java.awt.Color oldColor = g.getColor();
		g.setColor(java.awt.Color.white);
		// Fill and border use the node's own width and height; the outline, like any AWT drawRect,
		// reaches one pixel further right and down.
		g.fillRect(left, top, this.width, this.height);
		g.setColor(ColorUtil.parseColor("a4,a4,a4"));
		g.drawRect(left, top, this.width, this.height);

		// Codes passed to drawMultiLineTextEx: Left 1, Right 2, Center 3; any other enum value
		// keeps the default 1, so Center gives 3.
		int horzAlignValue = 1;
		switch (this.horzAlign) {
		case Left:
			horzAlignValue = 1;
			break;
		case Center:
			horzAlignValue = 3;
			break;
		case Right:
			horzAlignValue = 2;
			break;
		}

		// Same scheme vertically: Top 1, Bottom 2, VCenter 3, anything else 1.
		int vertAlignValue = 1;
		switch (this.vertAlign) {
		case Top:
			vertAlignValue = 1;
			break;
		case VCenter:
			vertAlignValue = 3;
			break;
		case Bottom:
			vertAlignValue = 2;
			break;
		}

		g.setColor(java.awt.Color.black);
		// The font comes from the aspect's component, not from the node, so text follows that
		// component's font.
		TextRendererHelper.drawMultiLineTextEx(g, aspect.getComponent().getFont(), this.caption, left, top, this.width, this.height, horzAlignValue, vertAlignValue);

		// The selection frame is drawn after the text so it lies on top of it.
		this.drawSelectFrame(g, selected, focused, aspect, offsetX, offsetY);

		g.setColor(oldColor);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	@Override
	public boolean isNeedOptAnchor() {
		return false;
	}

	@Override
	public int getGroupingFlag() {
		return GroupingFlag.Shape;
	}

	@Override
	public void setPropertyValue(String key, Object value) {
		if ("HorzAlign".equals(key)) {
			// A value that is not a NodeTextAlign throws ClassCastException here, before the base
			// class sees it.
			this.horzAlign = (NodeTextAlign) value;
		} else if ("VertAlign".equals(key)) {
			this.vertAlign = (NodeTextAlign) value;
		}
		super.setPropertyValue(key, value);
	}

	@Override
	public void drawHover(java.awt.Graphics g, boolean selected, IElementDrawAspect aspect, int offsetX, int offsetY) {
		Graphics2D g2 = (Graphics2D) g;
		Color old = g2.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;
		// The hover outline is 2 px outside the box on each side: a 100 by 60 box at (10,10) gives
		// a rectangle at (8,8) sized 104 by 64.
		left -= 2;
		top -= 2;
		w += 4;
		h += 4;

		g.setColor(selectColor);
		java.awt.Stroke oldStroke = g2.getStroke();
		g2.setStroke(new java.awt.BasicStroke(1.0f));
		g2.drawRect(left, top, w, h);
		g2.setStroke(oldStroke);

		g.setColor(old);
	}
}
