/*
 * Action handler that passes the owner's current search text to findNode and does nothing when the
 * text is empty.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnterActionListener implements ActionListener
{
    private MenuSearchPanel owner;

    EnterActionListener(final MenuSearchPanel ys) {
        this.owner = ys;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        String text = this.owner.searchField.getText();
        if (!text.isEmpty()) {
            this.owner.findNode(text);
        }
    }
}
