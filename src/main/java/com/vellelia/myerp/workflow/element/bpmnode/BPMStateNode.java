/*
 * Draws a rounded workflow node with a shadow, a vertical gradient fill and a border, plus a
 * matching rounded hover outline, and backs it with a WFStateNode. Its type list has one entry,
 * and the constructor preselects that same value 7. The in-place editor box is inset from the
 * node's edges.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFStateNode;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;

import unnamed.NameValuePair;
import unnamed.FlowNode;

public class BPMStateNode extends BPMBaseNode {

	public final static String FacadeInfo = "BPMStateNode";
	public final static String O_FacadeInfo = "BPStateNode";

	public BPMStateNode(IElementClientSite site) {
		super(site);
		// Matches the single entry returned by getComboBoxItem.
		this.headProperties.get(0).setValue(7);
	}

	@Override
	public NameValuePair[] getComboBoxItem() {
		NameValuePair[] BP_NODE_TYPE = { new NameValuePair("状态节点", 7) };
		return BP_NODE_TYPE;
	}

	@Override
	protected final FlowNode createInnerNode() {
		WFStateNode tmpNode = new WFStateNode(this.clientSite);
		return tmpNode;
	}

	@Override
	public void drawFrame(Graphics2D g, boolean selected, int offsetX, int offsetY) {
		Color old = g.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;

		Path2D.Double path = new Path2D.Double();
		path.moveTo(left + 10, top + h);
		path.lineTo(left + w, top + h);
		path.lineTo(left + w, top + 10);
		this.paintBorderShadow(g, path);

		GradientPaint gp = new GradientPaint(left + w / 2, top, ColorUtil.parseColor("ff,ff,ff"), left + w / 2, top + h, ColorUtil.parseColor("d8,e9,ff"), true);
		g.setPaint(gp);
		// The arc size 15 is the same in the fill, the border and drawHover, so all three shapes
		// share the same corners.
		g.fillRoundRect(left, top, w, h, 15, 15);

		g.setColor(borderColor);
		java.awt.Stroke oldStroke = g.getStroke();
		g.setStroke(new java.awt.BasicStroke(1.0f));
		g.drawRoundRect(left, top, w, h, 15, 15);
		g.setColor(old);
		g.setStroke(oldStroke);
	}

	@Override
	public int getSecondrayType() {
		return 37;
	}

	@Override
	public String getFacadeInfo() {
		return FacadeInfo;
	}

	@Override
	public BPMBaseNode newInstance() {
		return new BPMStateNode(this.clientSite);
	}

	@Override
	public PropertyHolder getAppendPropertyHolder() {
		// Returns null rather than a holder, so any caller gets null for this node.
		return null;
	}

	@Override
	public void prepareInplaceEditorRect(Rectangle aRect, int offsetX, int offsetY) {
		// Insets the editor 5 px on every side: a node at x 20, y 30 sized 100 by 40 with zero
		// offsets gives bounds at (25,35) sized 90 by 30.
		aRect.setBounds(this.x + offsetX + 5, this.y + offsetY + 5, this.width - 10, this.height - 10);
	}

	@Override
	public void drawHover(java.awt.Graphics g, boolean selected, IElementDrawAspect aspect, int offsetX, int offsetY) {
		Graphics2D g2 = (Graphics2D) g;
		Color old = g.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;
		// Expanding by 2 per side keeps the hover outline clear of the border while using the same
		// 15 arcs.
		left -= 2;
		top -= 2;
		w += 4;
		h += 4;

		g.setColor(selectColor);
		java.awt.Stroke oldStroke = g2.getStroke();
		g2.setStroke(new java.awt.BasicStroke(1.0f));
		g2.drawRoundRect(left, top, w, h, 15, 15);
		g2.setStroke(oldStroke);

		g.setColor(old);
	}
}
