/*
 * Modal dialog with a label, a text field, a formula button and confirm and cancel buttons. Each
 * button's work is done by a listener that receives this dialog.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class FormulaDialog extends CenteredDialog {
	/**
	 * Must be assigned before showDialog, which reads its statusFieldKey.
	 */
	WorkFlowDesigner3 designer;

	private JLabel titleLabel = new JLabel("审批状态单据记录字段");
	JTextField valueField = new JTextField();
	private JButton formulaButton = new JButton("公式");
	private JButton okButton = new JButton("确认");
	private JButton cancelButton = new JButton("取消");

	IPropertyCallBack callBack = null;

	public FormulaDialog(Frame owner, IPropertyCallBack call, boolean visible) {
		super(owner, "单据保存字段设置", true, new Dimension(550, 140));
		callBack = call;
		// Eight columns and five rows. CellConstraints takes column, row, width and height counted
		// from 1, so the value field spans columns 4 and 5, and the confirm and cancel buttons sit
		// in columns 5 and 7 of row 4.
		FormLayout layout = new FormLayout(
				/* columns */"fill:10px:none,fill:160px:none,fill:10px:none,fill:200px:none,fill:70px:none,fill:10px:none,fill:70px:none,fill:10px:grow",
				/* rows */ "fill:25px:none,fill:25px:none,fill:10px:none,fill:25px:none,fill:10px:grow");
		this.setLayout(layout);
		this.add(titleLabel, new CellConstraints(2, 2, 1, 1));
		this.add(valueField, new CellConstraints(4, 2, 2, 1));
		this.add(formulaButton, new CellConstraints(7, 2, 1, 1));
		this.add(okButton, new CellConstraints(5, 4, 1, 1));
		this.add(cancelButton, new CellConstraints(7, 4, 1, 1));

		formulaButton.addActionListener(new ShowFormulaListener2(this));
		okButton.addActionListener(new ApplyTextListener2(this));
		cancelButton.addActionListener(new HideDialogListener4(this));
	}

	/**
	 * Reloads the field from the designer each time before showing.
	 */
	protected final void showDialog() {
		valueField.setText(designer.statusFieldKey);
		this.setVisible(true);
	}
}
