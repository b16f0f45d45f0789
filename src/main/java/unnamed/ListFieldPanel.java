package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Picker of the font dialog: a text field above a scrollable list; choosing a list entry puts it
 * in the field and applies it to the dialog's font.
 */
final class ListFieldPanel extends JPanel {
	JTextField valueField;

	JList valueList;

	final FontChooserDialog3 owner;

	/**
	 * Panel for picking a font name.
	 */
	public ListFieldPanel(FontChooserDialog3 owner, String[] names) {
		this.owner = owner;
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));
		this.valueField = new JTextField(17);
		this.valueField.setText(this.owner.fontName);
		this.add(this.valueField, new CellConstraints(1, 1, 1, 1));
		this.valueList = new JList(names);
		this.valueList.setVisibleRowCount(4);
		this.valueList.setSelectedValue(this.owner.fontName, true);
		this.valueList.addListSelectionListener(new SelectedTextListener(this, owner));
		this.add(new JScrollPane(this.valueList), new CellConstraints(1, 2, 1, 1));
	}

	/**
	 * Panel for picking a size, with a narrower field.
	 */
	public ListFieldPanel(FontChooserDialog3 owner, Integer[] sizes) {
		this.owner = owner;
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));
		this.valueField = new JTextField(10);
		this.valueField.setText(this.owner.fontSize.toString());
		this.add(this.valueField, new CellConstraints(1, 1, 1, 1));
		this.valueList = new JList(sizes);
		this.valueList.setVisibleRowCount(4);
		this.valueList.setSelectedValue(this.owner.fontSize, true);
		this.valueList.addListSelectionListener(new SelectedIntegerListener(this, owner));
		this.add(new JScrollPane(this.valueList), new CellConstraints(1, 2, 1, 1));
	}
}
