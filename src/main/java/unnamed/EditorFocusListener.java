/*
 * Calls the date in-place editor's fireChange when focus leaves it, so an edit is pushed out
 * without a key press.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class EditorFocusListener implements FocusListener
{
    
    private DateInplaceComponent3 editor;

    EditorFocusListener(DateInplaceComponent3 editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // No notification is sent while the editor has no host component.
        if(this.editor.hostComponent != null) {
            this.editor.fireChange();
        }
    }
}
