package unnamed;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TableRowTracker extends MouseAdapter {
    private AuditOpEditDialog owner;

    TableRowTracker(AuditOpEditDialog dialog3) {
        this.owner = dialog3;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        Point point = e.getPoint();
        this.owner.searchIndex = this.owner.opGrid.rowAtPoint(point);
        this.owner.pendingKey = (String) this.owner.opGrid.getValueAt(this.owner.searchIndex, 1);
    }
}
