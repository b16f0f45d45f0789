/*
 * Shows a modal dialog with one labelled numeric field and OK and Cancel buttons. Callers set
 * sizeLabelText and value before initLayout, which reads them once to build the form. The OK and
 * Cancel buttons receive the dialog through their listeners, and the public fields value and
 * confirmed carry state between caller and dialog.
 */
package unnamed;

import com.vellelia.myerp.common.BKDecimalFormat;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 数字输入对话框
 * 
 */
public final class NumberInputDialog extends JCentererDialog {

	public String sizeLabelText = "大小";

	public double value = 0d;

	DecimalTextField inputField = null;

	public boolean confirmed = false;

	/**
	 * 以 parent 所在的 Frame 作为父窗口；modal 参数不起作用，对话框总是模态的。
	 */
	public NumberInputDialog(Component parent, String title, boolean modal) {
		// If parent has no Frame ancestor, the owner passed on is null.
		super((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent),
				title, true);
	}

	public NumberInputDialog() {
	}

	/**
	 * Must run after sizeLabelText and value are set, because both are read only here; calling it
	 * twice adds a second set of panels.
	 */
	public final void initLayout() {
		// The outer form has one column and two rows: inputs on top, buttons below.
		setLayout(new FormLayout("fill:pref:none", "fill:pref:none,"
				+ "fill:pref:none"));

		// 输入项目
		JPanel inputPanel = new JPanel();
		// Columns 2 and 4 hold the 50px label and the 100px field, separated and framed by 5px
		// gaps.
		inputPanel.setLayout(new FormLayout(
				"fill:" + "5px:none,"
						+ "fill:50px:none,"
						+ "fill:"
						+ "5px:none,"
						+ "fill:100px:none,"
						+ "fill:5px:none",
				"fill:"
						+ "5px:none,"
						+ "fill:pref:none,"
						+ "fill:5px:none"));

		// row 2
		JLabel sizeLabel = new JLabel(sizeLabelText);
		inputPanel.add(sizeLabel, new CellConstraints(2, 2, 1, 1));

		inputField = DecimalTextField.create(inputPanel, null, false);
		// The field starts from Double.toString, so the default 0d shows as "0.0"; the two-decimal
		// format is configured only after this text is set.
		inputField.setText(Double.toString(value)); // 设置初始值
		BKDecimalFormat format = inputField.format;
		format.setMaximumFractionDigits(2); // 小数位数
		format.setGroupingUsed(false); // 不使用分组显示
		inputPanel.add(inputField, new CellConstraints(4, 2, 1, 1));

		// 确定，取消按钮
		JPanel okCancelButtonPanel = new JPanel();
		// The first column grows, which pushes both buttons to the right edge.
		okCancelButtonPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:pref:none,"
						+ "fill:5px:none,fill:pref:none,fill:5px:none",
				"fill:pref:none,fill:5px:none"));

		JButton okButton = new JButton("确定");
		okButton.addActionListener(new Confirm_actionListener(this));
		okCancelButtonPanel.add(okButton, new CellConstraints(2, 1, 1, 1));

		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new Cancel_actionListener(this));
		okCancelButtonPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));

		// 把输入项、确定取消按钮加入到主面板
		add(inputPanel, new CellConstraints(1, 1, 1, 1));
		add(okCancelButtonPanel, new CellConstraints(1, 2, 1, 1));

		pack();
	}

}
