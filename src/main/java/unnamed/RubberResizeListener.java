/*
 * Mouse state that resizes a flow node by one of eight handles, drawing a rubber-band outline.
 * mousePressed records the node, the handle and its original edges; each mouseDragged moves the
 * edges that handle controls by the mouse offset, looks for another node's edge or centre line to
 * snap to, and redraws the XOR rubber rectangle and dashed red guide lines. mouseReleased swaps in
 * snapped coordinates, reports the new bounds to the host and repaints; reset then clears the
 * state and returns the host to its default state.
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

public final class RubberResizeListener
  implements IOptState
{
  private GraphMouseHandler2 host = null;
  private boolean dragging = false;
  
  /**
   * Guide lines now drawn in XOR mode, -1 for none; drawing a line again erases it, so these
   * record what has to be drawn over to remove it.
   */
  private int lastDrawnX = -1;
  private int lastDrawnY = -1;
  
  /**
   * Snap result of the current drag: x or y stays -1 when that axis did not snap, and xAlign or
   * yAlign record a match on another node's left or top (0), centre (1) or right or bottom (2).
   */
  private SnapPoint snapPoint = new SnapPoint(-1, -1);
  
  private int pressX = -1;
  private int pressY = -1;
  
  /**
   * Edges being dragged; they start equal to the orig* values, and only the edges the handle
   * controls change.
   */
  private int newLeft = -1;
  private int newTop = -1;
  private int newRight = -1;
  private int newBottom = -1;
  
  private int origLeft = -1;
  private int origTop = -1;
  private int origRight = -1;
  private int origBottom = -1;
  
  /**
   * Rectangle last drawn, erased by the next XOR draw; null before the first drag.
   */
  private Rectangle rubberBounds = null;
  
  private FlowNode target = null;
  /**
   * Handle pressed, 0 to 7 round the node: 0 top-left, 1 left, 2 bottom-left, 3 bottom, 4
   * bottom-right, 5 right, 6 top-right, 7 top.
   */
  private int handleIndex = -1;
  
  public RubberResizeListener(GraphMouseHandler2 host)
  {
    this.host = host;
  }
  
  @Override
  public final void mouseClicked(Object obj, MouseEvent evt) {}
  
  @Override
  public final void mouseDragged(Object obj, MouseEvent evt)
  {
    // A non-resizable node ignores the drag, and dragging stays false, so release changes nothing.
    if (!this.target.isResizable()) {
      return;
    }
    this.dragging = true;
    
    GraphModel model = this.host.graph.getActiveModel();
    
    Point pt = evt.getPoint();
    // Pressing at (100,50) and dragging to (112,45) gives dx 12 and dy -5; with handle 5 the right
    // edge moves 12 to the right.
    int dx = pt.x - this.pressX;
    int dy = pt.y - this.pressY;
    
    boolean resizeHorz = false;
    boolean resizeV = false;
    switch (this.handleIndex)
    {
    case 0: 
      dragTop(dy);
      dragLeft(dx);
      resizeHorz = true;
      resizeV = true;
      break;
    case 1: 
      dragLeft(dx);
      resizeHorz = true;
      break;
    case 2: 
      dragBottom(dy);
      dragLeft(dx);
      resizeHorz = true;
      resizeV = true;
      break;
    case 3: 
      dragBottom(dy);
      resizeV = true;
      break;
    case 4: 
      dragBottom(dy);
      dragRight(dx);
      resizeHorz = true;
      resizeV = true;
      break;
    case 5: 
      dragRight(dx);
      resizeHorz = true;
      break;
    case 6: 
      dragTop(dy);
      dragRight(dx);
      resizeHorz = true;
      resizeV = true;
      break;
    case 7: 
      dragTop(dy);
      resizeV = true;
    }
    // The snap is searched afresh on every move.
    this.snapPoint.x = -1;
    this.snapPoint.y = -1;
    boolean isSnappedX = false;
    boolean isSnappedY = false;
    // Only other nodes (primary type 0) are checked, and only on the axes the handle moves, trying
    // left or top, then centre, then right or bottom; the first match on an axis wins, and the
    // loop stops once both axes have snapped.
    for (DiagramElement element : model.elements)
    {
      if (element.getPrimaryType() != 0) {
        continue;
      }
      FlowNode node = (FlowNode)element;
      if (node == this.target) {
        continue;
      }
      int l = node.getX();
      int t = node.getY();
      int r = l + node.getWidth();
      int b = t + node.getHeight();
      // Centre by halving the width with a shift: l 10 and r 31 give 10 + (21 >> 1) = 20.
      int center = l + (r - l >> 1);
      int cv = t + (b - t >> 1);
      if (resizeHorz)
      {
        if (!isSnappedX)
        {
          isSnappedX = GraphModel.snapX(l, pt.x, this.snapPoint);
          if (!isSnappedX)
          {
            isSnappedX = GraphModel.snapX(center, pt.x, this.snapPoint);
            if (isSnappedX) {
              this.snapPoint.xAlign = 1;
            }
          }
          else
          {
            this.snapPoint.xAlign = 0;
          }
          if (!isSnappedX)
          {
            isSnappedX = GraphModel.snapX(r, pt.x, this.snapPoint);
            if (isSnappedX) {
              this.snapPoint.xAlign = 2;
            }
          }
        }
      }
      if ((resizeV) && 
        (!isSnappedY))
      {
        isSnappedY = GraphModel.snapY(t, pt.y, this.snapPoint);
        if (!isSnappedY)
        {
          isSnappedY = GraphModel.snapY(cv, pt.y, this.snapPoint);
          if (isSnappedY) {
            this.snapPoint.yAlign = 1;
          }
        }
        else
        {
          this.snapPoint.yAlign = 0;
        }
        if (!isSnappedY)
        {
          isSnappedY = GraphModel.snapY(b, pt.y, this.snapPoint);
          if (isSnappedY) {
            this.snapPoint.yAlign = 2;
          }
        }
      }
      if ((isSnappedX) && (isSnappedY)) {
        break;
      }
    }
    // Normalised so the rectangle stays valid when an edge passes its opposite: left 80 and right
    // 40 give x 40 and width 40.
    int minX = Math.min(this.newLeft, this.newRight);
    int minY = Math.min(this.newTop, this.newBottom);
    int maxX = Math.abs(this.newRight - this.newLeft);
    int maxY = Math.abs(this.newBottom - this.newTop);
    
    // The rectangle is offset by the active layer's position before drawing.
    int xx = this.host.graph.getActiveLayer().getX();
    int yy = this.host.graph.getActiveLayer().getY();
    Rectangle rubber = new Rectangle(minX + xx, minY + yy, maxX, maxY);
    
    Graphics g = this.host.graph.getGraphics();
    
    Color color = this.host.graph.getBackground();
    // Erases the previous rectangle when there is one, draws the new one, and keeps it for the
    // next erase.
    RubberTool.drawRubberRectangle(g, this.rubberBounds != null, color, this.rubberBounds, rubber, 1);
    this.rubberBounds = rubber;
    
    Graphics2D g2 = (Graphics2D)g;
    
    // Dotted stroke of one unit on and one off; in XOR mode a second draw of the same line removes
    // it.
    Stroke s = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[] { 1.0F, 1.0F }, 0.0F);
    Stroke old = g2.getStroke();
    g2.setStroke(s);
    
    g2.setXORMode(color);
    Color oldColor = g2.getColor();
    g2.setColor(Color.red);
    
    int w = this.host.graph.getWidth();
    int h = this.host.graph.getHeight();
    int nx = this.snapPoint.x;
    int ny = this.snapPoint.y;
    // A guide line is redrawn only when its snap position changed: the old line is drawn again to
    // erase it and the new one is drawn, -1 meaning none.
    if (this.lastDrawnX != nx)
    {
      if (this.lastDrawnX != -1) {
        g2.drawLine(this.lastDrawnX, 0, this.lastDrawnX, h);
      }
      if (nx != -1) {
        g2.drawLine(nx, 0, nx, h);
      }
      this.lastDrawnX = nx;
    }
    if (this.lastDrawnY != ny)
    {
      if (this.lastDrawnY != -1) {
        g2.drawLine(0, this.lastDrawnY, w, this.lastDrawnY);
      }
      if (ny != -1) {
        g2.drawLine(0, ny, w, ny);
      }
      this.lastDrawnY = ny;
    }
    g2.setStroke(old);
    g2.setColor(oldColor);
  }
  
  /**
   * Each helper works from the original edge, not the last drag, so offsets never pile up.
   */
  private void dragLeft(int dx)
  {
    this.newLeft = (this.origLeft + dx);
  }
  
  private void dragRight(int dx)
  {
    this.newRight = (this.origRight + dx);
  }
  
  private void dragTop(int dy)
  {
    this.newTop = (this.origTop + dy);
  }
  
  private void dragBottom(int dy)
  {
    this.newBottom = (this.origBottom + dy);
  }
  
  @Override
  public final void mouseEntered(Object obj, MouseEvent evt) {}
  
  @Override
  public final void mouseExited(Object obj, MouseEvent evt) {}
  
  @Override
  public final void mouseMoved(Object obj, MouseEvent evt) {}
  
  @Override
  public final void mousePressed(Object obj, MouseEvent evt)
  {
    // obj must be an ItemIndexPair naming the node and handle; null leaves every field as it was.
    ItemIndexPair pair = (ItemIndexPair)obj;
    if (pair == null) {
      return;
    }
    this.target = pair.item;
    if (!this.target.isResizable()) {
      return;
    }
    this.handleIndex = pair.index;
    
    // Edges become absolute coordinates: a node at (10,20) sized 100 by 40 gives left 10, top 20,
    // right 110, bottom 60.
    this.newLeft = this.target.getX();
    this.newTop = this.target.getY();
    this.newRight = (this.newLeft + this.target.getWidth());
    this.newBottom = (this.newTop + this.target.getHeight());
    
    this.origLeft = this.newLeft;
    this.origTop = this.newTop;
    this.origRight = this.newRight;
    this.origBottom = this.newBottom;
    
    this.snapPoint.x = -1;
    this.snapPoint.y = -1;
    
    // A press alone is not a resize; release applies bounds only after a drag.
    this.dragging = false;
    Point pt = evt.getPoint();
    this.pressX = pt.x;
    this.pressY = pt.y;
  }
  
  @Override
  public final void mouseReleased(Object obj, MouseEvent evt)
  {
    if (!this.target.isResizable()) {
      reset();
      return;
    }
    if (this.dragging)
    {
      ExGraphPanel graph = this.host.graph;
      // Only the edges this handle moves take the snapped coordinate, and only on axes that
      // snapped; handle 5 with snap x 120 sets the right edge to 120 whatever the offset was.
      switch (this.handleIndex)
      {
      case 0: 
        this.newTop = (this.snapPoint.y == -1 ? this.newTop : this.snapPoint.y);
        this.newLeft = (this.snapPoint.x == -1 ? this.newLeft : this.snapPoint.x);
        break;
      case 1: 
        this.newLeft = (this.snapPoint.x == -1 ? this.newLeft : this.snapPoint.x);
        break;
      case 2: 
        this.newBottom = (this.snapPoint.y == -1 ? this.newBottom : this.snapPoint.y);
        this.newLeft = (this.snapPoint.x == -1 ? this.newLeft : this.snapPoint.x);
        break;
      case 3: 
        this.newBottom = (this.snapPoint.y == -1 ? this.newBottom : this.snapPoint.y);
        break;
      case 4: 
        this.newBottom = (this.snapPoint.y == -1 ? this.newBottom : this.snapPoint.y);
        this.newRight = (this.snapPoint.x == -1 ? this.newRight : this.snapPoint.x);
        break;
      case 5: 
        this.newRight = (this.snapPoint.x == -1 ? this.newRight : this.snapPoint.x);
        break;
      case 6: 
        this.newTop = (this.snapPoint.y == -1 ? this.newTop : this.snapPoint.y);
        this.newRight = (this.snapPoint.x == -1 ? this.newRight : this.snapPoint.x);
        break;
      case 7: 
        this.newTop = (this.snapPoint.y == -1 ? this.newTop : this.snapPoint.y);
      }
      // Bounds go out as left, top, right minus left and bottom minus top.
      this.host.notifyMoveNode(this.target, this.newLeft, this.newTop, this.newRight - this.newLeft, this.newBottom - this.newTop);
      
      graph.repaint();
    }
    // Runs whether or not a drag happened.
    reset();
  }
  
  /**
   * Puts every coordinate back to -1, forgets the drawn rectangle and guide lines and returns the
   * host to its default state; target and handleIndex keep their last values.
   */
  @Override
  public final void reset()
  {
    this.snapPoint.x = -1;
    this.snapPoint.y = -1;
    
    this.newLeft = -1;
    this.newTop = -1;
    this.newRight = -1;
    this.newBottom = -1;
    
    this.origLeft = -1;
    this.origTop = -1;
    this.origRight = -1;
    this.origBottom = -1;
    
    this.lastDrawnX = -1;
    this.lastDrawnY = -1;
    
    this.host.currentState = this.host.defaultState;
    this.dragging = false;
    this.rubberBounds = null;
  }
  
  @Override
  public final void rightMouseReleased(Object obj, MouseEvent evt) {}
  
  @Override
  public final void resetRubber() {}
}
