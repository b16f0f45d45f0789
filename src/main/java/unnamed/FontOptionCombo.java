package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Picker of the font dialog: a text field above a scrollable list; choosing a list entry puts it
 * in the field and applies it to the dialog's font.
 */
final class FontOptionCombo extends JPanel {
	JTextField valueField;

	JList valueList;

	final FontChooserDialog owner;

	/**
	 * Panel for picking a font name.
	 */
	FontOptionCombo(FontChooserDialog owner, String[] names) {
		this.owner = owner;
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));
		this.valueField = new JTextField(17);
		this.valueField.setText(this.owner.fontName);
		this.add(this.valueField, new CellConstraints(1, 1, 1, 1));
		this.valueList = new JList(names);
		this.valueList.setVisibleRowCount(4);
		this.valueList.setSelectedValue(this.owner.fontName, true);
		this.valueList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				valueField.setText(valueList.getSelectedValue().toString());
				FontOptionCombo.this.owner.fontName = valueField.getText();
				FontOptionCombo.this.owner.applyFont();
			}
		});
		this.add(new JScrollPane(this.valueList), new CellConstraints(1, 2, 1, 1));
	}

	/**
	 * Panel for picking a size, with a narrower field.
	 */
	FontOptionCombo(FontChooserDialog owner, Integer[] sizes) {
		this.owner = owner;
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));
		this.valueField = new JTextField(10);
		this.valueField.setText(this.owner.fontSize.toString());
		this.add(this.valueField, new CellConstraints(1, 1, 1, 1));
		this.valueList = new JList(sizes);
		this.valueList.setVisibleRowCount(4);
		this.valueList.setSelectedValue(this.owner.fontSize, true);
		this.valueList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				valueField.setText(valueList.getSelectedValue().toString());
				FontOptionCombo.this.owner.fontSize = Integer.valueOf(Integer.parseInt(valueField.getText()));
				FontOptionCombo.this.owner.applyFont();
			}
		});
		this.add(new JScrollPane(this.valueList), new CellConstraints(1, 2, 1, 1));
	}
}
