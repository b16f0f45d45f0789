package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFEmbbedNode;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import unnamed.NameValuePair;
import unnamed.FlowNode;

public class BPMSubProcessNode extends BPMBaseNode {

	public final static String FacadeInfo = "BPMSubProcessNode";
	public final static String O_FacadeInfo = "BPSubProcessNode";

	public BPMSubProcessNode(IElementClientSite site) {
		super(site);
		// Selects 12, the first of the two values in getComboBoxItem; 13 is the other.
		this.headProperties.get(0).setValue(12);
	}

	@Override
	public void drawFrame(Graphics2D g, boolean selected, int offsetX, int offsetY) {
		Color old = g.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;

		Path2D.Double path = new Path2D.Double();
		// The same 6 px inset, L-shaped shadow path along the bottom and right edges as
		// BPMManualTaskNode uses.
		path.moveTo(left + 6, top + h);
		path.lineTo(left + w, top + h);
		path.lineTo(left + w, top + 6);
		this.paintBorderShadow(g, path);

		GradientPaint gp = new GradientPaint(left + w / 2, top, ColorUtil.parseColor("ff,ff,ff"), left + w / 2, top + h, ColorUtil.parseColor("d8,e9,ff"), true);
		g.setPaint(gp);
		g.fillRect(left, top, w, h);

		g.setColor(borderColor);
		java.awt.Stroke oldStroke = g.getStroke();
		g.setStroke(new java.awt.BasicStroke(1.0f));
		g.drawRect(left, top, w, h);
		// The inner lines span the full height: at left 100 and w 80 they fall at x 106 and x 174.
		g.drawLine(left + 6, top, left + 6, top + h);
		g.drawLine(left + w - 6, top, left + w - 6, top + h);
		// Color and stroke are restored only after both lines, so they use the same border color
		// and one-pixel stroke as the rectangle.
		g.setColor(old);
		g.setStroke(oldStroke);
	}

	@Override
	public NameValuePair[] getComboBoxItem() {
		NameValuePair[] WFEmbeddNode_TYPE = { new NameValuePair("嵌入流程", 12), new NameValuePair("子流程", 13) };
		return WFEmbeddNode_TYPE;
	}

	@Override
	protected final FlowNode createInnerNode() {
		// Being final, this stops subclasses from substituting another inner node type.
		WFEmbbedNode tmpNode = new WFEmbbedNode(this.clientSite);
		return tmpNode;
	}

	@Override
	public int getSecondrayType() {
		return 23;
	}

	@Override
	public String getFacadeInfo() {
		return FacadeInfo;
	}

	@Override
	public BPMBaseNode newInstance() {
		// Only the client site is passed on, so the new node starts with the preselected value 12.
		return new BPMSubProcessNode(this.clientSite);
	}

	@Override
	public void drawHover(java.awt.Graphics g, boolean selected, IElementDrawAspect aspect, int offsetX, int offsetY) {
		Graphics2D g2 = (Graphics2D) g;

		Color old = g.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;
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
