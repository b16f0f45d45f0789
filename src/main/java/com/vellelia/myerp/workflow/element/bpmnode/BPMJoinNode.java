/*
 * Draws a join node as an ellipse filling its bounds and maps it to a WFJoinNode model object. The
 * constructor stores type value 6, the only value getComboBoxItem offers, in the first head
 * property. drawFrame paints shadow first, then the gradient fill, then a one-pixel border.
 * drawHover outlines an ellipse widened by 2 pixels per side. Both return the graphics context to
 * its previous colour and stroke.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFJoinNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

import unnamed.FlowNode;
import unnamed.NameValuePair;

/**
 * 合并节点
 */

public class BPMJoinNode extends BPMBaseNode {

  public static final String FacadeInfo = "BPMJoinNode";

  public static final String O_FacadeInfo = "BPJoinNode";

  public BPMJoinNode(IElementClientSite site) {
    super(site);
    this.headProperties.get(0).setValue(6);
  }

  /**
   * 画椭圆
   */
  @Override
  public void drawFrame(Graphics2D g2d, boolean selected, final int sx, final int sy) {
    Color o_color = g2d.getColor();
    int _x = this.x + sx;
    int _y = this.y + sy;
    int _width = this.width;
    int _height = this.height;

    // Offset 2 right and 3 down and slightly smaller, the shadow is drawn before the fill so the
    // oval paints over its overlapping part.
    paintBorderShadow(g2d, new Ellipse2D.Float(_x + 2, _y + 3, _width - 1.5f, _height - 1.5f));

    // A cyclic vertical gradient from the node's top centre to its bottom centre.
    g2d.setPaint(new GradientPaint(_x + _width / 2, _y, ColorUtil.parseColor("ff,ff,ff"), _x + _width / 2, _y + _height,
        ColorUtil.parseColor("d8,e9,ff"), true));
    g2d.fillOval(_x, _y, _width, _height);

    g2d.setColor(borderColor);
    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawOval(_x, _y, _width, _height);
    // Restoring the colour also drops the gradient paint, so the next element starts from the
    // caller's colour.
    g2d.setColor(o_color);
    g2d.setStroke(o_stroke);

  }

  /**
   * 节点类型下拉框的选项
   */
  @Override
  public NameValuePair[] getComboBoxItem() {
    NameValuePair[] ret;
    return ret = new NameValuePair[] { new NameValuePair("合并节点", 6) };

  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFJoinNode(this.clientSite);
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMJoinNode(this.clientSite);
  }

  @Override
  public int getSecondrayType() {
    return 27;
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
    // An example: a node at 0,0 sized 50x50 gives a hover ellipse in -2,-2 sized 54x54.
    _x -= 2;
    _y -= 2;
    _width += 4;
    _height += 4;
    g.setColor(selectColor);

    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawOval(_x, _y, _width, _height);
    g2d.setStroke(o_stroke);
    g2d.setColor(o_color);
  }

}
