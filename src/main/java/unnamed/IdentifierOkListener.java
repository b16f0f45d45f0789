/*
 * OK handler for the transfer condition dialog. It copies the identifier, a composite key and the
 * selected caption into the dialog. An empty or duplicate identifier is rejected with a message;
 * otherwise the dialog is marked confirmed and disposed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class IdentifierOkListener implements ActionListener {
    private TransferConditionDialog dialog;
    IdentifierOkListener(TransferConditionDialog pDialog) {
        this.dialog = pDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent pEvent) {
        // The do-while(false) lets each failed check break out and leave the dialog open.
        do{
            dialog.conditionKey = dialog.keyField.getText();
            
            // Identifier, comma, target text; e.g. "k1" and "T" give "k1,T", the value hasInput
            // checks for duplicates.
            dialog.key  = dialog.conditionKey  + "," + this.dialog.targetMeta.getText();
            ValueLabel value = (ValueLabel)this.dialog.conditionBox.getSelectedItem();
            if(null != value) {
                dialog.conditionCaption = value.value.toString();
            }
            // The dialog fields are already updated before this check, so a rejected attempt still
            // leaves them changed.
            if(dialog.conditionKey .isEmpty()) {
                JOptionPane.showMessageDialog(this.dialog, "标识不能为空!");
                break;
            }
            if(dialog.targetMeta.hasInput(dialog.key)) {
                JOptionPane.showMessageDialog(this.dialog, "标识重复，请重新输入!");
                break;
            }	
            dialog.confirmed = true;
            dialog.dispose();
        }while(false);
        
    }
}
