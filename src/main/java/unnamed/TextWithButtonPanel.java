/*
 * Panel pairing a text field with a 24×24 "..." button, laid out by ThreeSectionLayout with the
 * field as the main component and the button on the right. TableNameEditAction handles button
 * clicks and TableNameFocusListener handles focus changes on the field. Both receive this panel
 * and can read its package-private text field, editor, caption and property item.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.uicontroldesign.bill.ISourceEditor;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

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
		// Builds the panel without a source editor, so editor stays null.
		this(owner, caption, null, prop);
	}

	public TextWithButtonPanel(Dialog owner, String caption, ISourceEditor editor, BillMetaTablePropItem prop) {

		this.editor = editor;
		this.caption = caption;
		this.prop = prop;


		this.textField = new JTextField();
		this.browseButton = new JButton();
		this.browseButton.setText("...");
		this.browseButton.setPreferredSize(new Dimension(24, 24));

		this.browseButton.addActionListener(new TableNameEditAction(this));
		this.textField.addFocusListener(new TableNameFocusListener(this));

		// The layout is created against this panel first and installed only after its main and
		// right components are assigned.
		ThreeSectionLayout layout = new ThreeSectionLayout(this, false, true);
		this.add(this.textField);
		this.add(this.browseButton);

		layout.setMainComponent(this.textField);
		layout.setRightComponent(this.browseButton);

		this.setLayout(layout);
	}

	/**
	 * Sets the text directly and leaves the editor and property item as they are.
	 */
	public final void setValue(String value) {
		this.textField.setText(value);
	}
}
