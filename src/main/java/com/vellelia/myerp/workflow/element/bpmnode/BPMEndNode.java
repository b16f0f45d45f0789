/*
 * Draws the end node of a process diagram as a rounded rectangle and maps it to a WFEndNode model
 * object. The constructor stores type value 9, the only value getComboBoxItem offers, in the first
 * head property. drawFrame paints shadow, gradient fill and border in that order. drawCaption
 * borrows the shared static text colour for one call. drawHover outlines a rounded rectangle 2
 * pixels larger on every side. Each drawing method puts back the colour and stroke it changed.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFEndNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import unnamed.FlowNode;
import unnamed.NameValuePair;

/**
 * 结束节点.
 */

public class BPMEndNode extends BPMBaseNode {

  public static final String FacadeInfo = "BPMEndNode";

  public static final String O_FacadeInfo = "BPEndNode";

  public BPMEndNode(IElementClientSite site) {
    super(site);
    // The first head property holds the node type, and 9 matches the single combo box entry below.
    this.headProperties.get(0).setValue(9);
  }

  /**
   * 画圆角矩形
   */
  @Override
  public void drawFrame(Graphics2D g2d, boolean selected, final int sx, final int sy) {
    Color o_color = g2d.getColor();
    int _x = this.x + sx;
    int _y = this.y + sy;
    int _width = this.width;
    int _height = this.height;

    // The shadow shape is shifted 2 right and 3 down and shrunk by 1.5. It is painted before the
    // fill, so the fill lies over any part they share.
    paintBorderShadow(g2d, new RoundRectangle2D.Float(_x + 2, _y + 3, _width - 1.5f, _height - 1.5f, 40, 40));

    g2d.setPaint(new GradientPaint(_x + _width / 2, _y, ColorUtil.parseColor("ff,ff,ff"), _x + _width / 2, _y + _height,
        ColorUtil.parseColor("f6,e0,ec"), true));
    g2d.fillRoundRect(_x, _y, _width, _height, 40, 40);

    g2d.setColor(ColorUtil.parseColor("cc,0b,9c"));
    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawRoundRect(_x, _y, _width, _height, 40, 40);
    // Setting the colour back also replaces the gradient paint set above, so later drawing on this
    // context does not inherit the gradient.
    g2d.setColor(o_color);
    g2d.setStroke(o_stroke);

  }

  @Override
  public void drawCaption(Graphics2D g2d, boolean selected, final int sx, final int sy) {
    Color o_color = BPMEndNode.textColor;
    // textColor is static and shared by every node, so it is changed only around the super call
    // and then restored for the others.
    BPMEndNode.textColor = ColorUtil.parseColor("65,11,33");
    super.drawCaption(g2d, selected, sx, sy);
    BPMEndNode.textColor = o_color;
  }

  /**
   * 节点类型下拉框的选项
   */
  @Override
  public NameValuePair[] getComboBoxItem() {
    NameValuePair[] ret;
    return ret = new NameValuePair[] { new NameValuePair("结束节点", 9) };

  }

  @Override
  public int getSecondrayType() {
    return 19;
  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFEndNode(this.clientSite);
  }

  @Override
  public String getFacadeInfo() {
    return FacadeInfo;
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMEndNode(this.clientSite);
  }

  @Override
  public void prepareInplaceEditorRect(Rectangle rect, int dx, int dy) {
    // Insets the editor 5 pixels on each side: a node at 100,50 sized 80x40 with zero offsets
    // gives an editor at 105,55 sized 70x30.
    rect.setBounds(this.x + dx + 5, this.y + dy + 5, this.width - 10, this.height - 10);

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
    // Grows the outline 2 pixels each way, so that same node gets a hover frame at 98,48 sized
    // 84x44.
    _x -= 2;
    _y -= 2;
    _width += 4;
    _height += 4;
    g.setColor(selectColor);

    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawRoundRect(_x, _y, _width, _height, 40, 40);
    g2d.setStroke(o_stroke);

    g2d.setColor(o_color);

  }
}
