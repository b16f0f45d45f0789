/*
 * Default mouse handling for the design canvas. Every press selects whatever lies under the
 * pointer, and a left press on an item hands control to the canvas's move handler. A right click
 * selects and then shows the popup menu.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class DesignerMouseAdapter extends MouseInputAdapter {
    private DesignCanvas2 canvas;
    
    DesignerMouseAdapter(final DesignCanvas2 canvas) {
        super();
        this.canvas = canvas;
    }
    
    @Override
    public final void mousePressed(final MouseEvent e) {
        DesignCanvas2.selectAt(this.canvas, e.getPoint());
        if (e.getButton() == MouseEvent.BUTTON1 && this.canvas.selectedItem != null) {
            // Stores where the pointer grabbed the item, plus the item's starting location. For
            // example, a press at (130,80) on an item at (100,50) stores (30,30).
            this.canvas.model.dragOrigin.setLocation(e.getX() - this.canvas.selectedItem.location.x, e.getY() - this.canvas.selectedItem.location.y);
            this.canvas.pressPoint.setLocation(this.canvas.selectedItem.location);
            this.canvas.activeMouseHandler = this.canvas.moveHandler;
            this.canvas.hasSelection = false;
        }
    }
    
    @Override
    public final void mouseClicked(final MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            DesignCanvas2.selectAt(this.canvas, e.getPoint());
            DesignCanvas2.showPopupMenu(this.canvas, e.getPoint());
        }
    }
}
