/*
 * Pairs a text field with a four-row scrolling list for one font property of a FontChooserDialog.
 * One constructor lists font names and starts from the dialog's fontName; the other lists sizes
 * and starts from fontSize. Each list gets a selection listener that is given both this panel and
 * the dialog.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FieldListPanel extends JPanel {
    JTextField textField;
    JList list;
    private JScrollPane scrollPane;
    final FontChooserDialog owner;

    public FieldListPanel(FontChooserDialog o, String[] fonts) {
        this.owner = o;
        this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));
        this.textField = new JTextField(17);
        this.textField.setText(o.fontName);
        this.add(this.textField, new CellConstraints(1, 1, 1, 1));
        this.list = new JList(fonts);
        this.scrollPane = new JScrollPane(this.list);
        this.list.setVisibleRowCount(4);
        // The initial value is selected before the listener is attached, so it does not fire for
        // it, and the true argument scrolls the list to show the value.
        this.list.setSelectedValue(o.fontName, true);
        this.list.addListSelectionListener(new ListSelectionTextSync(this, o));
        this.add(this.scrollPane, new CellConstraints(1, 2, 1, 1));
    }

    public FieldListPanel(FontChooserDialog o, Integer[] ints) {
        this.owner = o;
        this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none"));
        this.textField = new JTextField(10);
        this.textField.setText(o.fontSize.toString());
        this.add(this.textField, new CellConstraints(1, 1, 1, 1));
        this.list = new JList(ints);
        this.scrollPane = new JScrollPane(this.list);
        this.list.setVisibleRowCount(4);
        this.list.setSelectedValue(o.fontSize, true);
        this.list.addListSelectionListener(new ListSelectionIntSync(this, o));
        this.add(this.scrollPane, new CellConstraints(1, 2, 1, 1));
    }
}
