/*
 * Mouse handler for a bill form tab panel. It reports right-clicks and lets the user drag one tab
 * onto another. A press records the selected tab. Each drag finds the tab under the pointer and
 * draws a rubber rectangle inside it. The release reports the move to the panel listener and
 * resets the cursor and drag state. These fields carry the drag across events, so a press has to
 * come before a drag does anything.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.common.RubberTool;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

final public class TabDragHandler implements MouseInputListener {

    private BillFormTabPanel tabPanel = null;
    private boolean dragging = false;
    /**
     * -1 until a press records the selected tab; a drag only starts once this is set.
     */
    private int pressedIndex = -1;
    /**
     * Tab under the pointer at the last drag event, -1 when none.
     */
    private int dropIndex = -1;
    /**
     * Rectangle drawn by the last drag event, or null; it is handed back to RubberTool on the next
     * draw along with whether it exists.
     */
    private Rectangle rubberRect = null;
    /**
     * Cached so mouseDragged calls setTabCursor only when the cursor actually changes.
     */
    private Cursor dragCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    public TabDragHandler(BillFormTabPanel aPanel) {
        tabPanel = aPanel;
    }

    @Override
    final public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            Point p = e.getPoint();
            IPanelListener panelListener = tabPanel.getPanelListener();
            // The indexAt result is forwarded unchecked, with the click coordinates taken in the
            // source component's space.
            int idx = tabPanel.indexAt(e.getSource(), e.getPoint());
            panelListener.fireTabItemRightMouseClick(tabPanel, idx, p.x, p.y);
        }
    }

    @Override
    final public void mouseEntered(MouseEvent e) {
    }

    @Override
    final public void mouseExited(MouseEvent e) {
    }

    @Override
    final public void mousePressed(MouseEvent e) {
        IPanelListener panelListener = tabPanel.getPanelListener();
        panelListener.setActivePanel(tabPanel, false);
        // Records the tab selected at press time, not the tab under the pointer.
        pressedIndex = tabPanel.getSelectedIndex();
    }

    @Override
    final public void mouseReleased(MouseEvent e) {
        // Fires only for a real move: a drag happened, both ends are tabs, and they differ.
        // Dragging tab 1 onto tab 3 fires fireTabItemDraged(panel, 1, 3).
        if (dragging && pressedIndex != -1 && dropIndex != -1 && pressedIndex != dropIndex) {
            IPanelListener panelListener = tabPanel.getPanelListener();
            panelListener.fireTabItemDraged(tabPanel, pressedIndex, dropIndex);
        }
        // Cleanup runs on every release, dragged or not, so the next press starts with the default
        // cursor and no rectangle.
        dragCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        tabPanel.setTabCursor(dragCursor);
        dragging = false;
        rubberRect = null;
        tabPanel.refreshTabs();// 刷新页签
    }

    @Override
    final public void mouseDragged(MouseEvent e) {
        // 设置鼠标样式
        Cursor dragCursor1 = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        // Identity comparison works because getPredefinedCursor hands out shared instances.
        if (dragCursor1 != dragCursor) {
            tabPanel.setTabCursor(dragCursor1);
            dragCursor = dragCursor1;
        }

        if (pressedIndex != -1) {
            dragging = true;

            Point p = e.getPoint();
            dropIndex = tabPanel.indexAt(e.getSource(), p);
            // 画移动虚线框
            Graphics g = tabPanel.getTabGraphics();
            Color color = tabPanel.getTabColor();
            Rectangle rect = null;
            // Over no tab, or over the dragged tab itself: the previous rectangle, if any, is
            // redrawn away and none replaces it.
            if (dropIndex == -1 || dropIndex == pressedIndex) {
                // This is invalid position
                RubberTool.drawRubberRectangle(g, rubberRect != null, color, rubberRect, null, 2, Color.gray);
                this.rubberRect = null;
            } else {
                rect = tabPanel.getTabBounds(dropIndex);
                // Inset by 2 pixels on each side, so a tab at x=10 with width 80 gets a rectangle
                // at x=12 with width 76.
                rect.x += 2;
                rect.y += 2;
                rect.width -= 4;
                rect.height -= 4;
                RubberTool.drawRubberRectangle(g, rubberRect != null, color, rubberRect, rect, 2, Color.gray);
                this.rubberRect = rect;
            }
        }

    }

    @Override
    final public void mouseMoved(MouseEvent e) {
    }
}
