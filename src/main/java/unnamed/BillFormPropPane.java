/*
 * Property pane for editing a bill form panel's id, name, two panel widths, two lock flags and a
 * split flag. The constructor lays the controls out on a FormLayout grid, then fills them from a
 * BillFormPanelPropertyAccessor using integer keys. getModifyProperties reads the controls back
 * into a map under those same keys. checkProperties accepts every input, and toComponent returns
 * the pane itself so callers can embed it.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.bill.prop.BasePanelPropPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class BillFormPropPane extends JPanel implements BasePanelPropPane {

    private IBillFormPanel formPanel;
    private JTextField idField;
    private JTextField nameField;
    private JTextField width1Field;
    private JTextField width2Field;
    /**
     * Package-visible, unlike the other controls; each lock box gets its own mutex listener, which
     * is constructed with this pane.
     */
    JCheckBox lock1Box;
    JCheckBox lock2Box;
    private JCheckBox splitBox;

    @Override
    public final Component toComponent() {
        return this;
    }

    /**
     * Puts each control under the integer key the constructor read it from, so key 9 carries
     * width1Field and key 8 carries splitBox. Width text "120.5" becomes Float 120.5, while text
     * that does not parse, including empty text, makes new Float throw NumberFormatException.
     */
    @Override
    public final HashMap getModifyProperties() {
        final HashMap<Integer, Object> hashMap = new HashMap<Integer, Object>();
        final BillFormPanelPropertyAccessor billFormPanelPropertyAccessor = new BillFormPanelPropertyAccessor(this.formPanel);
        hashMap.put(0, this.idField.getText());
        hashMap.put(1, this.nameField.getText());
        hashMap.put(9, new Float(this.width1Field.getText()));
        hashMap.put(10, new Float(this.width2Field.getText()));
        hashMap.put(11, this.lock1Box.isSelected());
        hashMap.put(12, this.lock2Box.isSelected());
        hashMap.put(8, this.splitBox.isSelected());
        return hashMap;
    }

    /**
     * Accepts any input, so the width text is not checked before getModifyProperties parses it.
     */
    @Override
    public final boolean checkProperties() {
        return true;
    }

    public BillFormPropPane(final IBillFormPanel formPanel) {
        this.formPanel = null;
        this.idField = new JTextField();
        this.nameField = new JTextField();
        this.width1Field = new JTextField();
        this.width2Field = new JTextField();
        this.lock1Box = new JCheckBox("锁定");
        this.lock2Box = new JCheckBox("锁定");
        this.splitBox = new JCheckBox("显示分割条");
        // The cast requires the argument to be a BillFormPanel; any other IBillFormPanel throws
        // ClassCastException.
        this.formPanel = (BillFormPanel)formPanel;
        // Five columns: label, field, a 35px gap, label, field. Of the seven rows, rows 2, 4 and 6
        // are 4px spacers, so the controls sit on rows 1, 3, 5 and 7.
        this.setLayout(new FormLayout("fill:55px:none,fill:150px:none,fill:35px:none,fill:77px:none,fill:150:none", "fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));
        this.add(new JLabel("标识"), new CellConstraints(1, 1, 1, 1));
        this.add(this.idField, new CellConstraints(2, 1, 1, 1));
        this.add(new JLabel("名称"), new CellConstraints(1, 3, 1, 1));
        this.add(this.nameField, new CellConstraints(2, 3, 1, 1));
        this.add(new JLabel("第一面板宽度"), new CellConstraints(4, 1, 1, 1));
        this.add(this.width1Field, new CellConstraints(5, 1, 1, 1));
        this.lock1Box.addActionListener(new MutexAction1Listener(this));
        this.add(this.lock1Box, new CellConstraints(5, 3, 1, 1));
        this.add(new JLabel("第二面板宽度"), new CellConstraints(4, 5, 1, 1));
        this.add(this.width2Field, new CellConstraints(5, 5, 1, 1));
        this.lock2Box.addActionListener(new MutexAction2Listener(this));
        this.add(this.lock2Box, new CellConstraints(5, 7, 1, 1));
        // CellConstraints(1, 7, 2, 1) starts at column 1 of the last row and spans two columns.
        this.add(this.splitBox, new CellConstraints(1, 7, 2, 1));
        // The Float and boolean casts assume the accessor returns those types for keys 9, 10, 11,
        // 12 and 8; a null for a boolean key fails on unboxing.
        final BillFormPanelPropertyAccessor billFormPanelPropertyAccessor = new BillFormPanelPropertyAccessor(this.formPanel);
        this.idField.setText((String)billFormPanelPropertyAccessor.getValue(0));
        this.nameField.setText((String)billFormPanelPropertyAccessor.getValue(1));
        this.width1Field.setText(((Float)billFormPanelPropertyAccessor.getValue(9)).toString());
        this.width2Field.setText(((Float)billFormPanelPropertyAccessor.getValue(10)).toString());
        this.lock1Box.setSelected((boolean)billFormPanelPropertyAccessor.getValue(11));
        this.lock2Box.setSelected((boolean)billFormPanelPropertyAccessor.getValue(12));
        this.splitBox.setSelected((boolean)billFormPanelPropertyAccessor.getValue(8));
        // A form panel with no parent panel keeps its id field read-only.
        if (this.formPanel.getParentPanel() == null) {
            this.idField.setEnabled(false);
        }
    }
}
