/*
 * Configures and draws an automatic-task BPM node that wraps a WFTaskNode as its inner
 * implementation. Its InnerType combo offers task (2) or data map (14), and the constructor
 * selects 2. The frame is a rectangle filled with a vertical white-to-pale-blue gradient and
 * outlined with the border color. Hover drawing outlines a rectangle 2 pixels larger on every side
 * in the selection color.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import unnamed.NameValuePair;
import unnamed.FlowNode;

/**
 * BPM自动任务节点
 */
public class BPMAutoTaskNode extends BPMBaseNode {
  public final static String FacadeInfo = "BPMAutoTaskNode";

  public final static String O_FacadeInfo = "BPAutoTaskNode";

  /**
   * 初始化自动任务节点
   * 
   * @param clientSite
   */
  public BPMAutoTaskNode(IElementClientSite clientSite) {
    super(clientSite);
    // Index 0 of headProperties is the InnerType property the base constructor adds first. Setting
    // its value directly bypasses setPropertyValue, so the WFTaskNode from createInnerNode is
    // kept.
    Property p = headProperties.get(0);
    p.setValue(2);
  }

  @Override
  protected void drawFrame(Graphics2D g, boolean anotherBGColor, int offsetX, int offsetY) {
    Color oldColor = g.getColor();
    int x = this.x + offsetX;
    int y = this.y + offsetY;
    int width = this.width;
    int height = this.height;
    // The gradient runs from the top edge to the bottom edge along the horizontal centre; the
    // final true makes it cyclic beyond those two points.
    GradientPaint paint =
        new GradientPaint((float) (x + width / 2), (float) y, ColorUtil.parseColor("ff,ff,ff"),
            (float) (x + width / 2), (float) (y + height), ColorUtil.parseColor("d8,e9,ff"), true);
    g.setPaint(paint);
    g.fillRect(x, y, width, height);
    g.setColor(borderColor);

    Stroke oldStroke = g.getStroke();
    g.setStroke(new BasicStroke(1.0f));
    g.drawRect(x, y, width, height);

    g.setColor(oldColor);
    g.setStroke(oldStroke);
  }

  @Override
  public int getSecondrayType() {
    // 22 matches the BPMAutoTaskNode case in NodeCreateFactory.
    return 22;
  }

  @Override
  public String getFacadeInfo() {
    return FacadeInfo;
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMAutoTaskNode(clientSite);
  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFTaskNode(clientSite);
  }

  @Override
  public NameValuePair[] getComboBoxItem() {
    // Values are NodeCreateFactory codes: choosing 14 makes setPropertyValue replace the inner
    // node with a WFDataMapNode.
    NameValuePair[] type =
        {new NameValuePair("任务", 2), new NameValuePair("数据映射", 14),};
    return type;
  }

  /**
   * 重绘边框
   */
  @Override
  public void drawHover(Graphics gd, boolean anotherBGColor, IElementDrawAspect aspect, int offsetX, int offsetY) {
    Graphics2D g = (Graphics2D) gd;
    Color oldColor = gd.getColor();
    int x = this.x + offsetX;
    int y = this.y + offsetY;
    int width = this.width;
    int height = this.height;

    // Example: a node at (100, 50) sized 80×40 with zero offsets gets its hover outline at (98,
    // 48) sized 84×44.
    x -= 2;
    y -= 2;
    width += 4;
    height += 4;

    gd.setColor(selectColor);

    Stroke oldStroke = g.getStroke();
    g.setStroke(new BasicStroke(1.0f));
    g.drawRect(x, y, width, height);
    g.setStroke(oldStroke);

    gd.setColor(oldColor);
  }
}
