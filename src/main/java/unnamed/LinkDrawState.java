/*
 * Runs the canvas mode for drawing a link from one field node to another. A link can be made by
 * dragging from a source node and releasing over a target, or by clicking the source, moving, and
 * clicking the target. mousePressed records the source and counts presses. mouseDragged and
 * mouseMoved redraw a dashed rubber line from the source to the pointer and choose the cursor.
 * mouseReleased hit-tests the pointer, fires a new-link event on the model's listener, and then
 * reset hands the owning view back to its select state.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public final class LinkDrawState implements IOptState {
  /**
   * Owner whose host component supplies the model, graphics and cursors, and whose currentState is
   * switched back on reset.
   */
  private OptStateMouseListener view = null;
  private BillFieldNode source = null;
  /**
   * Endpoints of the line drawn most recently; null means no line has been drawn since the last
   * reset.
   */
  private Point lastStartPoint = null;
  private Point lastEndPoint = null;
  /**
   * Counts presses since the last reset; in click-move-click mode the link is made on the release
   * after the second press.
   */
  private int pressCount = 0;
  /**
   * The two flags are always set as a pair of opposites and tell mouseReleased whether the last
   * motion was a drag or a move.
   */
  private boolean isDragged = false;
  private boolean isMoved = false;

  public LinkDrawState(OptStateMouseListener view) {
    this.view = view;
  }

  @Override
  public final void mouseClicked(Object node, MouseEvent e) {
  }

  @Override
  public final void mouseDragged(Object node, MouseEvent e) {
    // Motion before a usable source has been pressed draws nothing.
    if(this.source != null) {
      this.isDragged = true;
      this.isMoved = false;
      this.updateRubberLine(e);
    }
  }

  @Override
  public final void mouseEntered(Object node, MouseEvent e) {
  }

  @Override
  public final void mouseExited(Object node, MouseEvent e) {
  }

  @Override
  public final void mouseMoved(Object node, MouseEvent e) {
    if(this.source != null) {
      this.isDragged = false;
      this.isMoved = true;
      this.updateRubberLine(e);
    }
  }

  private void updateRubberLine(MouseEvent e) {
    Point point = e.getPoint();
    RelationCanvasModel m = this.view.host.getModel();
    FormControl target = m.hitTest(point.x, point.y);
    // Only the cursor depends on the highlighted and parent checks; mouseReleased tests only
    // showHint before firing a link.
    if(target instanceof BillFieldNode && !((BillFieldNode)target).showHint && !((BillFieldNode)target).highlighted && ((BillFieldNode)target).getParent() != this.source.getParent()) {
      this.view.host.useHandCursor();
    } else {
      this.view.host.useNoDropCursor();
    }

    // The line starts at the midpoint of the source's right edge, e.g. bounds x=100, width=50,
    // y=20, height=30 give (150, 35).
    Point startPoint = new Point(this.source.getBounds().x + this.source.getBounds().width, this.source.getBounds().y + this.source.getBounds().height / 2);
    Point endPoint = point;
    // Drawing goes straight to the host's Graphics rather than through painting, so the repaint
    // after a release is what clears it.
    Graphics g = this.view.host.getGraphics();
    Color bgc = this.view.host.getBackground();
    Color oldColor = g.getColor();
    Color svgRed = ColorUtil.parseColor("72,a5,ea");
    g.setColor(svgRed);
    Stroke oldStroke = ((Graphics2D)g).getStroke();
    float[] dash = new float[]{8.0F, 7.0F};
    BasicStroke bs = new BasicStroke(3.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, dash, 0.0F);
    ((Graphics2D)g).setStroke(bs);
    // The flag is false on the first draw; after that the previous endpoints and the background
    // colour are passed along with the new ones.
    RubberTool.drawSolidRubberLine(g, this.lastStartPoint != null, bgc, this.lastStartPoint, this.lastEndPoint, startPoint, endPoint, 1);
    ((Graphics2D)g).setStroke(oldStroke);
    g.setColor(oldColor);
    // Kept so the next redraw knows which line came before.
    this.lastStartPoint = startPoint;
    this.lastEndPoint = endPoint;
  }

  @Override
  public final void mousePressed(Object node, MouseEvent e) {
    // Only the first press chooses the source; the second press of a click-move-click keeps it.
    if(this.pressCount == 0) {
      this.source = (BillFieldNode)node;
      if(this.source == null) {
        return;
      }

      // A node showing a hint cannot start a link, and the press count stays at 0.
      if(this.source.showHint) {
        this.source = null;
        return;
      }
    }

    // Not reached when the first press found no usable source.
    ++this.pressCount;
  }

  @Override
  public final void mouseReleased(Object node, MouseEvent e) {
    if(this.source == null) {
      this.reset();
    } else {
      RelationCanvasModel model = this.view.host.getModel();
      // Neither flag is set on the release of the first click, so that release keeps the source;
      // moving then sets isMoved, and the release after the second press ends the gesture.
      if(this.isMoved) {
        if(this.pressCount == 2) {
          Point target = e.getPoint();
          FormControl hit = model.hitTest(target.x, target.y);
          if(hit != null && hit instanceof BillFieldNode) {
            BillFieldNode targetNode = (BillFieldNode)hit;
            // A target showing a hint gets no link, but the state is still reset below.
            if(!targetNode.showHint) {
              this.view.host.getModel().getListener().fireNewLink(this.source, targetNode);
            }
          }
        }

        this.reset();
        this.view.host.repaint();
      } else if(this.isDragged) {
        Point dropPoint = e.getPoint();
        FormControl dropped = model.hitTest(dropPoint.x, dropPoint.y);
        if(dropped != null && dropped instanceof BillFieldNode) {
          BillFieldNode dropNode = (BillFieldNode)dropped;
          if(!dropNode.showHint) {
            this.view.host.getModel().getListener().fireNewLink(this.source, dropNode);
          }
        }

        this.reset();
        this.view.host.repaint();
      }

    }
  }

  @Override
  public final void reset() {
    // Restores the default cursor and hands control back to the view's select state, so this state
    // handles no further events until chosen again.
    this.view.host.useDefaultCursor();
    this.view.currentState = this.view.selectState;
    this.pressCount = 0;
    this.lastStartPoint = null;
    this.lastEndPoint = null;
    this.source = null;
    this.isDragged = false;
    this.isMoved = false;
  }
}
