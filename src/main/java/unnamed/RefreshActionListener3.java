/*
 * Action listener that calls updateEnabledState on the PageSizeDialog it was given each time its
 * action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener3 implements ActionListener {

    private PageSizeDialog panel;

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.panel.updateEnabledState();
    }

    RefreshActionListener3(PageSizeDialog panel) {
        this.panel = panel;
    }
}
