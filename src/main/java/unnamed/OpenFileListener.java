/*
 * Lets the user pick a directory with the application's shared file chooser and writes its
 * absolute path into the dialog's template directory field. Any exception is shown in the
 * application's error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class OpenFileListener implements ActionListener {

    private OwcTemplateImportDialog dialog;

    OpenFileListener(OwcTemplateImportDialog d) {
        this.dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            JFileChooser chooser = App.getStaticFileChooser(".xml", "XML Files");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnVal = chooser.showOpenDialog(this.dialog);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                String path = f.getAbsolutePath();
                // A chosen path that does not exist is written as an empty string, which
                // ConfirmListener5 treats as missing, keeping the dialog open.
                if (!f.exists()) {
                    path = "";
                }

                this.dialog.templateDirField.setText(path);
            }
        } catch (Exception err) {
            App.showErrorBox(err);
        }
    }
}
