/*
 * Sends the mouse, key and drag events of a BillFormLitePane to the ILitePaneOptState held in
 * currentState. The constructor builds the state objects and starts in defaultState. currentState
 * is public, so other code can switch it, and dragDropEnd puts it back to defaultState. A press
 * first makes the pane's panel active in the shared panel listener. A right click fires a panel
 * right-click event with the grid cell under the pointer. initDelegate must run to install drag
 * recognition and the Ctrl+A, Delete and Escape bindings, and it enables painting last.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;
import com.vellelia.myerp.billform.lite.LitePaneOptDelegate;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class PaneInputDelegate implements LitePaneOptDelegate, DragSourceListener {
    public BillFormLitePane pane = null;
    public ILitePaneOptState currentState = null;
    /**
     * Passed as the rectangle argument of findControlAt on every press.
     */
    private Rectangle hitRect = new Rectangle(-1, -1);

    public ILitePaneOptState defaultState = null;
    public ILitePaneOptState selectState = null;
    public ILitePaneOptState moveState = null;
    public ILitePaneOptState resizeState = null;
    public ILitePaneOptState lineState = null;
    public ILitePaneOptState linkState = null;

    public PaneInputDelegate(BillFormLitePane pane) {
        this.pane = pane;
        this.defaultState = new PaneMousePressHandler(this);
        this.selectState = new PaneResizeState(this);
        this.moveState = new RubberBandSelectionState(this);
        this.resizeState = new ColumnResizeListener2(this);
        this.lineState = new RowHeightDragState(this);
        this.linkState = new RubberBandSelector2(this);
        new RubberBandState(this);
        this.currentState = this.defaultState;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            Point point = event.getPoint();
            IBillFormPanel panel = this.pane.getBillFormPanel();
            IPanelListener panelListener;
            IBillFormPanel activePanel;
            if ((activePanel = (panelListener = panel.getPanelListener()).getActivePanel()) != null) {
                int row = -1;
                int column = -1;
                // Only an unsplit panel of type 0 maps the point to a cell. In every other case
                // the event is fired with row and column still -1.
                if (activePanel.getPanelType() == 0 && !activePanel.isSplitted()) {
                    BillFormLitePane litePane;
                    BillFormLitePaneModel model = (litePane = (BillFormLitePane) activePanel).getModel();
                    row = litePane.yToRow(point.y, false);
                    // The cached position is set to the single clicked cell only when both row and
                    // column are valid. If either is -1, the cache stays untouched, but the event
                    // still fires.
                    if ((column = litePane.xToColumn(point.x, false)) != -1 && row != -1) {
                        model.updateCachedPosition(row, column, row, column);
                        litePane.reset2();
                    }
                }
                panelListener.firePanelRightClick(activePanel, panel, row, column, point.x, point.y);
            }
        }
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        this.pane.initialize();
        IPanelListener panelListener = this.pane.getPanelListener();
        IBillFormPanel panel = this.pane.getBillFormPanel();
        IBillFormPanel activePanel;
        // A different panel that is still active leaves in-place editing before this pane's panel
        // becomes active.
        if ((activePanel = panelListener.getActivePanel()) != null && activePanel != panel) {
            activePanel.deactivateInplace(null, true, false, null);
        }
        Point point;
        int x = (point = event.getPoint()).x;
        int y = point.y;
        Rectangle rectangle = this.hitRect;
        // The flag passed to setActivePanel tells whether the press landed on a control.
        boolean hit = this.pane.findControlAt(x, y, rectangle, true) != null;
        panelListener.setActivePanel(panel, hit);
        // Every press activates the panel, but only a left press reaches the current state.
        if (SwingUtilities.isLeftMouseButton(event)) {
            this.currentState.mousePressed(null, event);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (SwingUtilities.isLeftMouseButton(event)) {
            // The release handler receives the control manager's current control, while press and
            // drag handlers receive null.
            this.currentState.mouseReleased(this.pane.getControlMgr()
                    .getCurrentControl(), event);
        }
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        if (SwingUtilities.isLeftMouseButton(event)) {
            this.currentState.mouseDragged(null, event);
        }
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
        // Moves without a pressed button go to the pane's onMouseUp, not to the current state.
        this.pane.onMouseUp(event);
    }

    @Override
    public final void initDelegate() {
        this.pane.initFlavors();
        // Drags that start on the pane may copy or move, handled by a ControlDragGestureListener
        // bound to this delegate.
        DragSource.getDefaultDragSource()
                .createDefaultDragGestureRecognizer(this.pane.toComponent(), DnDConstants.ACTION_COPY_OR_MOVE, new ControlDragGestureListener(this));
        ActionMap actionMap = this.pane.getActionMap();
        InputMap inputMap = this.pane.getInputMap();
        // false means the binding fires on key press.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false), "full_select");
        actionMap.put("full_select", new SelectUnselectedAction(this, (byte) 0));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), "delete");
        actionMap.put("delete", new PanelDeleteAction(this));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "esc");
        actionMap.put("esc", new ControlActivateAction(this));
        // Painting is enabled only after the flavors, drag recognition and key bindings are in
        // place.
        this.pane.setPaintingEnabled(true);
    }

    @Override
    public final void dragDropEnd(DragSourceDropEvent event) {
        // Every drag ends in the default state with the drop row and column cleared to -1,
        // whatever the drop result was.
        this.currentState = this.defaultState;
        this.pane.setDropRow(-1);
        this.pane.setDropColumn(-1);
        this.pane.reset2();
    }

    @Override
    public final void dragEnter(DragSourceDragEvent event) {
    }

    @Override
    public final void dragExit(DragSourceEvent event) {
    }

    @Override
    public final void dragOver(DragSourceDragEvent event) {
    }

    @Override
    public final void dropActionChanged(DragSourceDragEvent event) {
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        // Key events go unchanged to whichever state is current.
        this.currentState.keyPressed(event);
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        this.currentState.keyReleased(event);
    }

    @Override
    public final void keyTyped(KeyEvent event) {
        this.currentState.keyTyped(event);
    }
}
