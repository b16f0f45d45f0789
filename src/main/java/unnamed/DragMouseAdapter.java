/*
 * Mouse handler for BillDesignCanvas. A left press on a selected item prepares a drag and hands
 * mouse control to the canvas's drag handler; a right click opens the popup menu at the click
 * point.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class DragMouseAdapter extends MouseInputAdapter {

    private BillDesignCanvas owner;

    @Override
    public final void mousePressed(final MouseEvent e1) {
        // Runs for every press and every button, before the selection is checked.
        BillDesignCanvas.updateHover(owner, e1.getPoint());
        if (e1.getButton() == MouseEvent.BUTTON1) {
            if (owner.selected != null) {
                // Keeps the press offset inside the item: with the item at (100, 50) and a press
                // at (110, 62), lastPoint becomes (10, 12).
                owner.model.lastPoint.setLocation(e1.getX() - owner.selected.location.x, e1.getY() - owner.selected.location.y);
                owner.pressPoint.setLocation(owner.selected.location);
                // Switches the canvas's current mouse handler to its drag handler; a press with
                // another button or with no selection changes nothing beyond the hover update.
                owner.currentMouse = owner.dragMouseHandler;
                owner.connecting = false;
                return;
            }
        }
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            BillDesignCanvas.updateHover(owner, e.getPoint());
            BillDesignCanvas.showPopupMenu(owner, e.getPoint());
        }
    }

    DragMouseAdapter(BillDesignCanvas billDesignCanvas) {
        super();
        this.owner = billDesignCanvas;
    }
}
