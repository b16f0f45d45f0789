/*
 * Sets the owning MenuSearchPanel's firstSearch flag to true on every insert, remove or attribute
 * change in the document it listens to, so the panel can tell that the text was edited since its
 * last search.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DirtyDocumentListener implements DocumentListener
{
    private MenuSearchPanel owner;

    DirtyDocumentListener(final MenuSearchPanel ys) {
        this.owner = ys;
    }

    @Override
    public final void removeUpdate(final DocumentEvent event) {
        this.owner.firstSearch = true;
    }

    @Override
    public final void insertUpdate(final DocumentEvent event) {
        this.owner.firstSearch = true;
    }

    @Override
    public final void changedUpdate(final DocumentEvent event) {
        this.owner.firstSearch = true;
    }
}
