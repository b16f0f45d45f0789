/*
 * Action listener that cancels the dialog it was given: it clears the dialog's confirmed flag
 * before disposing it, so code reading that flag afterwards sees a cancel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 弹窗关闭监听器：标记 confirmed=false 并关闭弹窗。
 */
final class DialogCloseListener4 implements ActionListener {

    private UiOptionSelectDialog dialog;


    DialogCloseListener4(UiOptionSelectDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.confirmed = false;
        this.dialog.dispose();
    }
}
