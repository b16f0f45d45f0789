/*
 * Builds a modal dialog with a formula text field, a stretch checkbox and OK/Cancel buttons whose
 * OkListener and CancelListener receive this dialog. Its public fields start as false or null.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class FormulaInputDialog extends JCentererDialog
{
	public JCheckBox chkBoxStretch = null;

	public JTextField txtFormula = null;

	public boolean confirmDialog = false;

	public Boolean formulaPass = false;

	public String formula = null;

	public FormulaInputDialog(Frame parentFrame)
	{
		super(parentFrame, "信息设置", true);
		// Four columns with only the second growing, and four preferred-height rows; the fourth
		// row stays empty.
		setLayout(new FormLayout("fill:pref:none,fill:pref:grow,fill:pref:none,fill:pref:none", "fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:none"));

		JLabel tmpLabel = new JLabel("公式");
		add(tmpLabel, new CellConstraints(1, 1, 1, 1));

		txtFormula = new JTextField("");
		// The field spans columns 2-4, so it widens with the dialog while the label keeps its
		// preferred width.
		add(txtFormula, new CellConstraints(2, 1, 3, 1));

		chkBoxStretch = new JCheckBox("拉伸");
		add(chkBoxStretch, new CellConstraints(1, 2, 1, 1));

		JButton btnOK = new JButton("确定");
		btnOK.addActionListener(new OkListener(this));
		add(btnOK, new CellConstraints(3, 3, 1, 1));

		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new CancelListener(this));
		add(btnCancel, new CellConstraints(4, 3, 1, 1));
		setSize(350, 120);
	}
}
