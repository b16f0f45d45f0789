/*
 * Handles the Enter key in a date field by telling the date's change listener to refresh and then
 * moving keyboard focus to the next component, showing any error in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.JDate;
import com.vellelia.myerp.core.App;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class DateEnterKeyListener implements KeyListener {
    private JDate date;

    public DateEnterKeyListener(JDate date) {
        this.date = date;
    }

    public final void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            try {
                // The refresh runs before the focus moves, so if onRefresh throws, focus stays in
                // the field and only the error box appears.
                JDate.getChangeListener(this.date).onRefresh();
                Component component = event.getComponent();
                component.transferFocus();
            } catch (Throwable ex) {
                App.showErrorBox(ex);
            }
        }

    }

    public final void keyReleased(KeyEvent event) {
    }

    public final void keyTyped(KeyEvent event) {
    }
}
