/*
 * Accepts a JBinaryFileDialog only when both path fields have text. It copies both texts into
 * path1 and path2, then either marks the dialog confirmed and disposes it, or marks it unconfirmed
 * and leaves it open.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JBinaryFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class OkButtonListener2 implements ActionListener
{

    private JBinaryFileDialog dialog = null;

    public OkButtonListener2(JBinaryFileDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event){
        this.dialog.path1 = this.dialog.path1Field.getText();
        this.dialog.path2 = this.dialog.path2Field.getText();

        // The texts are not trimmed, so a path made only of spaces counts as filled.
        if(this.dialog.path1.isEmpty() || this.dialog.path2.isEmpty()){
            this.dialog.confirmed = false;
        } else{
            this.dialog.confirmed = true;
            this.dialog.dispose();
        }
    }
}
