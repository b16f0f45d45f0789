/*
 * Draws a manual input node as a four-sided shape whose left edge starts 15 pixels below the top,
 * so its top edge slopes up to the right. It maps the node to a WFVariantNode model object. The
 * constructor stores 31, the first of the two type values getComboBoxItem offers, in the first
 * head property. drawFrame paints an open shadow path, a gradient fill and a border. drawHover
 * repeats the outline on bounds grown by 2 pixels. Both restore the colour and stroke they change.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFVariantNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;

import unnamed.FlowNode;
import unnamed.NameValuePair;

/**
 * 人工（单据）流程节点。
 */

public class BPMManualInputNode extends BPMBaseNode {

  public static final String FacadeInfo = "BPMManualInputNode";

  public static final String O_FacadeInfo = "BPManualInputNode";

  public BPMManualInputNode(IElementClientSite site) {
    super(site);
    this.headProperties.get(0).setValue(31);
  }

  /**
   * 画多边形
   */
  @Override
  public void drawFrame(Graphics2D g2d, boolean selected, final int sx, final int sy) {
    Color o_color = g2d.getColor();
    int _x = this.x + sx;
    int _y = this.y + sy;
    int _width = this.width;
    int _height = this.height;

    Path2D.Double shape = new Path2D.Double();
    // The open shadow path runs along the bottom edge from 6 pixels in from the left, then up the
    // right edge to 6 pixels below the top.
    shape.moveTo(_x + 6, _y + _height);
    shape.lineTo(_x + _width, _y + _height);
    shape.lineTo(_x + _width, _y + 6);

    paintBorderShadow(g2d, shape);

    // A cyclic gradient spanning the node's top centre to bottom centre.
    g2d.setPaint(new GradientPaint(_x + _width / 2, _y, ColorUtil.parseColor("ff,ff,ff"), _x + _width / 2, _y + _height,
        ColorUtil.parseColor("d8,e9,ff"), true));
    // For x=0, y=0 and a 100x40 node the corners are (0,15), (0,40), (100,40), (100,0). The 15 is
    // a fixed pixel drop, so a height under 15 puts the top-left corner below the bottom edge.
    g2d.fillPolygon(new int[] { _x, _x, _x + _width, _x + _width }, new int[] { _y + 15, _y + _height, _y + _height, _y },
        4);

    g2d.setColor(borderColor);

    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawPolygon(new int[] { _x, _x, _x + _width, _x + _width }, new int[] { _y + 15, _y + _height, _y + _height, _y },
        4);
    // Restoring the colour also replaces the gradient paint on the context.
    g2d.setColor(o_color);
    g2d.setStroke(o_stroke);

  }

  /**
   * 节点类型下拉框的选项
   */
  @Override
  public NameValuePair[] getComboBoxItem() {
    NameValuePair[] ret;
    // The first value is the same 31 that the constructor stores.
    return ret = new NameValuePair[] { new NameValuePair("无定义", 31),
        new NameValuePair("单据", 32) };

  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFVariantNode(this.clientSite);
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMManualInputNode(this.clientSite);
  }

  @Override
  public int getSecondrayType() {
    return 20;
  }

  @Override
  public String getFacadeInfo() {
    return FacadeInfo;
  }

  /**
   * 绘制悬停时向外扩出的外框
   */
  @Override
  public void drawHover(Graphics g, boolean selected, IElementDrawAspect drawAspect, final int sx, final int sy) {
    Graphics2D g2d = (Graphics2D) g;
    Color o_color = g.getColor();
    int _x = this.x + sx;
    int _y = this.y + sy;
    int _width = this.width;
    int _height = this.height;
    // The 15-pixel drop is measured from the grown top, so the hover frame's sloped edge runs
    // about 2 pixels above the node's.
    _x -= 2;
    _y -= 2;
    _width += 4;
    _height += 4;
    g.setColor(selectColor);

    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawPolygon(new int[] { _x, _x, _x + _width, _x + _width }, new int[] { _y + 15, _y + _height, _y + _height, _y },
        4);
    g2d.setStroke(o_stroke);
    g2d.setColor(o_color);

  }
}
