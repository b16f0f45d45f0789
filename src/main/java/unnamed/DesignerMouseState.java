/*
 * Default mouse state for a diagram editor that shows connections and field nodes. It reads the
 * shared editor object's host panel, canvas model and state fields. A double-click opens the
 * editor for a field node. Moving the mouse updates the cursor and the hover highlight. A press
 * hit-tests the model, may change the selection, and then hands control to a rotate, drag, draw,
 * link or resize state. It does this by setting editor.currentState and forwarding the same press
 * to that state. The other events are ignored here, so those follow-up states must handle drag and
 * release.
 */
package unnamed;

import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Keeps no state of its own between events. Each handler reads the model afresh through
 * editor.host, so reset has nothing to clear.
 */
final public class DesignerMouseState implements IOptState {

    /**
     * Shared owner of all states. This class reads host, activeIndex and the sibling states from
     * it, and writes currentState on every hand-off.
     */
    private OptStateMouseListener editor = null;

    public DesignerMouseState(OptStateMouseListener editor) {
        this.editor = editor;
    }

    @Override
    public final void mouseClicked(Object source, MouseEvent event) {
        // Only the second click of a double-click acts. The graph status is reset before the hit
        // test, and the editor opens only when the pointer is over a BillFieldNode.
        if (event.getClickCount() == 2) {
            editor.host.getGraph().resetStatus();
            FormControl hit = editor.host.getModel().hitTest(event.getPoint().x, event.getPoint().y);
            if (hit instanceof BillFieldNode) {
                editor.host.showEditor(hit);
            }

        }

    }

    @Override
    public final void mouseDragged(Object source, MouseEvent event) {

    }

    @Override
    public final void mouseEntered(Object source, MouseEvent event) {

    }

    @Override
    public final void mouseExited(Object source, MouseEvent event) {

    }

    /**
     * Runs on every move, so each step here repaints only when something may have changed.
     */
    @Override
    public final void mouseMoved(Object source, MouseEvent event) {
        // 动态切换鼠标样式
        editor.host.updateCursor(event.getPoint());

        FormControl selectedControl = editor.host.getModel().selection;
        // When the selection is a connection, getHandleAt is called for the pointer position and
        // its return value is dropped. The repaint that follows lets the connection show handle
        // feedback at the new position.
        if (selectedControl instanceof EntityConnection) {
            EntityConnection ec = (EntityConnection) selectedControl;
            ec.getHandleAt(event.getPoint());
            editor.host.repaint();
        }

        // 根据鼠标位置判断，是否高亮实体
        FormControl control = editor.host.getModel().hitTest(event.getPoint().x, event.getPoint().y);
        // Compares with the static FormControl.selectedControl rather than model.selection. The
        // highlight is changed and repainted only when the control under the pointer differs from
        // it, so repeated moves over one control cost no repaint.
        if (FormControl.selectedControl != control) {
            if (control != null) {
                control.select();
            } else {
                FormControl.clearSelection();
            }
            editor.host.repaint();
        }

    }

    @Override
    public final void mousePressed(Object source, MouseEvent event) {

        RelationCanvasModel model = editor.host.getModel();
        DiagramPanel p = editor.host;

        // Takes focus on press so later key events reach the diagram panel.
        p.requestFocusInWindow();

        FormControl control = model.hitTest(event.getPoint().x, event.getPoint().y);
        // hit is the selection from before this press, and control is whatever lies under the
        // pointer now. The code below relies on the two differing when the user clicks something
        // new.
        FormControl hit = model.selection;

        // -1 means "no handle"; any other code means the press landed on a handle of the selected
        // connection.
        int handleCode = -1;
        if (hit instanceof EntityConnection) {
            EntityConnection connection = (EntityConnection) hit;
            handleCode = connection.getHandleAt(event.getPoint());
        }

        // A handle on the selected connection wins over every tool mode. The rotate state becomes
        // current and receives the press along with the connection.
        if (handleCode != -1) {
            editor.currentState = editor.rotateState;
            editor.rotateState.mousePressed(hit, event);
            return;
        }

        // activeIndex picks the tool mode: 0 selects, moves and resizes, 1 starts a resize on a
        // field node, and any other value ignores the press.
        switch (editor.activeIndex) {
            case 0: {
                // Tracker codes 0–7 are handled below as resize handles and 8 as the body. Only a
                // press outside the tracker (-1) or on its body may change the selection, so a
                // press on a handle keeps the current selection.
                int tool = p.getRectTracker().hitTest(event.getPoint());
                if (tool == -1 || tool == 8) {
                    if (control != null) {
                        // Re-lays the tracker around the control under the pointer before the
                        // selection changes, so the second hit test below sees its handles.
                        p.getRectTracker().layoutHandles(control.getBounds().x, control.getBounds().y, control.getBounds().width, control.getBounds().height);
                    }
                    if (hit != control) {
                        model.setSelection(control);
                        p.repaint();
                    }
                    // A press on empty canvas with nothing selected still sets the selection to
                    // null and repaints.
                    if (hit == null && control == null) {
                        model.setSelection(null);
                        p.repaint();
                    }
                }

                // The tracker and selection may have just changed, so both are read again. Without
                // a selection there is nothing to drag, draw or link.
                tool = p.getRectTracker().hitTest(event.getPoint());
                hit = model.selection;
                if (hit == null) {
                    return;
                }

                switch (tool) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Handle codes 0–7 start a drag-resize only if the node allows resizing.
                        // EntityHit carries the node together with the handle code for the drag
                        // state; a non-resizable node ignores the press.
                        if (hit.canResize()) {
                            editor.currentState = editor.dragState;
                            editor.dragState.mousePressed(new EntityHit(hit, tool), event);
                        }
                        break;
                    // A body press starts drawing from a feedback table, or linking from a field
                    // node.
                    case 8:
                        if (hit instanceof FeedbackTableNode) {
                            editor.currentState = editor.drawState;
                            editor.drawState.mousePressed(hit, event);
                        }
                        if (hit instanceof BillFieldNode) {
                            BillFieldNode node = (BillFieldNode) hit;
                            // A field node that is showing its hint opens the editor instead of
                            // starting a link.
                            if (node.showHint) {
                                editor.host.showEditor(hit);
                                return;
                            }
                            editor.currentState = editor.linkState;
                            editor.linkState.mousePressed(hit, event);
                            return;
                        }
                        break;
                    default:
                        break;
                }

                break;
            }
            case 1: {
                // In resize mode the selection is not consulted: any press directly over a
                // BillFieldNode starts the resize state.
                if (control != null && control instanceof BillFieldNode) {
                    editor.currentState = editor.resizeState;
                    editor.resizeState.mousePressed(control, event);
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public final void mouseReleased(Object source, MouseEvent event) {

    }

    @Override
    public final void reset() {
        // nothing
    }

}
