/*
 * Cancel button handler for the number dialog: it clears confirmed before disposing, so code that
 * reads confirmed after the dialog closes sees a cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener3 implements ActionListener
{
    private NumberInputDialog dialog;
    
    CancelActionListener3(NumberInputDialog dialog) {
        this.dialog = dialog;
    }
    
    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.confirmed = false;
        dialog.dispose();
    }
}
