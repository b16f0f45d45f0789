/*
 * Modal dialog that asks for the key (labelled 标识) of an item and fills the field in advance from
 * the item's text. In copy mode the suggested text has "New" appended. The OK and Cancel buttons
 * get IdentifierOkListener2 and CancelListener6, and each of those is given this dialog, so its
 * package-visible fields are in reach of both listeners.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class CreateKeyDialog extends JCentererDialog {
	private RoundedBoxNode item = null;
	RoundedBoxNode referenceItem = null;
	private boolean copyMode = false;
	JTextField keyField = null;
	String initialKey = null;
	boolean confirmed = false;
	String resultKey = null;

	public CreateKeyDialog(Frame parent, String title, ConnectorEdge edge, RoundedBoxNode item, RoundedBoxNode referenceItem, boolean copyMode) {
		super(parent, title, true);
		this.item = item;
		this.referenceItem = referenceItem;
		this.copyMode = copyMode;
		JPanel identify = new JPanel();
		// The columns are 4px gaps around a label column sized to its preferred width and a text
		// column that starts at 100px and grows. The label sits at column 2 and the field at
		// column 4, both in row 2.
		identify.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:100px:grow,fill:4px:none", "fill:4px:none,fill:pref:none"));
		identify.add(new JLabel("标识"), new CellConstraints(2, 2, 1, 1));
		this.keyField = new JTextField();
		identify.add(this.keyField, new CellConstraints(4, 2, 1, 1));
		JPanel btn = new JPanel();
		// The leading 80px column moves the buttons in from the left edge. OK sits in column 2 and
		// Cancel in column 4, with a 4px gap between them.
		btn.setLayout(new FormLayout("fill:80px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none"));
		IdentifierOkListener2 ok = new IdentifierOkListener2(this);
		JButton btnOk = new JButton("确定");
		btnOk.addActionListener(ok);
		btn.add(btnOk, new CellConstraints(2, 2, 1, 1));
		CancelListener6 cancel = new CancelListener6(this);
		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(cancel);
		btn.add(btnCancel, new CellConstraints(4, 2, 1, 1));
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:pref:none"));
		this.add(identify, new CellConstraints(1, 1, 1, 1));
		this.add(btn, new CellConstraints(1, 2, 1, 1));
		// item must be non-null here. If its text is "Order", copy mode fills in "OrderNew" and
		// the normal mode fills in "Order".
		if (this.copyMode) {
			this.keyField.setText(this.item.getText() + "New");
		} else {
			this.keyField.setText(this.item.getText());
		}

		// pack runs last, after all components and the initial text are set, so the dialog is
		// sized to their preferred sizes.
		this.pack();
	}
}
