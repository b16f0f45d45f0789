package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape closes the hint window without inserting anything.
 */
final class EscapeKeyAction extends AbstractAction {
    private FormulaHintDialog dialog;

    EscapeKeyAction(FormulaHintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.setVisible(false);
    }
}
