/*
 * Confirm handler for the panel-properties dialog: it sets templateFlag, copies the checkbox state
 * into confirmed and the relation text into configValue, then closes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener7 implements ActionListener
{

    private PanelPropertiesDialog2 dialog;
    ConfirmListener7(PanelPropertiesDialog2 dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
    	this.dialog.templateFlag = true;
        this.dialog.confirmed = this.dialog.templateBox.isSelected();
        this.dialog.configValue = this.dialog.relationConfigField.getText();
        this.dialog.dispose();
    }
}
