/*
 * Pane input state that lets the user drag a rectangle over the bill form grid and reports the
 * block of cells it covers. mousePressed records the anchor, each mouseDragged redraws the rubber
 * rectangle from that anchor to the pointer, and mouseReleased maps the rectangle to rows and
 * columns, fires a drag-drop event on the pane's panel listener and hands control back to the
 * owner's default state. Keyboard and other mouse events are ignored.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public final class RubberBandSelectionState implements ILitePaneOptState {

    private PaneInputDelegate owner = null;

    /**
     * Last rectangle drawn, kept so the next drag can erase it; null before the first drag and
     * after release.
     */
    private Rectangle rubberRect = null;

    private int startX = -1;

    private int startY = -1;

    /**
     * A press and release with no drag in between fires nothing.
     */
    private boolean dragged = false;

    public RubberBandSelectionState(PaneInputDelegate owner) {
        this.owner = owner;
    }

    public final void mouseClicked(Object source, MouseEvent event) {
    }

    public final void mouseDragged(Object source, MouseEvent event) {
        this.dragged = true;
        Point point = event.getPoint();
        // Min and abs handle any drag direction: anchor (10,20) and pointer (4,30) give x 4, y 20,
        // width 6, height 10.
        int x = Math.min(this.startX, point.x);
        int y = Math.min(this.startY, point.y);
        int width = Math.abs(point.x - this.startX);
        int height = Math.abs(point.y - this.startY);
        Rectangle rect = new Rectangle(x, y, width, height);
        BillFormLitePane pane = this.owner.pane;
        Graphics graphics = pane.getGraphicsContext();
        Color background = pane.getBackgroundColor();
        // erases the previous rectangle, if any, and draws the new one
        RubberTool.drawRubberRectangle(graphics, this.rubberRect != null, background, this.rubberRect, rect, 1);
        this.rubberRect = rect;
    }

    public final void mouseEntered(Object source, MouseEvent event) {
    }

    public final void mouseExited(Object source, MouseEvent event) {
    }

    public final void mouseMoved(Object source, MouseEvent event) {
    }

    public final void mousePressed(Object source, MouseEvent event) {
        Point point = event.getPoint();
        this.startX = point.x;
        this.startY = point.y;
    }

    public final void mouseReleased(Object source, MouseEvent event) {
        if (this.dragged) {
            BillFormLitePane pane = this.owner.pane;
            IPanelListener panelListener = pane.getPanelListener();
            int topRow = pane.yToRow(this.rubberRect.y, true);
            int leftColumn = pane.xToColumn(this.rubberRect.x, true);
            int bottomRow = pane.yToRow(this.rubberRect.y + this.rubberRect.height, true);
            int rightColumn = pane.xToColumn(this.rubberRect.x + this.rubberRect.width, true);
            // If any corner maps to -1 no event fires; otherwise counts are inclusive, so rows 2
            // to 5 give a height of 4.
            if (topRow != -1 && leftColumn != -1 && bottomRow != -1 && rightColumn != -1) {
                panelListener.firePanelDragDrop(pane.getBillFormPanel(), topRow, leftColumn, bottomRow - topRow + 1, rightColumn - leftColumn + 1);
            }

            pane.reset2();
            this.rubberRect = null;
        }

        // The flag reset and the switch back to the default state happen on every release, dragged
        // or not.
        this.dragged = false;
        ILitePaneOptState defaultState = this.owner.defaultState;
        this.owner.currentState = defaultState;
    }

    public final void keyPressed(KeyEvent event) {
    }

    public final void keyReleased(KeyEvent event) {
    }

    public final void keyTyped(KeyEvent event) {
    }
}
