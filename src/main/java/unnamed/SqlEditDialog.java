/*
 * A modal dialog that edits a caller's JTextField text in a wrapping text area. OK copies the
 * edited text back into that field and hides the dialog; Cancel only hides it.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class SqlEditDialog extends JCentererDialog implements ActionListener {
	private JTextArea sqlArea;
	private JButton okButton, cancelButton;
	private JTextField sourceField;

	public SqlEditDialog(java.awt.Frame owner, JTextField textField) {
		super(owner, "SQL语句修改", true);
		sqlArea = new JTextArea();
		okButton = new JButton("确认(O)");
		cancelButton = new JButton("取消(C)");
		sourceField = null;

		sourceField = textField;
		setResizable(false);
		setSize(350, 250);
		// The columns sum to 343px and the rows to 220px, which fits the 350 by 250 window. The
		// scroll pane spans all five columns and rows 1 to 3.
		setLayout(new FormLayout("173px,80px,5px,80px,5px", "5px,175px,5px,5px,25px,5px"));
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, new CellConstraints(1, 1, 5, 3));
		scrollPane.setBorder(new javax.swing.border.TitledBorder(""));
		// textField must be non-null. Its text is copied only once, here, so later changes to the
		// field are not shown in the dialog.
		sqlArea.setText(textField.getText());
		sqlArea.setLineWrap(true);
		scrollPane.setViewportView(sqlArea);
		add(okButton, new CellConstraints(2, 5));
		okButton.addActionListener(this);
		okButton.setMnemonic(KeyEvent.VK_O);
		add(cancelButton, new CellConstraints(4, 5));
		cancelButton.addActionListener(this);
		cancelButton.setMnemonic(KeyEvent.VK_C);
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent event) {
		if (event.getSource() == okButton) {
			sourceField.setText(sqlArea.getText());
			// The dialog is hidden but not disposed. Because it is modal, this returns control to
			// whoever showed it, and that caller can then read the updated field.
			setVisible(false);
			return;
		}
		if (event.getSource() == cancelButton) {
			setVisible(false);
		}
	}
}
