/*
 * Connects a property table to its owning ControlPropertyTable's callback. Edited values go to the
 * callback as control property changes, and action clicks on certain properties open an editor
 * dialog whose result becomes the new value. Metadata lookups also go through the callback.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class PropertyTableListener3 implements IPropertyTableListener
{
    private ControlPropertyTable owner;

    PropertyTableListener3(ControlPropertyTable fc) {
        super();
        this.owner = fc;
    }

    @Override
    public void cellchanged(JTable table, String key, Object newvalue) {
        // Changes are forwarded only while owner.refreshing is true; edits made at other times are
        // dropped.
        if (this.owner.refreshing) {
            this.owner.callBack.ControlPropertyChanged(this.owner.controls, EControlProperty
                    .fromName(key), newvalue);
        }
    }

    @Override
    public Object doAction(String key, JTable table, Object value) {
        // Dialogs are parented to the Frame that contains the table, or to null if there is none.
        Frame frm = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
        // Keys are matched case-insensitively against property names, except the data source
        // branch, which resolves the key with fromName.
        if (key.equalsIgnoreCase(EControlProperty.comboBoxItems.toString())) {
            DropDownItemDialog2 ctrldialog = new DropDownItemDialog2(frm, (DropValuePair) value);
            ctrldialog.setVisible(true);
            return ctrldialog.items;
        } else if (key.equalsIgnoreCase(EControlProperty.epFilters.toString())) {
            // FilterConditionDialog is modal, so filterHolder is read only after the user closes
            // it.
            FilterConditionDialog cfgdialog = new FilterConditionDialog(this.owner.callBack, frm,
                    (BillMetaFilterHolder) value);
            cfgdialog.setVisible(true);
            return cfgdialog.filterHolder;
        } else if (key.equalsIgnoreCase(EControlProperty.epTriggers.toString())) {
            RowListDialog cfgdialog = new RowListDialog(this.owner.callBack, frm, VariantConvertor
                    .toString(value), "联动公式");
            cfgdialog.setVisible(true);
            return cfgdialog.initialItems;
        } else if (key.equalsIgnoreCase(EControlProperty.epCheckFormula.toString())) {
            RowListDialog cfgdialog = new RowListDialog(this.owner.callBack, frm, VariantConvertor
                    .toString(value), "检查公式");
            cfgdialog.setVisible(true);
            return cfgdialog.initialItems;
        } else if (EControlProperty.fromName(key) == EControlProperty.epDataSource) {
            // The property value is a 1-based table index: a value of 3 edits table index 2, and 0
            // or less does nothing.
            int index = VariantConvertor.toInt(value) - 1;
            if (index >= 0) {
                String str = this.owner.callBack.getDataSourceModel().getTable(index).TableName;
                TextViewDialog dialog = new TextViewDialog(str, "数据源定义");
                str = dialog.text;
                // The edited text goes directly into the data source model's TableName, and this
                // branch then falls through to return null.
                this.owner.callBack.getDataSourceModel().getTable(index).TableName = str;
            }
        } else if (key.equalsIgnoreCase(EControlProperty.extraTriggers.toString())) {
            LinkFormulaDialog2 dialog = new LinkFormulaDialog2(this.owner.callBack, frm, VariantConvertor
                    .toString(value));
            dialog.setVisible(true);
            return dialog.formula;
        } else if (key.equalsIgnoreCase(EControlProperty.chartDataSource.toString())) {
            GridDataSourceDialog dialog = new GridDataSourceDialog(this.owner.callBack, frm, value, true);
            dialog.loadAndShow();
            return dialog.getSettings();
        } else if (key.equalsIgnoreCase(EControlProperty.epComment.toString())) {
            CommentEditDialog dialog = new CommentEditDialog(frm, (String) value);
            dialog.setVisible(true);
            return dialog.comment;
        }
        // Keys without an editor, and the data source branch, return null.
        return null;
    }

    @Override
    public Object getMetaFieldCollection() {
        // Supplies the meta fields used by field pickers in the property table.
        return this.owner.callBack.getMetaFields();
    }

    @Override
    public String getCurrentBillkey() {
        // The current bill key is the Key of the callback's meta table.
        return this.owner.callBack.getMetaTable().Key;
    }

}
