/*
 * Text field whose processKeyBinding always returns false, so none of its own bound actions run
 * and key strokes go on to ordinary handling; it is always created with 9 columns.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.JCheckList;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

public final class KeyBindingFreeTextField extends JTextField {

    public KeyBindingFreeTextField(final JCheckList list, final String text, final int columns) {
        super(text, 9);
    }

    @Override
    protected final boolean processKeyBinding(final KeyStroke keyStroke, final KeyEvent keyEvent, final int condition, final boolean pressed) {
        return false;
    }
}
