/*
 * Tracks a rubber-band drag started on a header cell of a lite pane. A press records the start
 * point and moves the model's cached position to that cell. Each drag redraws the band from the
 * start point to the pointer, and the release resets the pane and returns the host to its default
 * state.
 */
package unnamed;

import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public final class RubberBandState implements ILitePaneOptState {
  private PaneInputDelegate host = null;
  private Rectangle band = null;
  private int startX = -1;
  private int startY = -1;
  private boolean dragging = false;

  public RubberBandState(final PaneInputDelegate host) {
    this.host = host;
  }

  @Override
  public final void mouseClicked(final Object source, final MouseEvent event) {
  }

  @Override
  public final void mouseDragged(final Object source, final MouseEvent event) {
    this.dragging = true;
    final Graphics g = this.host.pane.getGraphicsContext();
    final Color bkColor = this.host.pane.getBackgroundColor();
    final Point p = event.getPoint();
    // The band is normalised so it works in any drag direction; a start of (50, 40) and a pointer
    // at (20, 70) give x 20, y 40, width 30 and height 30.
    final int x = Math.min(this.startX, p.x);
    final int y = Math.min(this.startY, p.y);
    final int width = Math.abs(p.x - this.startX);
    final int height = Math.abs(p.y - this.startY);
    final Rectangle rect = new Rectangle(x, y, width, height);
    // The flag is true from the second drag event on, when the previous band is passed in with the
    // new one. The new band is kept for the next call.
    RubberTool.drawRubberRectangle(g, (this.band != null), bkColor, this.band, rect, 1);
    this.band = rect;
  }

  @Override
  public final void mouseEntered(final Object source, final MouseEvent event) {
  }

  @Override
  public final void mouseExited(final Object source, final MouseEvent event) {
  }

  @Override
  public final void mouseMoved(final Object source, final MouseEvent event) {
  }

  @Override
  public final void mousePressed(final Object source, final MouseEvent event) {
    final Point p = event.getPoint();
    this.startX = p.x;
    this.startY = p.y;

    final BillFormLitePane gridTable = this.host.pane;
    final HeaderCell cell = (HeaderCell)source;
    final BillFormLitePaneModel model = gridTable.getModel();

    // The cached position becomes the single clicked cell, and the pane is reset only when the
    // model reports a change.
    if (model.updateCachedPosition(cell.row, cell.column, cell.row, cell.column)) {
      gridTable.reset2();
    }
  }

  @Override
  public final void mouseReleased(final Object source, final MouseEvent event) {
    if (this.dragging) {
      this.host.pane.reset2();
      this.band = null;
    }

    this.dragging = false;
    // On release the host always returns to its default state, whether or not a drag happened.
    this.host.currentState = this.host.defaultState;
  }

  @Override
  public final void keyPressed(final KeyEvent event) {
  }

  @Override
  public final void keyReleased(final KeyEvent event) {
  }

  @Override
  public final void keyTyped(final KeyEvent event) {
  }
}
