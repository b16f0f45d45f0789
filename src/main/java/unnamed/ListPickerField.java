/*
 * A text field with a small "..." button to its right, arranged by ThreeSectionLayout. The
 * button's action and the field's focus handling go to listeners that receive this panel, so they
 * can reach its package-visible editor, ownerDialog and value.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.ISourceEditor;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ListPickerField extends JPanel {
    JTextField textField;
    private JButton browseButton;
    ISourceEditor editor = null;
    Dialog ownerDialog = null;
    String value = null;

    public ListPickerField(Dialog ownerDialog, String value) {
        this(ownerDialog, value, (ISourceEditor) null);
    }

    public ListPickerField(Dialog ownerDialog, String value, ISourceEditor editor) {
        this.editor = editor;
        this.ownerDialog = ownerDialog;
        // value keeps the value passed to the constructor. setValue changes only the text shown,
        // not this field.
        this.value = value;
        this.textField = new JTextField();
        this.browseButton = new JButton();
        this.browseButton.setText("...");
        this.browseButton.setPreferredSize(new Dimension(24, 24));
        this.browseButton.addActionListener(new ExpressionInputListener(this));
        this.textField.addFocusListener(new TableNameFocusListener2(this));
        ThreeSectionLayout ml = new ThreeSectionLayout(this, false, true);
        this.add(this.textField);
        this.add(this.browseButton);
        ml.setMainComponent(this.textField);
        ml.setRightComponent(this.browseButton);
        this.setLayout(ml);
    }

    public final void setValue(String value) {
        this.textField.setText(value);
    }
}
