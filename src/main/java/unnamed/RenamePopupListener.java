/*
 * Opens a one-item rename popup on a right click over the report grid. It acts only while the
 * bridge is in report edit state and a row after row 0 is selected. The menu item's action goes to
 * a CellEditListener that is given this listener, so the listener can reach the owner panel.
 */
package unnamed;

import com.vellelia.myerp.report.IReportBridge;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class RenamePopupListener implements MouseListener {
    final ReportManagerPanel owner;

    RenamePopupListener(ReportManagerPanel panel) {
        this.owner = panel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // right click (BUTTON3_MASK) on a row while in edit state 3
        if (this.owner.rpBridge.getEditState() == IReportBridge.REPORT_EDIT_STATE && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0 && this.owner.grid.getSelectedRow() > 0) {
            JPopupMenu menu = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem("重命名");
            menu.add(menuItem);
            menuItem.addActionListener(new CellEditListener(this));
            Point point = e.getPoint();
            // The click point is used as the menu position inside the owner panel.
            menu.show(this.owner, point.x, point.y);
        }

    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }
}
