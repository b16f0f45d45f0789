/*
 * Draws a square workflow node with a shadow, a vertical gradient fill and a one-pixel border,
 * plus a hover outline just outside it, and backs it with a WFAuditNode. Property changes go
 * through setPropertyValue, where two keys also set the inner node's run mark before the base
 * class handles them.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.element.wfnode.WFAuditNode;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import unnamed.NameValuePair;
import unnamed.FlowNode;

public class BPMManualTaskNode extends BPMBaseNode {

	public final static String FacadeInfo = "BPMManualTaskNode";
	public final static String O_FacadeInfo = "BPManualTaskNode";

	public BPMManualTaskNode(IElementClientSite site) {
		super(site);
		// Preselects 11, one of the values listed by getComboBoxItem.
		this.headProperties.get(0).setValue(11);
	}

	@Override
	public void drawFrame(Graphics2D g, boolean selected, int offsetX, int offsetY) {
		Color old = g.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;

		Path2D.Double path = new Path2D.Double();
		// The shadow path runs along the bottom and right edges only, starting 6 px in from the
		// left and ending 6 px below the top; at left 100, top 50, w 80, h 40 it goes (106,90) to
		// (180,90) to (180,56).
		path.moveTo(left + 6, top + h);
		path.lineTo(left + w, top + h);
		path.lineTo(left + w, top + 6);
		this.paintBorderShadow(g, path);

		// Both gradient points share the horizontal centre, so colour changes only from top to
		// bottom; the final true makes it cyclic past that span.
		GradientPaint gp = new GradientPaint(left + w / 2, top, ColorUtil.parseColor("ff,ff,ff"), left + w / 2, top + h, ColorUtil.parseColor("d8,e9,ff"), true);
		g.setPaint(gp);
		g.fillRect(left, top, w, h);

		g.setColor(borderColor);
		java.awt.Stroke oldStroke = g.getStroke();
		g.setStroke(new java.awt.BasicStroke(1.0f));
		// An AWT outline covers width+1 by height+1 pixels, so the border ends one pixel past the
		// filled area on the right and bottom.
		g.drawRect(left, top, w, h);
		g.setColor(old);
		g.setStroke(oldStroke);
	}

	@Override
	public void setPropertyValue(String key, Object value) {
		if (key.equals("autoTask")) {
			// The run mark is set only once the inner node exists; the key and value still reach
			// the base class below.
			if (innerNode != null) {
				innerNode.setRunMark(VariantConvertor.toBool(value));
			}
		} else if (key.equals("isMidDataMap")) {
			if (innerNode != null) {
				innerNode.setRunMark(VariantConvertor.toBool(value));
			}
		}
		super.setPropertyValue(key, value);
	}

	@Override
	public NameValuePair[] getComboBoxItem() {
		// A fresh array is built on every call, so a caller that edits it does not change later
		// results.
		NameValuePair[] MANUAL_DETAIL_TYPE = { new NameValuePair("无定义", 31), new NameValuePair("任务", 2), new NameValuePair("决策任务", 4),
				new NameValuePair("审批任务", 11), new NameValuePair("数据映射", 14), new NameValuePair("投票", 10) };
		return MANUAL_DETAIL_TYPE;
	}

	@Override
	public boolean isNeedSubOptButton() {
		return true;
	}

	@Override
	protected final FlowNode createInnerNode() {
		// Being final, this stops subclasses from choosing another inner node type.
		WFAuditNode tmpNode = new WFAuditNode(this.clientSite);
		return tmpNode;
	}

	@Override
	public int getSecondrayType() {
		return 21;
	}

	@Override
	public String getFacadeInfo() {
		return FacadeInfo;
	}

	@Override
	public BPMBaseNode newInstance() {
		// Only the client site is passed on; other settings start from constructor defaults.
		return new BPMManualTaskNode(this.clientSite);
	}

	@Override
	public void drawHover(java.awt.Graphics g, boolean selected, IElementDrawAspect aspect, int offsetX, int offsetY) {
		Graphics2D g2 = (Graphics2D) g;

		Color old = g.getColor();
		int left = this.x + offsetX;
		int top = this.y + offsetY;
		int w = this.width;
		int h = this.height;
		// Growing by 2 on each side puts the hover outline outside the border: an 80 by 40 node at
		// (100,50) gets a rectangle at (98,48) sized 84 by 44.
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
