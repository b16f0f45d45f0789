/*
 * Action listener for the confirm button of a CellBorderDialog. It parses four border widths from
 * the text fields and turns four dashed checkboxes into styles. If every width is within 0..10, it
 * wraps them in a MergedBorderCmd, runs that through the dialog's command invoker, repaints the
 * design pane and closes the dialog. A non-integer entry or an out-of-range width shows a message
 * and leaves the dialog open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class ConfirmAction implements ActionListener {

    private CellBorderDialog dialog;

    ConfirmAction(CellBorderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        try {
            // 获取用户输入的值并更新边框宽度
            this.dialog.leftWidth = Integer.parseInt(this.dialog.leftWidthField
                    .getText());
            this.dialog.topWidth = Integer.parseInt(this.dialog.topWidthField
                    .getText());
            this.dialog.rightWidth = Integer.parseInt(this.dialog.rightWidthField
                    .getText());
            this.dialog.bottomWidth = Integer
                    .parseInt(this.dialog.bottomWidthField.getText());
            // A style of 0 means the dashed box is checked and 1 means it is not.
            this.dialog.leftStyle = this.dialog.leftDashedBox.isSelected() ? 0 : 1;
            this.dialog.topStyle = this.dialog.topDashedBox.isSelected() ? 0 : 1;
            this.dialog.rightStyle = this.dialog.rightDashedBox.isSelected() ? 0 : 1;
            this.dialog.bottomStyle = this.dialog.bottomDashedBox.isSelected() ? 0 : 1;
        } catch (NumberFormatException ex) {
            // Parsing stops at the first bad field, so widths parsed before it stay written into
            // the dialog while all four styles keep their old values.
            JOptionPane.showMessageDialog(null, "请输入0-10的整数");
            return;
        }
        // The range is inclusive: 0 and 10 pass, while -1 or 11 fail. Out-of-range values stay in
        // the dialog fields even though no command runs.
        if (this.dialog.leftWidth <= 10 && this.dialog.leftWidth >= 0
                && this.dialog.topWidth <= 10 && this.dialog.topWidth >= 0
                && this.dialog.rightWidth <= 10 && this.dialog.rightWidth >= 0
                && this.dialog.bottomWidth <= 10 && this.dialog.bottomWidth >= 0) {
            MergedBorderCmd cmd = new MergedBorderCmd(this.dialog.table,
                    this.dialog.leftWidth,
                    this.dialog.topWidth,
                    this.dialog.rightWidth,
                    this.dialog.bottomWidth,
                    this.dialog.leftStyle,
                    this.dialog.topStyle,
                    this.dialog.rightStyle,
                    this.dialog.bottomStyle);
            this.dialog.cmdInvoker.execute(cmd);
            this.dialog.designPane.repaint();
            this.dialog.dispose();
        } else {
            JOptionPane.showMessageDialog(null, "请输入0-10的整数");
        }
    }
}
