/*
 * Routes combo-box events to the popup held by a DatePopup. Clicks, enter and exit, motion,
 * property and item events go to the popup's own listeners when target.popup is non-null, and are
 * dropped otherwise. Mouse release is handled here instead: a left-button release on an enabled
 * combo box moves focus to the editor component or the combo box, then toggles the popup.
 * target.popup is read again on every event, so events follow whichever popup the DatePopup holds
 * at that moment.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class ComboMouseRouter implements ItemListener, MouseListener, MouseMotionListener, PropertyChangeListener {
    private DatePopup target;

    private ComboMouseRouter(DatePopup m) {
        target = m;
    }

    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    ComboMouseRouter(DatePopup m, byte marker) {
        this(m);
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (target.popup != null) {
            target.popup.getMouseListener().mouseClicked(e);
        }
    }

    /**
     * Presses are neither handled nor forwarded, so the popup's listener only sees clicks,
     * releases it receives directly, and enter and exit events.
     */
    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // releases on the popup list are handled by the popup itself
        if (target.popup != null && e.getSource() == target.popup.getList()) {
            return;
        }

        if (SwingUtilities.isLeftMouseButton(e) && target.comboBox.isEnabled()) {
            if (target.comboBox.isEditable()) {
                Component comp = target.comboBox.getEditor().getEditorComponent();
                // Focus goes to the editor component unless it is a JComponent that has
                // request-focus disabled.
                if (!(comp instanceof JComponent) || ((JComponent) comp).isRequestFocusEnabled()) {
                    comp.requestFocus();
                }
            } else if (target.comboBox.isRequestFocusEnabled()) {
                target.comboBox.requestFocus();
            }
            // The toggle runs even when focus was not requested.
            target.togglePopup();
        }
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        if (target.popup != null) {
            target.popup.getMouseListener().mouseEntered(e);
        }
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        if (target.popup != null) {
            target.popup.getMouseListener().mouseExited(e);
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        if (target.popup != null) {
            target.popup.getMouseMotionListener().mouseMoved(e);
        }
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        if (target.popup != null) {
            target.popup.getMouseMotionListener().mouseDragged(e);
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        if (target.popup != null) {
            String propertyName = e.getPropertyName();
            // Re-fires the change from the popup with the same name and old and new values, so
            // listeners on the popup see the combo box's property changes.
            target.popup.firePropertyChange(propertyName, e.getOldValue(), e.getNewValue());
        }
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (target.popup != null) {
            // A fresh item listener is requested from the popup for every event rather than being
            // kept.
            target.popup.createItemListener().itemStateChanged(e);
        }
    }
}
