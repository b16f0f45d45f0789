/*
 * Key listener that forwards the Enter key to the editor's unitListener, when one is set, and
 * reports any failure in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener8 implements KeyListener {

    private DicComboInplaceComponent editor;

    EnterKeyListener8(DicComboInplaceComponent editor) {
        this.editor = editor;
    }

    @Override
    public final void keyTyped(KeyEvent event) {
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                // unitListener is read on each key press, so one set after this listener was
                // attached still receives Enter.
                if (this.editor.unitListener != null) {
                    this.editor.unitListener.keyEnter();
                }
            }
        } catch (Throwable ex) {
            // Errors are shown to the user rather than propagated out of the AWT event dispatch.
            App.showErrorBox(ex);
        }
    }

    @Override
    public final void keyReleased(KeyEvent event) {
    }
}
