/*
 * Lets a button fill the dialog's first path field from a file chooser, asking for a save location
 * or an existing file depending on the mode of the dialog's first entry.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JBinaryFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ActionListenerFileChooser implements ActionListener {

    private JBinaryFileDialog dialog;

    public ActionListenerFileChooser(JBinaryFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        String selectedFile = null;
        // mode 1 asks for a path to save to, anything else for a file to open
        if (dialog.entries[0].mode == 1) {
            selectedFile = JBinaryFileDialog.chooseSavePath(dialog, 0);
        } else {
            selectedFile = JBinaryFileDialog.chooseOpenPath(dialog, 0);
        }
        // An empty result leaves the field's current text untouched.
        if (!selectedFile.isEmpty()) {
            dialog.path1Field.setText(selectedFile);
        }
    }
}
