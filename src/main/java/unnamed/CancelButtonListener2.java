/*
 * Cancels a JBinaryFileDialog by marking it unconfirmed and disposing it, so code that reads
 * confirmed afterwards sees a cancel.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JBinaryFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class CancelButtonListener2 implements ActionListener
{

    private JBinaryFileDialog dialog = null;

    public CancelButtonListener2(JBinaryFileDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event){
        JBinaryFileDialog formBuilder = this.dialog;
        formBuilder.confirmed = false;
        this.dialog.dispose();
    }
}
