/*
 * Mouse state that drags a flow node with a rubber-band outline and snaps it to other nodes.
 * mousePressed records the press point and the node. mouseDragged computes the moved bounds in
 * panel coordinates, looks for alignment with other nodes, and draws the outline and red dashed
 * guide lines. mouseReleased applies the snapped bounds through the host, and reset then points
 * the host's currentState back to its default state. The anchor, guide and rubber fields carry
 * drawing state from one drag event to the next.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

public final class NodeDragHandler
  implements IOptState
{
  private GraphMouseHandler2 host = null;
  private boolean dragged = false;
  /**
   * These are the positions of the guide lines last drawn, or -1 when there is none, so the next
   * event can draw over and erase them.
   */
  private int guideX = -1;
  private int guideY = -1;
  /**
   * Holds the snap result of the latest drag event. An x or y of -1 means no snap on that axis,
   * and xAlign/yAlign record which edges matched.
   */
  private SnapPoint anchor = new SnapPoint(-1, -1);
  private int pressX = -1;
  private int pressY = -1;
  private Rectangle rubberRect = null;
  private FlowNode dragNode = null;
  
  public NodeDragHandler(GraphMouseHandler2 host)
  {
    this.host = host;
  }
  
  @Override
  public final void mouseClicked(Object source, MouseEvent event) {}
  
  @Override
  public final void mousePressed(Object source, MouseEvent event)
  {
    this.anchor.x = -1;
    this.anchor.y = -1;
    this.dragged = false;
    Point point = event.getPoint();
    this.pressX = point.x;
    this.pressY = point.y;
    this.dragNode = (FlowNode)source;
  }
  
  @Override
  public final void mouseDragged(Object source, MouseEvent event)
  {
    this.dragged = true;
    ExGraphPanel panel = this.host.graph;
    GraphModel model = panel.getActiveModel();
    Point point = event.getPoint();
    // Offsets are measured from the press point. Node coordinates are layer-relative, so the layer
    // origin is added to get panel coordinates, and the result is clamped so it never goes left of
    // or above that origin.
    int dx = point.x - this.pressX;
    int dy = point.y - this.pressY;
    int left = this.dragNode.getX() + panel.getActiveLayer().getX() + dx;
    int top = this.dragNode.getY() + panel.getActiveLayer().getY() + dy;
    if (left < panel.getActiveLayer().getX()) left = panel.getActiveLayer().getX();
    if (top < panel.getActiveLayer().getY()) top = panel.getActiveLayer().getY();
    int width = this.dragNode.getWidth();
    int height = this.dragNode.getHeight();
    FlowNode movingNode = this.dragNode;
    SnapPoint snap = this.anchor;
    int bottom = top + height;
    int right = left + width;
    // Centres add half the size shifted right: left 100 and width 51 give 125.
    int centerX = left + (right - left >> 1);
    int centerY = top + (bottom - top >> 1);
    // Cleared on each event so a snap from an earlier position is not kept once the node moves
    // away.
    snap.x = -1;
    snap.y = -1;
    boolean snappedX = false;
    boolean snappedY = false;
    for (DiagramElement element : (LinkedList<DiagramElement>) model.nodes)
    {
      // Only nodes of primary type 0 other than the dragged one are snap targets.
      if ((element.getPrimaryType() != 0) || 
        ((FlowNode)element == movingNode)) {
        continue;
      }
      FlowNode other = (FlowNode)element;
      int otherLeft = other.getX() + panel.getActiveLayer().getX();
      int otherTop = other.getY() + panel.getActiveLayer().getY();
      int otherRight = otherLeft + other.getWidth();
      int otherBottom = otherTop + other.getHeight();
      int otherCenterX = otherLeft + (otherRight - otherLeft >> 1);
      int otherCenterY = otherTop + (otherBottom - otherTop >> 1);
      // alignment: 0 centers, 1 left/top edges, 2 right/bottom edges, 3 other's right/bottom to own left/top
      if (!snappedX) {
        // Each axis takes the first target that matches, testing edge pairs in the order of the
        // alignment codes. Once both axes have matched, the loop stops.
        if (snappedX = GraphModel.snapX(otherCenterX, centerX, snap))
          snap.xAlign = 0;
        else if (snappedX = GraphModel.snapX(otherLeft, left, snap))
          snap.xAlign = 1;
        else if (snappedX = GraphModel.snapX(otherRight, right, snap))
          snap.xAlign = 2;
        else if (snappedX = GraphModel.snapX(otherRight, left, snap))
          snap.xAlign = 3;
      }
      if (!snappedY) {
        if (snappedY = GraphModel.snapY(otherCenterY, centerY, snap))
          snap.yAlign = 0;
        else if (snappedY = GraphModel.snapY(otherTop, top, snap))
          snap.yAlign = 1;
        else if (snappedY = GraphModel.snapY(otherBottom, bottom, snap))
          snap.yAlign = 2;
        else if (snappedY = GraphModel.snapY(otherBottom, top, snap))
          snap.yAlign = 3;
      }
      if (snappedX && snappedY) {
        break;
      }
    }
    Rectangle rect = new Rectangle(left, top, width, height);
    

    Graphics graphics = panel.getGraphics();
    Color background = panel.getBackground();
    // The previous outline and a flag telling whether one exists are passed with the new one. The
    // new rectangle is then kept for the next event and for the release.
    RubberTool.drawRubberRectangle(graphics, this.rubberRect != null, background, this.rubberRect, rect, 1);
    this.rubberRect = rect;
    
    // guide lines are drawn in XOR mode, so drawing the old line again erases it
    Graphics2D g2 = (Graphics2D)graphics;
    SnapPoint guide = this.anchor;
    
    // One-pixel on, one-pixel off dash pattern.
    BasicStroke dashedStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[] { 1.0F, 1.0F }, 0.0F);
    
    Stroke oldStroke = g2.getStroke();
    g2.setStroke(dashedStroke);
    g2.setXORMode(background);
    Color oldColor = g2.getColor();
    g2.setColor(Color.red);
    
    int panelWidth = this.host.graph.getWidth();
    int panelHeight = this.host.graph.getHeight();
    int snapX = guide.x;
    int snapY = guide.y;
    // A guide line is redrawn only when its position changes: the old one is drawn again to erase
    // it, then the new one spans the whole panel.
    if (this.guideX != snapX) {
      if (this.guideX != -1) {
        g2.drawLine(this.guideX, 0, this.guideX, panelHeight);
      }
      if (snapX != -1) {
        g2.drawLine(snapX, 0, snapX, panelHeight);
      }
      this.guideX = snapX;
    }
    if (this.guideY != snapY) {
      if (this.guideY != -1) {
        g2.drawLine(0, this.guideY, panelWidth, this.guideY);
      }
      if (snapY != -1) {
        g2.drawLine(0, snapY, panelWidth, snapY);
      }
      this.guideY = snapY;
    }
    
    g2.setStroke(oldStroke);
    g2.setColor(oldColor);
  }
  
  @Override
  public final void mouseEntered(Object source, MouseEvent event) {}
  
  @Override
  public final void mouseExited(Object source, MouseEvent event) {}

  @Override
  public final void mouseMoved(Object source, MouseEvent event) {}
  

  @Override
  public final void mouseReleased(Object source, MouseEvent event)
  {
    // A press and release with no drag event in between changes nothing and only resets.
    if (this.dragged) {
      ExGraphPanel panel = this.host.graph;
      int x = this.rubberRect.x;
      int y = this.rubberRect.y;
      int width = this.rubberRect.width;
      int height = this.rubberRect.height;
      // A snapped axis overrides the outline position by its alignment code. With anchor 200 and
      // width 80, centre alignment gives 160 and right alignment gives 120; codes 1 and 3 put the
      // left edge on the anchor.
      if (this.anchor.x != -1) {
        switch (this.anchor.xAlign) {
        case 0: 
          x = this.anchor.x - (width >> 1);
          break;
        case 1: 
          x = this.anchor.x;
          break;
        case 2: 
          x = this.anchor.x - width;
          break;
        case 3: 
          x = this.anchor.x;
        }
      }
      if (this.anchor.y != -1) {
        switch (this.anchor.yAlign) {
        case 0: 
          y = this.anchor.y - (height >> 1);
          break;
        case 1: 
          y = this.anchor.y;
          break;
        case 2: 
          y = this.anchor.y - height;
          break;
        case 3: 
          y = this.anchor.y;
        }
      }
      // Bounds go back to layer-relative coordinates. A single selected node gets new bounds,
      // while several are moved together by the dragged node's offset from where it was.
      int layerX = panel.getActiveLayer().getX();
      int layerY = panel.getActiveLayer().getY();
      GraphModel model = panel.getActiveModel();
      if (model.selected.size() == 1) {
        this.host.notifyMoveNode(this.dragNode, x - layerX, y - layerY, width, height);
      }
      else {
        this.host.graphListener.fireMoveSelectedNodes(
          this.host.graph.getActiveModel().selected, 
          x - this.dragNode.getX() - layerX, 
          y - this.dragNode.getY() - layerY);
      }
      
      this.host.graph.getActiveModel().computeOverlap(this.dragNode);
      this.host.graph.repaint();
    }
    
    // Runs after every release, dragged or not.
    reset();
  }
  

  @Override
  public final void rightMouseReleased(Object source, MouseEvent event) {}
  

  @Override
  public final void resetRubber() {}
  

  @Override
  public final void reset()
  {
    // Clears the snap, guide and outline state and sets the host's currentState to its default
    // state, so the next press starts from scratch.
    this.anchor.x = -1;
    this.anchor.y = -1;
    this.guideX = (this.guideY = -1);
    this.host.currentState = this.host.defaultState;
    this.dragged = false;
    this.rubberRect = null;
  }
}
