/*
 * Draws an event node as a six-sided shape with pointed left and right ends and maps it to a
 * WFVariantNode model object. The constructor stores 31, the first of the two type values
 * getComboBoxItem offers, in the first head property. drawFrame and drawHover build the same
 * polygon from the node bounds and the shared arrowInset. drawHover first grows the bounds by 2
 * pixels on each side. Both methods restore the colour and stroke they change.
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
 * 事件节点 工作流模型组件
 */

public class BPMEventNode extends BPMBaseNode {

  public static final String FacadeInfo = "BPMEventNode";

  public static final String O_FacadeInfo = "BPEventNode";

  /**
   * Horizontal pixel distance from each side to where a pointed end meets the top and bottom
   * edges. At a node width of 40 the top and bottom edges shrink to nothing.
   */
  static private int arrowInset = 20;

  public BPMEventNode(IElementClientSite site) {
    super(site);
    this.headProperties.get(0).setValue(31);
  }

  /**
   * 画六边形
   */
  @Override
  public void drawFrame(Graphics2D g2d, boolean selected, final int sx, final int sy) {
    Color o_color = g2d.getColor();
    int _x = this.x + sx;
    int _y = this.y + sy;
    int _width = this.width;
    int _height = this.height;

    Path2D.Double shape = new Path2D.Double();
    // The shadow path is left open. It runs down both slopes of the right point, then along the
    // bottom edge to 4 pixels right of where the left point begins.
    shape.moveTo(_x + _width - BPMEventNode.arrowInset, _y + 3);
    shape.lineTo(_x + _width, _y + _height / 2);
    shape.lineTo(_x + _width - BPMEventNode.arrowInset, _y + _height);
    shape.lineTo(_x + BPMEventNode.arrowInset + 4, _y + _height - 1);

    paintBorderShadow(g2d, shape);

    // The gradient runs from top centre to bottom centre. Because it is cyclic, it repeats past
    // those points instead of clamping.
    g2d.setPaint(new GradientPaint(_x + _width / 2, _y, ColorUtil.parseColor("ff,ff,ff"), _x + _width / 2, _y + _height,
        ColorUtil.parseColor("d8,e9,ff"), true));
    // Vertices go clockwise from the upper left. For x=0, y=0 and a 100x40 node they are (20,0),
    // (0,20), (20,40), (80,40), (100,20), (80,0).
    g2d.fillPolygon(new int[] { _x + BPMEventNode.arrowInset, _x, _x + BPMEventNode.arrowInset,
        _x + _width - BPMEventNode.arrowInset, _x + _width, _x + _width - BPMEventNode.arrowInset }, new int[] { _y,
        _y + _height / 2, _y + _height, _y + _height, _y + _height / 2, _y }, 6);

    g2d.setColor(borderColor);
    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawPolygon(new int[] { _x + BPMEventNode.arrowInset, _x, _x + BPMEventNode.arrowInset,
        _x + _width - BPMEventNode.arrowInset, _x + _width, _x + _width - BPMEventNode.arrowInset }, new int[] { _y,
        _y + _height / 2, _y + _height, _y + _height, _y + _height / 2, _y }, 6);
    // Restoring the colour also clears the gradient paint from the graphics context.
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
        new NameValuePair("等待事件", 35) };

  }

  @Override
  public int getSecondrayType() {
    return 25;
  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFVariantNode(this.clientSite);
  }

  @Override
  public String getFacadeInfo() {
    return FacadeInfo;
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMEventNode(this.clientSite);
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
    // With the grown bounds the points keep the same 20-pixel inset, so the hover outline's
    // pointed ends are slightly steeper than the node's.
    _x -= 2;
    _y -= 2;
    _width += 4;
    _height += 4;
    g.setColor(selectColor);

    Stroke o_stroke = g2d.getStroke();
    g2d.setStroke(new BasicStroke(1));
    g2d.drawPolygon(new int[] { _x + BPMEventNode.arrowInset, _x, _x + BPMEventNode.arrowInset,
        _x + _width - BPMEventNode.arrowInset, _x + _width, _x + _width - BPMEventNode.arrowInset }, new int[] { _y,
        _y + _height / 2, _y + _height, _y + _height, _y + _height / 2, _y }, 6);
    g2d.setStroke(o_stroke);
    g2d.setColor(o_color);

  }
}
