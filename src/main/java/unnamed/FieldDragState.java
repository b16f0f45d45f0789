/*
 * Drags a field node to a new position inside its table figure. A press records the field, its
 * figure, its starting index and a proxy copy at the same bounds. A drag moves the proxy with the
 * pointer and reorders the figure's column list as it goes. The release either reports the
 * exchange to the graph or puts the field back, then reset returns the pane to its select state.
 */
package unnamed;

import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class FieldDragState implements IOptState {
  private OptStateMouseListener pane = null;
  private EntityTableFigure container = null;
  private BillFieldNode dragged = null;
  private BillFieldNode proxy = null;
  private int lastX = -1;
  private int lastY = -1;
  /**
   * Index of the field before the drag, used to put it back when the drop misses every field.
   */
  private int originIndex = -1;

  public FieldDragState(final OptStateMouseListener pane) {
    this.pane = pane;
  }

  @Override
  public final void mouseClicked(final Object args, final MouseEvent e) {
  }

  @Override
  public final void mouseDragged(final Object source, final MouseEvent e) {
    if (this.proxy != null && this.container != null) {
      final int _xDiff = e.getPoint().x - this.lastX;
      final int _yDiff = e.getPoint().y - this.lastY;
      final Rectangle _rect = this.proxy.getBounds();
      this.proxy.setLocation(_rect.x + _xDiff, _rect.y + _yDiff);
      final Point p = e.getPoint();
      final EntityTableFigure container = this.container;

      for (int i = 0; i < container.columns.size(); i++) {
        final BillFieldNode field = this.container.columns.get(i);

        // Removing the field first shifts later indexes down, then the field is inserted at the
        // hovered index; with [A, B, C], dragging A over C gives [B, C, A].
        if (field.contains(p) && field != this.dragged) {
          this.container.columns.remove(this.dragged);
          this.container.columns.add(i, this.dragged);
          break;
        }
      }

      this.pane.host.getModel().anchor = this.proxy;
      this.pane.host.repaint();
      this.lastX = e.getPoint().x;
      this.lastY = e.getPoint().y;
    }
  }

  @Override
  public final void mouseEntered(final Object args, final MouseEvent e) {
  }

  @Override
  public final void mouseExited(final Object args, final MouseEvent e) {
  }

  @Override
  public final void mouseMoved(final Object args, final MouseEvent e) {
  }

  @Override
  public final void mousePressed(final Object args, final MouseEvent e) {
    this.dragged = (BillFieldNode)args;
    if (this.dragged != null) {
      this.container = (EntityTableFigure)this.dragged.getParent();
      this.originIndex = this.container.columns.indexOf(this.dragged);
      this.proxy = new BillFieldNode(this.dragged.dataField, this.container.getIndex());
      this.proxy.setBounds(this.dragged.getBounds().x, this.dragged.getBounds().y, this.dragged.getBounds().width,
          this.dragged.getBounds().height);
      this.lastX = e.getPoint().x;
      this.lastY = e.getPoint().y;
    }
  }

  @Override
  public final void mouseReleased(final Object args, final MouseEvent e) {
    int targetIndex = -1;
    boolean found = false;

    for (int i = 0; i < this.container.columns.size(); i++) {
      final BillFieldNode field = this.container.columns.get(i);

      // The dragged field counts here too, so after the live reordering a drop on it reports its
      // current index as the target.
      if (field.contains(e.getPoint())) {
        targetIndex = i;
        found = true;
        break;
      }
    }

    if (found) {
      this.pane.host.getGraph().fireExchangeField(this.dragged, this.originIndex, targetIndex);
    }
    else {
      this.container.columns.remove(this.dragged);
      this.container.columns.add(this.originIndex, this.dragged);
    }

    reset();
  }

  @Override
  public final void reset() {
    this.pane.currentState = this.pane.selectState;
    this.pane.host.getModel().anchor = null;
    // Every finished drag marks the graph modified, even when the field ends up where it started.
    this.pane.host.getGraph().setModify(true, true);
    this.dragged = null;
    this.container = null;
    this.proxy = null;
    this.originIndex = -1;
    this.lastX = -1;
    this.lastY = -1;
  }
}
