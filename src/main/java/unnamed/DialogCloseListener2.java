/*
 * Handles a cancel-style action on a TransferConditionDialog by clearing its confirmed flag before
 * disposing it, so code reading the flag afterwards sees false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener2 implements ActionListener {

    private TransferConditionDialog dialog;
    
    DialogCloseListener2(TransferConditionDialog dialog) {
    	this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {    	
        this.dialog.confirmed = false;
        this.dialog.dispose();
    }
}
