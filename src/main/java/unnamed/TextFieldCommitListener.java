/*
 * Action listener that, for each action event, reads the text of its BillFormContext owner's
 * inputField and passes it straight to the owner's applyText, keeping a reference to that owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 文本编辑提交事件处理器
 *
 */
final class TextFieldCommitListener implements ActionListener {

    private BillFormContext owner = null;

//**********************************************************************************
    TextFieldCommitListener(BillFormContext owner) {
        this.owner = owner;
    }

//**********************************************************************************
    @Override
    public final void actionPerformed(ActionEvent e) {
        String content = owner.inputField.getText();
        owner.applyText(content);
    }
}
