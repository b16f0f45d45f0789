/*
 * Routes an action event to the dialog it was built with by calling that dialog's confirmAndClose,
 * so one button or menu action closes it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder implements ActionListener {

    private ExpressionAssistDialog target;

    ActionForwarder(ExpressionAssistDialog target) {
        this.target = target;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.target.confirmAndClose();
    }
}
