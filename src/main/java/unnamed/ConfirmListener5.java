/*
 * Copies the template directory text and the selected combo entry into the dialog's fields, then
 * disposes the dialog only when both the directory and the database name are non-empty, so an
 * incomplete entry leaves the dialog open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener5 implements ActionListener {

    private OwcTemplateImportDialog dialog;

    ConfirmListener5(OwcTemplateImportDialog d) {
        this.dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OwcTemplateImportDialog d = dialog;
        d.templateDir = d.templateDirField.getText();

        Object resultObj = d.resultCombo.getSelectedItem();

        // With nothing selected, databaseName keeps whatever value it held before this click, so
        // the check below can still pass.
        if (resultObj != null) {
            ComboItem temp = (ComboItem) resultObj;
            d.databaseName = temp.text;
            d.selectedIndex = temp.value;
            // selectedItem takes the database name field's text, not the text of the combo entry.
            d.selectedItem = d.databaseNameField.getText();
        }

        if (d.templateDir == null || d.databaseName == null || d.templateDir.isEmpty() || d.databaseName.isEmpty()) {
            return;
        }

        d.dispose();
    }
}
