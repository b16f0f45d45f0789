/*
 * Modal dialog asking for one SQL breakpoint, with a label and a text field laid out in a grid.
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
import javax.swing.JTextField;

/**
 * sql断点设置对话框
 */
public final class SqlBreakpointDialog extends CustomDialog2 {

	/**
	 * Public so the caller can read the entered breakpoint after the dialog closes.
	 */
	public JTextField breakpointField;
	
	public SqlBreakpointDialog(Window owner, Dialog.ModalityType modal) {
		super(owner, modal);
		JPanel contentPanel = new JPanel(); 
		// There are five columns and three rows. The label goes in column 2 and the field in
		// column 4, both in row 2. Only column 4 and the last row grow.
		contentPanel.setLayout(
				new FormLayout("20px,80px,10px,100px:G,20px", 
						"30px,30px,30px:G"));   
	    contentPanel.add(new JLabel("sql断点"), new CellConstraints(2, 2));
	    this.breakpointField = new JTextField();
	    contentPanel.add(breakpointField, new CellConstraints(4, 2));
		this.setContentPanel(contentPanel);
		this.setTitle("增加Sql断点");
		this.setSize(500, 150);
		putToCenterScreen(this);
	}
	
	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		
		// Empty text keeps the dialog open with a message. Text made only of spaces is not empty,
		// so it passes.
		if (breakpointField.getText().isEmpty()){
			JOptionPane.showMessageDialog(this, "请输入断点");
			return;
		}
		// The base OK handling runs first, then the dialog is hidden and disposed.
		super.okButtonActionPerformed(e);
		this.setVisible(false);
		this.dispose();
	}
	
	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		// Cancel also disposes the dialog after the base handling.
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
		this.dispose();
	}
}
