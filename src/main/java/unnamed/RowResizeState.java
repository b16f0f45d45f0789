/*
 * Grid interaction state for resizing a row's height with the mouse. A press on a resizable row
 * stores that row in the header's startRow and its index in selectedColumn. It also stores
 * dragOffset, the gap between the pointer y and the row's height. Each drag then sets the height
 * to the pointer y minus that gap and, inside a right-to-left scroll pane, grows the host and
 * scrolls the viewport. Release passes the final height to grids with fixed columns, clears the
 * header rows and switches the context back to its normal state.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

public final class RowResizeState implements IGridState {
   private IGridOptContext gridContext = null;
   /**
    * Pointer y at press minus the row's layout height. Drags subtract it from the pointer y to get
    * the new height, and scrolling or row moves shift it.
    */
   private int dragOffset;

   public RowResizeState(IGridOptContext gridContext) {
      this.gridContext = gridContext;
   }

   @Override
   public final void mouseClicked(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseEntered(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseExited(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mousePressed(GridArea area, MouseEvent event) {
      GridSelectionState header = this.gridContext.getHeader();
      // The selection fields are cleared first, so a press that finds no resizable row leaves
      // startRow null and later drags change no height.
      header.endColumn = null;
      header.startColumn = null;
      header.startRow = null;
      header.selectedColumn = -1;
      Point point = event.getPoint();
      int rowAtPoint = this.gridContext.rowAtPoint(point);
      this.gridContext.getModel();
      if (rowAtPoint != -1) {
         // A result of -1 leaves row null when it is passed to rowCanResize.
         int resizingRow = this.gridContext.getResizingRow(area, point, rowAtPoint);
         BillFormRow2 row = null;
         if (resizingRow != -1) {
            row = this.gridContext.getRowByIndex(resizingRow);
         }

         if (this.gridContext.rowCanResize(row)) {
            header.startRow = row;
            header.selectedColumn = resizingRow;
            // A press at y 120 on a row of height 20 gives dragOffset 100, so a drag to y 135 sets
            // the height to 35.
            this.dragOffset = point.y - row.getLayoutHeight();
         }
      }

   }

   @Override
   public final void mouseReleased(GridArea area, MouseEvent event) {
      GridSelectionState header = this.gridContext.getHeader();
      BillFormRow2 row;
      if ((row = header.startRow) != null) {
         JBillFormGrid grid;
         // Only a grid with fixed columns is told the final height, using the row index stored in
         // selectedColumn.
         if ((grid = header.grid).getFixedColumnCount() > 0) {
            grid.handleRowResized(header.selectedColumn, row.getLayoutHeight());
         }
      }

      this.gridContext.viewIndexForRow(header.endRow);
      this.updateHeader(0);
      header.startRow = null;
      header.endRow = null;
      // Once the resize ends, the context switches back to its normal state.
      this.gridContext.setState(this.gridContext.getNormalState());
   }

   @Override
   public final void mouseDragged(GridArea area, MouseEvent event) {
      int y = event.getY();
      GridSelectionState header = this.gridContext.getHeader();
      BillFormRow2 resizingRow = header.startRow;
      BillFormRow2 draggedRow = header.endRow;
      // A resize in progress takes priority, and this branch always returns, so the row-move logic
      // below runs only when no row is being resized.
      if (resizingRow != null) {
         int oldHeight = resizingRow.getLayoutHeight();
         int newHeight;
         // A pointer above the offset gives zero height rather than a negative one.
         if ((newHeight = y - this.dragOffset) < 0) {
            newHeight = 0;
         }

         resizingRow.setLayoutHeight(newHeight, true);
         // Listeners are told about the resize before the host size and scroll position are
         // adjusted.
         this.gridContext.fireResized();
         Container parent;
         if ((parent = this.gridContext.getParentContainer()) != null && parent instanceof JScrollPane) {
            Component host = this.gridContext.toHostComponent();
            // The host is resized and the view scrolled only for a right-to-left scroll pane
            // parent.
            if (!parent.getComponentOrientation().isLeftToRight() && this.gridContext != null) {
               JViewport viewport;
               int viewHeight = (viewport = ((JScrollPane)parent).getViewport()).getHeight();
               int delta = newHeight - oldHeight;
               int newHostHeight = host.getHeight() + delta;
               Dimension size = host.getSize();
               size.height += delta;
               host.setSize(size);
               // The view scrolls only when the host now fills the viewport and auto-resize mode
               // is 0. With viewport height 300, a host that grows from 500 to 520 by delta 20 and
               // position 190, the new y is min(220, 210) = 210. dragOffset grows by the same
               // delta so the next drag measures from the moved view.
               if (newHostHeight >= viewHeight && this.gridContext.getAutoResizeMode() == 0) {
                  Point viewPosition;
                  (viewPosition = viewport.getViewPosition()).y = Math.max(0, Math.min(newHostHeight - viewHeight, viewPosition.y + delta));
                  viewport.setViewPosition(viewPosition);
                  this.dragOffset += delta;
               }
            }
            return;
         }
         return;
      }

      if (draggedRow != null) {
         BillFormTableModel2 model = this.gridContext.getModel();
         int offset;
         // The sign of the offset picks the neighbouring row: above when negative, below
         // otherwise.
         int direction = (offset = y - this.dragOffset) < 0 ? -1 : 1;
         int target = this.gridContext.viewIndexForRow(draggedRow) + direction;
         int rowCount = model.getRowCount();
         if (target >= 0 && target < rowCount) {
            int targetHeight = model.getRowByIndex(target).getLayoutHeight();
            // When the neighbour exists and the pointer has moved past half its height, dragOffset
            // shifts by that height and the header is not updated. With offset 12 and neighbour
            // height 20, 12 > 10, so dragOffset grows by 20.
            if (Math.abs(offset) > targetHeight / 2) {
               this.dragOffset += direction * targetHeight;
               return;
            }
         }

         // The header is updated with the raw offset when the pointer has not passed the
         // neighbour's midpoint, or when there is no neighbour in that direction.
         this.updateHeader(offset);
      }

   }

   private void updateHeader(int offset) {
      this.gridContext.getHeader();
   }

   @Override
   public final void mouseMoved(GridArea area, MouseEvent event) {
   }

   @Override
   public final void init() {
   }
}
