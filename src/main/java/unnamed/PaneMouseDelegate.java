/*
 * Mouse delegate for a BillFormLitePane that handles only press and release; the other mouse and
 * key callbacks and initDelegate do nothing. A press takes focus and makes the pane's panel the
 * active one, first calling deactivateInplace on any other active panel. It then looks up the
 * control under the cursor and, if a host component can be created for it, starts mouse-down and
 * drag handling. The pressed flag links the two events, so a release calls allowDrag again only
 * after a press on this delegate.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.LitePaneOptDelegate;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import sun.swing.SwingUtilities2;

public final class PaneMouseDelegate implements LitePaneOptDelegate {

    private BillFormLitePane pane = null;
    private boolean pressed = false;
    /**
     * Passed to findControlAt to receive the found control's bounds and then to
     * createHostComponent; one instance is reused across presses.
     */
    private Rectangle pressRect = new Rectangle(-1, -1); // 用于接收控件的XYWH

    public PaneMouseDelegate(BillFormLitePane pane) {
        this.pane = pane;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {

    }

    @Override
    public final void mouseEntered(MouseEvent e) {

    }

    @Override
    public final void mouseExited(MouseEvent e) {

    }

    @Override
    public final void mousePressed(MouseEvent e) {
        pressed = true;

        pane.onFocusGained();

        IPanelListener panelListener = pane.getPanelListener();
        IBillFormPanel thisPanel = pane.getBillFormPanel();

        IBillFormPanel oldActivePanel;

        // Deactivation is skipped when this pane's own panel is already active, so a press inside
        // it keeps its in-place state.
        if ((oldActivePanel = panelListener.getActivePanel()) != null
                && oldActivePanel != thisPanel) {
            oldActivePanel.deactivateInplace(null, true, false, null);
        }
        // The panel becomes active even when the press hits no control.
        panelListener.setActivePanel(thisPanel, false);

        // 根据mouse.x,y 查找控件
        Point ptMouse = e.getPoint();

        IBillFormControl bfControl;
        if ((bfControl = this.pane.findControlAt(ptMouse.x, ptMouse.y,
                this.pressRect, false)) != null) {
            thisPanel.fireComponentPressed(bfControl);
        }

        IHostComponent hostComponent;
        // createHostComponent is called even when no control was found, with bfControl null; only
        // a non-null result starts the mouse-down and drag handling.
        if ((hostComponent = pane.createHostComponent(bfControl, this.pressRect,
                true, false, null)) != null) {
            pane.onMouseDown(e);
            pane.allowDrag(e);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // A release rejected by SwingUtilities2.shouldIgnore returns before pressed is cleared, so
        // the next accepted release still calls allowDrag.
        if (SwingUtilities2.shouldIgnore(e, pane.toComponent())) {
            return;
        }
        if (this.pressed) {
            pane.allowDrag(e);
        }
        this.pressed = false;
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
    }

    @Override
    public final void initDelegate() {
    }

    @Override
    public final void keyPressed(KeyEvent e) {
    }

    @Override
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }
}
