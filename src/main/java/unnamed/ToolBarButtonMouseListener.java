/*
 * Drives toolbar button states from mouse events. A press asks the button under the cursor to
 * activate, and hovering an enabled button lifts state 0 to 2 or 1 to 3. Releasing on a button in
 * state 4 or 5 runs its action listener, and leaving the toolbar deactivates every button. Only
 * the bounds of a button whose state changed are repainted.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

/**
 * 工具栏按钮的鼠标监听器:根据鼠标动作切换按钮状态,触发按钮动作,并在状态变化时重绘按钮。
 */
final class ToolBarButtonMouseListener implements MouseListener, MouseMotionListener {

    private ActionToolBar toolBar;
    private int           lastMouseX;
    private int           lastMouseY;

    ToolBarButtonMouseListener(final ActionToolBar toolBar) {
        this.toolBar = toolBar;
        lastMouseX = lastMouseY = 0;
    }

    public final void mouseClicked(MouseEvent e) {
    }

    public final void mousePressed(MouseEvent e) {
        toolBar.requestFocusInWindow();
        int mouseX = e.getX();
        int mouseY = e.getY();
        ToolButtonModel target = toolBar.buttonAt(mouseX, mouseY);
        if (target != null) {
            // The button is repainted only when activate returns true.
            if (target.activate()) {
                toolBar.repaint(target.bounds);
            }
        }
    }

    public final void mouseReleased(MouseEvent e) {
        int mouseX = e.getX();
        int mouseY = e.getY();
        ToolButtonModel target = toolBar.buttonAt(mouseX, mouseY);
        if (target != null) {
            boolean repaintDirty = false;
            if (target.enabled) {
                // Only states 4 and 5 fire on release. State 4 drops to 2 before the listener
                // runs, so the listener sees 2; state 5 runs the listener first and then moves to
                // 3. States 0 to 3 do nothing, and any other value throws.
                switch (target.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        repaintDirty = false;
                        break;
                    case 4:
                        target.state = 2;
                        if (target.listener != null) {
                            // The event source is the button model, with id 0 and no command
                            // string.
                            target.listener.actionPerformed(new ActionEvent(target, 0, null));
                        }
                        repaintDirty = true;
                        break;
                    case 5:
                        if (target.listener != null) {
                            target.listener.actionPerformed(new ActionEvent(target, 0, null));
                        }
                        target.state = 3;
                        repaintDirty = true;
                        break;
                    default:
                        throw new RuntimeException("不可能的工具按钮状态值:" + target.state);
                }
            } else {
                repaintDirty = false;
            }
            if (repaintDirty) {
                toolBar.repaint(target.bounds);
            }
        }
    }

    public final void mouseEntered(MouseEvent e) {
    }

    /**
     * Runs when the pointer leaves the toolbar. Each button is asked to deactivate and is
     * repainted if that returns true.
     */
    public final void mouseExited(MouseEvent e) {
        ToolButtonModel m;
        for (Object button : toolBar.buttons) {
            m = (ToolButtonModel) button;
            if (m.deactivate()) {
                toolBar.repaint(m.bounds);
            }

        }
    }

    public final void mouseDragged(MouseEvent e) {
    }

    public final void mouseMoved(MouseEvent e) {
        ToolButtonModel prev = null;
        // A zero in either coordinate means no earlier position is used, which also holds for a
        // real position on x=0 or y=0.
        if (lastMouseX != 0 && lastMouseY != 0) {
            prev = toolBar.buttonAt(lastMouseX, lastMouseY);
        }
        int mouseX = e.getX();
        int mouseY = e.getY();
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        ToolButtonModel current = toolBar.buttonAt(mouseX, mouseY);
        // The button just left is deactivated, but not while the pointer is still over it.
        if (prev != null && prev != current) {
            if (prev.deactivate()) {
                toolBar.repaint(prev.bounds);
            }
        }
        if (current != null) {
            boolean repaintDirty = false;
            if (current.enabled) {
                // Hover: state 0 becomes 2 and 1 becomes 3. States 2 to 5 stay as they are, and
                // any other value throws.
                switch (current.state) {
                    case 0:
                        repaintDirty = true;
                        current.state = 2;
                        break;
                    case 1:
                        repaintDirty = true;
                        current.state = 3;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        repaintDirty = false;
                        break;
                    default:
                        throw new RuntimeException("不可能的工具按钮状态值:" + current.state);
                }
            }
            if (repaintDirty) {
                toolBar.repaint(current.bounds);
            }
        }
    }
}
