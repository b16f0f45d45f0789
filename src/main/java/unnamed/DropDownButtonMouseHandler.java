/*
 * Mouse and popup-menu listener for a JDropDownButton. It decides what a press does and keeps the
 * rollover look of the main and arrow buttons in step with the popup. It reads the button's
 * popupMenu, mainButton, arrowButton, defaultIndex and mainButtonAvailable fields directly, so
 * those parts must exist before events arrive. A press on the main button fires the default menu
 * item, else the main button itself, else opens the popup, in that order. A press on any other
 * source opens the popup.
 */
package unnamed;

import com.vellelia.myerp.billui.JDropDownButton;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public final class DropDownButtonMouseHandler implements MouseListener, PopupMenuListener {
    private JDropDownButton button;

    private DropDownButtonMouseHandler(JDropDownButton button) {
        this.button = button;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        // Presses do nothing while the popup menu itself is disabled.
        if (this.button.popupMenu.isEnabled()) {
            if (event.getSource() == this.button.mainButton) {
                // A defaultIndex of -1 means no default item. An index at or past the menu's
                // element count is also skipped: with 3 items, index 3 falls through to the next
                // case.
                if (this.button.defaultIndex != -1 && this.button.defaultIndex < this.button.popupMenu.getSubElements().length) {
                    AbstractButton item;
                    (item = (AbstractButton)this.button.popupMenu.getSubElements()[this.button.defaultIndex].getComponent()).doClick();
                    return;
                }

                if (this.button.mainButtonAvailable) {
                    // Each branch returns, so at most one action runs per press.
                    this.button.mainButton.doClick();
                    return;
                }

                if (this.button.arrowButton.isEnabled()) {
                    this.button.showPopup();
                    return;
                }
            } else if (this.button.arrowButton.isEnabled()) {
                this.button.showPopup();
                return;
            }

        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        if (this.button.popupMenu.isEnabled()) {
            if (this.button.mainButton != null) {
                this.button.mainButton.getModel().setRollover(true);
            }

            // The arrow is highlighted only while the popup is hidden.
            if (!this.button.popupMenu.isShowing() && this.button.arrowButton != null) {
                this.button.arrowButton.getModel().setRollover(true);
            }

        }
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        if (this.button.isEnabled()) {
            // While the popup is showing, leaving keeps both parts highlighted.
            // popupMenuWillBecomeInvisible clears them when the popup closes.
            if (!this.button.popupMenu.isShowing()) {
                if (this.button.mainButton != null) {
                    this.button.mainButton.getModel().setRollover(false);
                }

                if (this.button.arrowButton != null) {
                    this.button.arrowButton.getModel().setRollover(false);
                }
            }

        }
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    }

    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        if (this.button.isEnabled()) {
            if (this.button.mainButton != null) {
                this.button.mainButton.getModel().setRollover(false);
            }

            if (this.button.arrowButton != null) {
                this.button.arrowButton.getModel().setRollover(false);
            }

        }
    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent event) {
    }

    /**
     * Public entry point that forwards to the private constructor. The byte argument is not read.
     */
    public DropDownButtonMouseHandler(JDropDownButton button, byte unused) {
        this(button);
    }
}
