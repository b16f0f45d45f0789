/*
 * Builds one column of a font chooser: a text field above a four-row scrolling list, both seeded
 * from the owner's current font name or size. The String[] constructor serves font names and the
 * Integer[] one font sizes. Each attaches a click handler that links list clicks back to this
 * panel and the owner.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class ListSelectPanel extends JPanel
{
	JTextField textField;

	JList list;

	private JScrollPane listScroll;

	final FontChooserDialog4 owner;

	public ListSelectPanel(FontChooserDialog4 owner, String[] names)
	{
		this.owner = owner;
		// One column and two rows: the text field goes in row 1 and the list's scroll pane in row
		// 2.
		setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));

		this.textField = new JTextField(17);
		this.textField.setText(this.owner.fontName);

		CellConstraints atext = new CellConstraints(1, 1, 1, 1);
		add(this.textField, atext);
		this.list = new JList(names);
		this.listScroll = new JScrollPane(this.list);
		this.list.setVisibleRowCount(4);
		// Passing true scrolls the current name into view; if it is not in names, nothing is
		// selected.
		this.list.setSelectedValue(this.owner.fontName, true);

		this.list.addMouseListener(new StringListClickHandler(this, owner));
		CellConstraints alist = new CellConstraints(1, 2, 1, 1);
		add(this.listScroll, alist);
	}

	public ListSelectPanel(FontChooserDialog4 owner, Integer[] sizes)
	{
		this.owner = owner;
		setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));

		this.textField = new JTextField(10);
		// owner.fontSize must already be non-null, since toString is called on it here.
		this.textField.setText(this.owner.fontSize.toString());

		CellConstraints atext = new CellConstraints(1, 1, 1, 1);
		add(this.textField, atext);
		this.list = new JList(sizes);
		this.listScroll = new JScrollPane(this.list);
		this.list.setVisibleRowCount(4);
		this.list.setSelectedValue(this.owner.fontSize, true);

		this.list.addMouseListener(new IntegerListClickHandler(this, owner));
		CellConstraints alist = new CellConstraints(1, 2, 1, 1);
		add(this.listScroll, alist);
	}
}
