/*
 * OK button handler for the number dialog: it stores the field's number as a double, marks the
 * dialog confirmed and closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmActionListener4 implements ActionListener
{
    private NumberInputDialog dialog;
    
    ConfirmActionListener4(NumberInputDialog d) {
        this.dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // If reading the value throws, confirmed stays unchanged and the dialog stays open.
        dialog.value = dialog.inputField.getValue().doubleValue();
        dialog.confirmed = true;
        dialog.dispose();        
    }
}
