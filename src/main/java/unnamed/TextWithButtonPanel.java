package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.uicontroldesign.bill.ISourceEditor;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field that fills the width, with a fixed 24 by 24 "..." button on the right.
 */
public final class TextWithButtonPanel extends JPanel {
	JTextField textField;
	private JButton browseButton;
	ISourceEditor editor = null;
	String caption = null;
	BillMetaTablePropItem prop;

	/**
	 * 文本框带按钮的面板。
	 */
	public TextWithButtonPanel(Dialog owner, String caption, BillMetaTablePropItem prop) {
		this(owner, caption, null, prop);
	}

	public TextWithButtonPanel(Dialog owner, String caption, ISourceEditor editor, BillMetaTablePropItem prop) {

		this.editor = editor;
		this.caption = caption;
		this.prop = prop;

		TextWithButtonPanel self = this;

		self.textField = new JTextField();
		self.browseButton = new JButton();
		self.browseButton.setText("...");
		self.browseButton.setPreferredSize(new Dimension(24, 24));

		// The button opens the editor action, and losing focus on the text field runs the focus
		// listener. Both get this panel.
		self.browseButton.addActionListener(new TableNameEditAction(self));
		self.textField.addFocusListener(new TableNameFocusListener(self));

		// Both components are added and their roles assigned before the layout is installed on the
		// panel.
		ThreeSectionLayout layout = new ThreeSectionLayout(self, false, true);
		self.add(self.textField);
		self.add(self.browseButton);

		layout.setMainComponent(self.textField);
		layout.setRightComponent(self.browseButton);

		self.setLayout(layout);
	}

	public final void setValue(String value) {
		this.textField.setText(value);
	}
}
