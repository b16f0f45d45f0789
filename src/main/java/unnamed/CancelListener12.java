/*
 * Cancel handler for the panel-properties dialog: it clears templateFlag, then closes the dialog
 * without touching its other results.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener12 implements ActionListener {

    private PanelPropertiesDialog2 dialog;

    CancelListener12(PanelPropertiesDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    	this.dialog.templateFlag = false;
        this.dialog.dispose();
    }

}
