/*
 * Key handler that passes the owner's search text to findNode when Enter is pressed; other keys
 * and an empty text do nothing.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyListener5 extends KeyAdapter
{
    private MenuSearchPanel owner;

    EnterKeyListener5(final MenuSearchPanel ys) {
        this.owner = ys;
    }

    @Override
    public final void keyPressed(final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            String text = this.owner.searchField.getText();
            if (!text.isEmpty()) {
                this.owner.findNode(text);
            }
        }
    }
}
