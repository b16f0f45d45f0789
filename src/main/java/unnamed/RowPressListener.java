/*
 * Stores the opGrid row under a mouse press as the dialog's searchIndex and that row's column 1
 * text as searchKey; presses that hit no row change nothing.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowPressListener extends MouseAdapter {
   private AuditOpDialog panel;

   RowPressListener(AuditOpDialog panel) {
      this.panel = panel;
   }

   @Override
   public final void mousePressed(MouseEvent e) {
      Point point = e.getPoint();
      int row = this.panel.opGrid.rowAtPoint(point);
      if (row < 0) {
         return;
      }
      this.panel.searchIndex = row;
      this.panel.searchKey = (String) this.panel.opGrid.getValueAt(this.panel.searchIndex, 1);
   }
}
