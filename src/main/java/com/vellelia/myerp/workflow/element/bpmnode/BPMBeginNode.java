/*
 * Start node of a BPM diagram, backed by a WFBeginNode, whose only InnerType choice is code 1. It
 * draws a shadowed rounded rectangle with corner arcs of 40, a white-to-pale-green gradient fill
 * and a green border, and writes its caption in dark green. Hover outlines a rounded rectangle 2
 * pixels larger on each side. It carries a TWorkflowProperty that it exposes as its appended
 * property holder, and its inplace editor is inset 5 pixels from each edge.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.wfnode.WFBeginNode;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import unnamed.NameValuePair;
import unnamed.FlowNode;

public class BPMBeginNode extends BPMBaseNode {

  public static final String FacadeInfo = "BPMBeginNode";

  public static final String O_FacadeInfo = "BPBeginNode";

  /**
   * Initialised only after the BPMBaseNode constructor finishes. setWorkflowProperty replaces the
   * whole object, and getAppendPropertyHolder returns that same instance.
   */
  private TWorkflowProperty workflowProperty = new TWorkflowProperty(true, false);

  public BPMBeginNode(IElementClientSite clientSite) {
    super(clientSite);
    // Sets InnerType to 1, matching the WFBeginNode that createInnerNode returns.
    Property p = headProperties.get(0);
    p.setValue(1);
  }

  @Override
  public NameValuePair[] getComboBoxItem() {
    NameValuePair[] type =
      {new NameValuePair("开始节点", 1)};
    return type;
  }

  @Override
  public boolean isNeedSubOptButton() {
    return true;
  }

  @Override
  protected final FlowNode createInnerNode() {
    return new WFBeginNode(clientSite);
  }

  @Override
  public void drawFrame(Graphics2D g, boolean anotherBGColor, int offsetX, int offsetY) {
    Color oldColor = g.getColor();
    int x = this.x + offsetX;
    int y = this.y + offsetY;
    int width = this.width;
    int height = this.height;
    // The shadow shape is shifted 2 right and 3 down and is 1.5 pixels smaller; it is painted
    // before the fill, so only the part beyond the fill edge shows.
    paintBorderShadow(g, new RoundRectangle2D.Float(x + 2.0f, y + 3.0f, width - 1.5f, height - 1.5f, 40, 40));
    GradientPaint paint =
        new GradientPaint((float) (x + width / 2), (float) y, ColorUtil.parseColor("ff,ff,ff"),
            (float) (x + width / 2), (float) (y + height), ColorUtil.parseColor("e3,f6,e0"), true);
    g.setPaint(paint);
    g.fillRoundRect(x, y, width, height, 40, 40);
    g.setColor(ColorUtil.parseColor("30,bb,0b"));

    Stroke oldStroke = g.getStroke();
    g.setStroke(new BasicStroke(1.0f));
    g.drawRoundRect(x, y, width, height, 40, 40);
    g.setColor(oldColor);
    g.setStroke(oldStroke);
  }

  @Override
  public void drawCaption(Graphics2D g, boolean anotherBGColor, int offsetX, int offsetY) {
    // The base drawCaption reads the textColor field, so it is swapped for this call only and put
    // back afterwards.
    Color oldColor = textColor;
    textColor = ColorUtil.parseColor("18,4f,0e");
    super.drawCaption(g, anotherBGColor, offsetX, offsetY);
    textColor = oldColor;
  }

  @Override
  public int getSecondrayType() {
    // 18 matches the BPMBeginNode case in NodeCreateFactory.
    return 18;
  }

  @Override
  public String getFacadeInfo() {
    return FacadeInfo;
  }

  @Override
  public BPMBaseNode newInstance() {
    return new BPMBeginNode(clientSite);
  }

  /**
   * 获取工作流属性
   */
  public TWorkflowProperty getWorkflowProperty() {
    return workflowProperty;
  }

  /**
   * 设置工作流属性
   */
  public void setWorkflowProperty(TWorkflowProperty workflowProperty) {
    this.workflowProperty = workflowProperty;
  }

  /**
   * 获得附加的PropertyHolder
   */
  @Override
  public PropertyHolder getAppendPropertyHolder() {
    return workflowProperty;
  }

  /**
   * 设置InplaceEditor的rect
   */
  @Override
  public void prepareInplaceEditorRect(Rectangle rect, int offsetX, int offsetY) {
    // Example: a node at (100, 50) sized 80×40 with zero offsets gives an editor rectangle at
    // (105, 55) sized 70×30.
    rect.setBounds(x + offsetX + 5, y + offsetY + 5, width - 10, height - 10);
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
    // The outline grows by 2 pixels on each side and keeps the frame's 40-pixel arcs, so it
    // surrounds the rounded border.
    x -= 2;
    y -= 2;
    width += 4;
    height += 4;
    gd.setColor(selectColor);

    Stroke oldStroke = g.getStroke();
    g.setStroke(new BasicStroke(1.0f));
    g.drawRoundRect(x, y, width, height, 40, 40);
    g.setStroke(oldStroke);

    gd.setColor(oldColor);
  }

}
