/*
 * Modal dialog that shows editable text in a scroll pane, with an OK and a Cancel button. The
 * constructor builds the layout, wires ApplyTextListener and CloseDialogListener to the buttons
 * and shows the dialog. Since the dialog is modal and made visible inside the constructor,
 * construction does not return until it closes.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class TextConfirmDialog extends JCentererDialog {
	public String text = "";
	JTextPane textPane = null;

	public TextConfirmDialog(String text, String title) {
		this.setTitle(title);
		this.setModal(true);
		// The layout has six columns and four rows. The text spans columns 2 to 6 of row 2, which
		// grows, and the buttons sit in the fixed 100-pixel columns 3 and 5 of the bottom row.
		this.setLayout(new FormLayout(
				"fill:2px:none,fill:0px:grow,fill:100px:none,fill:8px:none,fill:100px:none,fill:56px:none",
				"fill:2px:none,fill:0px:grow,fill:2px:none,fill:26px:none"));
		this.textPane = new JTextPane();
		this.textPane.setFont(new Font("宋体", Font.PLAIN, 15));
		this.text = text;
		this.textPane.setText(text);
		this.textPane.setBorder(BorderFactory.createLineBorder(Color.gray, 1));

		this.add(new JScrollPane(this.textPane), new CellConstraints(2, 2, 5, 1));
		JButton okButton = new JButton("确定");
		this.add(okButton, new CellConstraints(3, 4, 1, 1));
		okButton.addActionListener(new ApplyTextListener(this));
		JButton cancelButton = new JButton("取消");
		this.add(cancelButton, new CellConstraints(5, 4, 1, 1));
		cancelButton.addActionListener(new CloseDialogListener(this));
		this.setSize(650, 205);
		this.setVisible(true);
	}
}
