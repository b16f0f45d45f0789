/*
 * Mouse state for the print table designer that decides what a press starts. A press with the meta
 * modifier opens the context menu. A press on a cell records it as the start cell and switches the
 * context to column resizing, selection or row resizing. The new state then receives the same
 * event. Releasing always returns the context to its normal state.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.IOptState;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class PrintTableMouseState implements IOptState {
  private IOptContext optContext = null;
  private PrintDesignPane designPane = null;
  private PrintTable table = null;
  private PrintTableContextMenu popupMenu = null;

  public PrintTableMouseState(IOptContext optContext) {
    this.optContext = optContext;
    // Pane, table and menu are fetched once here and are not re-read from the context later.
    designPane = optContext.getDesignPane();
    table = designPane.getTable();
    popupMenu = designPane.getDesignAttachment();
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    PrintTableCellActions tableCellActions = new PrintTableCellActions(table);
    Point pressedPoint = optContext.getPressedPoint();

    // right button opens the popup menu
    if ((e.getModifiers() & e.META_MASK) != 0) {
      popupMenu.show(e.getComponent(), pressedPoint.x, pressedPoint.y);
      return;
    }

    IntPair2 pairs = table.hitTestCell(pressedPoint);
      // A miss, either null or an index of -1, changes no state but still repaints.
      if (pairs!=null && pairs.first != -1 && pairs.second != -1) {
      optContext.setStartCellID(pairs);
      PrintCell cell = tableCellActions.cellOf(pairs);
      Rectangle cellDrawBound = cell.getDrawBound(table);
      int yUp = cellDrawBound.y;
      int yDw = yUp + cellDrawBound.height;
      int xLf = cellDrawBound.x;
      int xRi = xLf + cellDrawBound.width;
      // Uses a 3-pixel margin: for a cell at x 100 with width 50, presses at x 103 or less, or at
      // 147 or more, resize the column.
      if (pressedPoint.x - 3 <= xLf || pressedPoint.x + 3 >= xRi) { // near the left or right edge
          optContext.setCurrentState(optContext.getColumnResizing());
          optContext.getCurrentState().mousePressed(e);
      }
      else {
        // The vertical test mirrors it: at least 4 pixels inside both top and bottom counts as the
        // interior, and anything closer falls to row resizing.
        if (pressedPoint.y - 3 > yUp && pressedPoint.y + 3 < yDw) { // inside the cell
          designPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          optContext.setCurrentState(optContext.getSelectState());
          optContext.getCurrentState().mousePressed(e);
        }
        else { // near the top or bottom edge
          optContext.setCurrentState(optContext.getRowResizing());
          optContext.getCurrentState().mousePressed(e);
        }
      }
    }
    // Runs for every press except the popup one, whether or not a cell was hit.
    designPane.repaint();
  }

  public void mouseReleased(MouseEvent e) {
    optContext.setCurrentState(optContext.getNormalState());
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }
}
