/*
 * Fills the second path field of a JBinaryFileDialog from a file chooser. It uses the save chooser
 * when the second entry's mode is 1 and the open chooser in every other case.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JBinaryFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FileSelectListener implements ActionListener
{

    private JBinaryFileDialog dialog = null;

    public FileSelectListener(JBinaryFileDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event){
        String fn = "";
        if(this.dialog.entries[1].mode == 1){
            fn = JBinaryFileDialog.chooseSavePath(this.dialog, 1);
        } else{
            fn = JBinaryFileDialog.chooseOpenPath(this.dialog, 1);
        }

        // An empty path leaves the current text of the field unchanged.
        if(!fn.isEmpty()){
            this.dialog.path2Field.setText(fn);
        }
    }
}
