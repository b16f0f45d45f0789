/*
 * A dialog for the operator and operation-time record fields of a workflow item. Each field has a
 * text input and a formula button, and the dialog has OK and Cancel buttons. Every button listener
 * receives the dialog itself. showSetting reads the item selected on the controller's design
 * canvas into the two inputs and then shows the dialog, so controller must be set before it is
 * called.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public final class StatusRecordSettingDialog extends CenteredDialog2 {
	/**
	 * The item being edited; it is replaced on each showSetting call.
	 */
	FormItemCategory statusSetting;

	WorkFlowDesigner2 controller;

	private JLabel operatorFieldLabel = new JLabel("操作员单据记录字段"); // 操作员单据记录字段

	JTextField operatorFieldInput = new JTextField(); // 操作员单据记录输入框

	private JButton operatorFormulaButton = new JButton("公式"); // 公式按钮

	private JLabel operateTimeFieldLabel = new JLabel("操作时间单据记录字段"); // 操作时间单据记录字段

	JTextField operateTimeFieldInput = new JTextField(); // 操作时间单据记录输入框

	private JButton operateTimeFormulaButton = new JButton("公式"); // 公式按钮

	private JButton okButton = new JButton("确认"); // 确认按钮

	private JButton cancelButton = new JButton("取消"); // 取消按钮

	BillDesignPanel2 itemModel;

	public StatusRecordSettingDialog(Frame frame, boolean modal) {
		super(frame, "状态记录设置", true, new Dimension(492, 187));
		// Nine columns and nine rows. Only the last column and row 5 grow, so extra space goes to
		// the right margin and to the gap above the separator.
		this.setLayout(new FormLayout(
				"fill:10px:none,fill:150px:none,fill:163px:none,fill:73px:none,fill:6px:none,fill:4px:none,fill:4px:none,fill:65px:none,fill:10px:grow",
				"fill:10px:none,fill:19px:none,fill:4px:none,fill:19px:none,fill:10px:grow,fill:2px:none,fill:9px:none,fill:19px:none,fill:10px:none"));
		this.add(this.operatorFieldLabel, new CellConstraints(2, 2, 1, 1));
		// The input spans columns 3 to 6, which lines it up with the separator and leaves column 8
		// for the formula button.
		this.add(this.operatorFieldInput, new CellConstraints(3, 2, 4, 1));
		this.add(this.operatorFormulaButton,
				new CellConstraints(8, 2, 1, 1));
		this.add(this.operateTimeFieldLabel,
				new CellConstraints(2, 4, 1, 1));
		this.add(this.operateTimeFieldInput, new CellConstraints(3, 4, 4, 1));
		this.add(this.operateTimeFormulaButton, new CellConstraints(8, 4, 1, 1));
		this.add(new JSeparator(), new CellConstraints(2, 6, 7, 1));
		this.add(this.okButton, new CellConstraints(4, 8, 1, 1));
		// Cancel spans columns 6 to 8, which aligns its right edge with the formula buttons above.
		this.add(this.cancelButton, new CellConstraints(6, 8, 3, 1));

		this.cancelButton.addActionListener(new HideDialogListener(this));
		this.okButton.addActionListener(new SaveSettingsListener(this));
		this.operatorFormulaButton.addActionListener(
				new ShowFormulaListener(this));
		this.operateTimeFormulaButton
				.addActionListener(new FormulaEditorListener(this));
	}

	/**
	 * The selected item is cast to FormItemCategory, so selecting any other item type throws
	 * ClassCastException. The item's categoryName and categoryNote fill the operator and time
	 * inputs respectively.
	 */
	protected final void showSetting() {
		this.statusSetting = (FormItemCategory) this.controller.designCanvas.selectedItem;

		this.operatorFieldInput.setText(this.statusSetting.categoryName);
		this.operateTimeFieldInput.setText(this.statusSetting.categoryNote);
		this.setVisible(true);
	}
}
