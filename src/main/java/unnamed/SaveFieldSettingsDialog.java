/*
 * Modal dialog for editing the status field key of a workflow designer. refreshAndShow copies
 * formObject.statusFieldKey into the text field and shows the dialog. The three buttons hand off
 * to FieldFormulaEditListener, TextCommitListener and HideDialogListener3, so formObject must be
 * set before refreshAndShow is called.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 单据保存字段设置对话框
 */
public final class SaveFieldSettingsDialog extends CenteredDialog2 {
    WorkFlowDesigner2 formObject;
    private JLabel titleLabel = new JLabel("审批状态单据记录字段");
    JTextField fieldText = new JTextField();
    private JButton formulaButton = new JButton("公式");
    private JButton okButton = new JButton("确认");
    private JButton cancelButton = new JButton("取消");

    public SaveFieldSettingsDialog(Frame frame, boolean modal) {
        super(frame, "单据保存字段设置", true, new Dimension(550, 140));
        // Column widths are 10, 160, 10, 200, 70, 10, 70 and then grow; row heights are 25, 25,
        // 10, 25 and then grow. CellConstraints count columns and rows from 1.
        this.setLayout(
    new FormLayout("fill:10px:none,fill:160px:none,fill:10px:none,fill:200px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:grow", "fill:25px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:grow"));

        this.add(titleLabel, new CellConstraints(2, 2, 1, 1));
        // The text field spans columns 4 and 5, so the OK button in column 5 of row 4 sits under
        // its right end, and the formula and cancel buttons share column 7.
        this.add(fieldText, new CellConstraints(4, 2, 2, 1));
        this.add(formulaButton, new CellConstraints(7, 2, 1, 1));
        this.add(okButton, new CellConstraints(5, 4, 1, 1));
        this.add(cancelButton, new CellConstraints(7, 4, 1, 1));

        formulaButton.addActionListener(new FieldFormulaEditListener(this));
        okButton.addActionListener(new TextCommitListener(this));
        cancelButton.addActionListener(new HideDialogListener3(this));
    }
    
    protected final void refreshAndShow() {
        // The field is refilled on every show, so text typed earlier and not committed is
        // replaced.
        this.fieldText.setText(formObject.statusFieldKey);
        this.setVisible(true);
    }
}
