/*
 * Forwards an action on the owning toggle button to the owner's callback as a button click,
 * passing the owner's row and column so the receiver knows which cell was clicked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonClickListener implements ActionListener {

    private CallbackToggleButton owner = null;

    ButtonClickListener(CallbackToggleButton owner) {
        this.owner = owner;
    }

    /**
     *选择按钮点击时，通知应用程序
     */
    public void actionPerformed(ActionEvent e) {
        owner.callback.fireButtonClick(owner.row,owner.column);
    }
}
