/*
 * Modal-or-not dialog (per the given modality type) that asks for one expression breakpoint,
 * showing a label, a text field and a read-only wrapped note, then centers itself on screen. OK
 * with an empty field shows a message and leaves the dialog open. Otherwise OK runs the base OK
 * handling, then hides and disposes the dialog. Cancel always runs the base cancel handling, then
 * hides and disposes.
 */
package unnamed;

import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class AddExpressionBreakpointDialog extends CustomDialog2 {

	/**
	 * Public so the caller can read the entered expression from the field.
	 */
	public JTextField expressionField = null;

	public AddExpressionBreakpointDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);

		JPanel panel = new JPanel();
		// Columns are a 20px margin, an 80px label column, a 10px gap, a growing field column of
		// at least 100px and a 20px margin; the last row absorbs extra height.
		FormLayout layout = new FormLayout("20px,80px,10px,100px:G,20px", "30px,30px,30px,30px,30px:G");
		panel.setLayout(layout);

		JLabel label = new JLabel("表达式断点");
		panel.add(label, new CellConstraints(2, 2));

		expressionField = new JTextField();
		panel.add(expressionField, new CellConstraints(4, 2));
		
		JTextArea memo = new JTextArea("表达式断点不区分大小写,只要其中一段相同即可,比如ReadOnly()可以匹配readonly()和Not(ReadOnly()),但不能匹配ReadOnly( ).");
		memo.setLineWrap(true);
		memo.setEditable(false);
		memo.setOpaque(true);
		// Spans three columns from column 2, covering the label, gap and field columns.
		panel.add(memo, new CellConstraints(2, 4, 3, 1));
		this.setContentPanel(panel);

		this.setTitle("增加表达式断点");
		setSize(500, 210);

		// Called after setSize so centering uses the final dialog size.
		AddExpressionBreakpointDialog.putToCenterScreen(this);
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		// Only the truly empty string is rejected; text of just spaces passes.
		if (expressionField.getText().isEmpty() ) {
			JOptionPane.showMessageDialog(this, "请输入断点");
			return;
		}
		super.okButtonActionPerformed(e);
		this.setVisible(false);
		this.dispose();
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
		this.dispose();
	}
}
