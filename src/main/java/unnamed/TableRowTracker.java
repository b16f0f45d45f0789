/*
 * On a mouse press over the dialog's opGrid, stores the pressed row in searchIndex and that row's
 * column-1 value in pendingKey. A press outside any row, where rowAtPoint returns -1, changes
 * nothing.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TableRowTracker extends MouseAdapter {
    private AuditOpEditDialog owner;

    TableRowTracker(AuditOpEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        Point point = e.getPoint();
        int row = this.owner.opGrid.rowAtPoint(point);
        if (row < 0) {
            return;
        }
        this.owner.searchIndex = row;
        this.owner.pendingKey = (String) this.owner.opGrid.getValueAt(this.owner.searchIndex, 1);
    }
}
