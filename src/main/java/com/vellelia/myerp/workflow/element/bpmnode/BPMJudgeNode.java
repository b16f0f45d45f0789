/*
 * Draws a decision node as a diamond whose corners touch the middle of each side of the bounds,
 * and maps it to a WFDecisionNode model object. The constructor stores type value 3, the only
 * value getComboBoxItem offers, in the first head property. drawFrame paints an open shadow path,
 * a gradient-filled diamond and a one-pixel border. drawHover draws the same diamond on bounds
 * grown 2 pixels per side. Each method restores the colour and stroke it changed.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFDecisionNode;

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
 * 判断节点 工作流模型组件
 */

public class BPMJudgeNode extends BPMBaseNode {

  public static final String FacadeInfo = "BPMJudgeNode";

  public static final String O_FacadeInfo = "BPJudgeNode";

  public BPMJudgeNode(IElementClientSite site) {
    super(site);
    this.headProperties.get(0).setValue(3);
  }

  /**
   * 画菱形
   */
  @Override
  protected void drawFrame(Graphics2D g2d, boolean selected, final int sx, final int sy) {
    Color o_color = g2d.getColor();
    int _x = this.x + sx;
    int _y = this.y + sy;
    int _width = this.width;
    int _height = this.height;

    Path2D.Double shape = new Path2D.Double();
    // For x=0, y=0 and an 80x40 node the path goes (20,28), (40,40), (80,20), (40,4). It follows
    // the lower-left, lower-right and upper-right edges just inside the diamond. Integer division
    // truncates odd sizes.
    shape.moveTo(_x + _width / 4, _y + _height * 3 / 4 - 2);
    shape.lineTo(_x + _width / 2, _y + _height);
    shape.lineTo(_x + _width, _y + _height / 2);
    shape.lineTo(_x + _width / 2, _y + 4);

    paintBorderShadow(g2d, shape);

    // A cyclic gradient from top centre to bottom centre.
    g2d.setPaint(new GradientPaint(_x + _width / 2, _y, ColorUtil.parseColor("ff,ff,ff"), _x + _width / 2, _y + _height,
        ColorUtil.parseColor("d8,e9,ff"), true));

    // Corners in order top, left, bottom, right. For the 80x40 node above they are (40,0), (0,20),
    // (40,40), (80,20).
    g2d.fillPolygon(new int[] { _x + _width / 2, _x, _x + _width / 2, _x + _width }, new int[] { _y, _y + _height / 2,
        _y + _height, _y + _height / 2 }, 4);

    g2d.setColor(borderColor);
    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawPolygon(new int[] { _x + _width / 2, _x, _x + _width / 2, _x + _width }, new int[] { _y, _y + _height / 2,
        _y + _height, _y + _height / 2 }, 4);
    // Putting the colour back also replaces the gradient paint.
    g2d.setColor(o_color);
    g2d.setStroke(o_stroke);

  }

  /**
   * 节点类型下拉框的选项
   */
  @Override
  public NameValuePair[] getComboBoxItem() {
    NameValuePair[] ret;
    return ret = new NameValuePair[] { new NameValuePair("选择节点", 3) };

  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFDecisionNode(this.clientSite);
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMJudgeNode(this.clientSite);
  }

  @Override
  public int getSecondrayType() {
    return 24;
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
    // Growing the bounds moves every corner 2 pixels outward. The 80x40 node's hover diamond has
    // corners (40,-2), (-2,20), (40,42), (82,20).
    _x -= 2;
    _y -= 2;
    _width += 4;
    _height += 4;
    g.setColor(selectColor);

    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawPolygon(new int[] { _x + _width / 2, _x, _x + _width / 2, _x + _width }, new int[] { _y, _y + _height / 2,
        _y + _height, _y + _height / 2 }, 4);
    g2d.setStroke(o_stroke);
    g2d.setColor(o_color);

  }
}
