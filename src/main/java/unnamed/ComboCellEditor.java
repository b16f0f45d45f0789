/*
 * Edits and renders property-table cells whose choices come per row from
 * PropertyTable.getConfigData as LabelledValue items. The cell value is matched against item
 * values ignoring case. The editor shows the matching label and returns a plain value string. The
 * renderer reuses one combo box and shows the matching label, or the raw value when nothing
 * matches.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

public final class ComboCellEditor extends BasicImplement {
    private AutoSearchCombo cellEditor = new AutoSearchCombo(null, false);
    private JComboBox comboBox = new JComboBox<>();
    private FilterableListModel itemModel = new FilterableListModel();
    private boolean editable = false;

    public ComboCellEditor(boolean editable_) {
        this.editable = editable_;
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        PropertyTable propTable = (PropertyTable) table;
        // A new combo and list model are built on every edit, so no filter or selection from a
        // previous cell carries over.
        this.cellEditor = new AutoSearchCombo(null, false);
        this.itemModel = new FilterableListModel();
        LabelledValue[] items = (LabelledValue[]) propTable.getConfigData(row);
        LabelledValue selected = null;
        int index = 0;
        int selectedIndex = -1;
        if (items != null) {
            for (LabelledValue item : items) {
                this.itemModel.addItem(item);
                // If several items match, the last one wins; each item.value must be a String for
                // the cast to succeed.
                if (value != null && value.toString().equalsIgnoreCase((String) item.value)) {
                    selected = item;
                    selectedIndex = index;
                }
                index++;
            }
        }
        this.cellEditor.setItemSource(this.itemModel);
        // Search is first set from the constructor flag and then overridden below by whether the
        // model lets column 1 of this row be edited.
        this.cellEditor.setSearchEnabled(this.editable);
        if (selected != null) {
            this.cellEditor.setMaxRows(selectedIndex);
            this.cellEditor.setSelectedValue(selected.value);
            this.cellEditor.setSearchText(selected.label);
        } else {
            this.cellEditor.setMaxRows(-1);
            this.cellEditor.setSelectedValue((Object) null);
            this.cellEditor.setSearchText(VariantConvertor.toString(value));
        }
        this.cellEditor.setSearchEnabled(((PropertyTableModel) table.getModel()).isValueEditable(row, 1));
        return this.cellEditor;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object val, boolean isSelected, boolean hasFocus, int row, int column) {
        JComboBox propCombo = this.comboBox;
        propCombo.setEditable(true);
        PropertyTable propTable = (PropertyTable) table;
        LabelledValue[] items = (LabelledValue[]) propTable.getConfigData(row);
        LabelledValue selected = null;
        if (items != null) {
            for (LabelledValue item : items) {
                // Unlike the editor, the renderer stops at the first matching item.
                if (val != null && val.toString().equalsIgnoreCase((String) item.value)) {
                    selected = item;
                    break;
                }
            }
        }
        String label = selected == null ? VariantConvertor.toString(val) : selected.label;
        propCombo.getEditor().setItem(label);
        propCombo.setToolTipText(ControlPropertyUtil.wrapTextAsHtml(label));
        return propCombo;
    }

    @Override
    public final Object getCellEditorValue() {
        String ret;
        this.cellEditor.comboUi.refreshSelection();
        // The selected value takes precedence over typed text. The result is cut at the first
        // space, so "A01 Cash" returns "A01", and blank or null text returns an empty string.
        String txt = this.cellEditor.comboUi.getSelectedValue() != null ? VariantConvertor.toString(this.cellEditor.comboUi.getSelectedValue()) : this.cellEditor.comboUi.getText();
        if (StringUtil.isBlankOrNull(txt)) {
            ret = "";
        } else {
            ret = txt.split(" ")[0];
        }
        return ret;
    }
}
