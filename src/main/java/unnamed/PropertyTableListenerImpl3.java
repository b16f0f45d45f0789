/*
 * Connects a property table in the form designer to its owning PropertyPane. Edited values go to
 * the pane's callback: the grid-level handler when no embeddable is selected, the embeddable-level
 * handler otherwise. doAction picks a dialog by property name, shows it, and returns what that
 * dialog holds afterwards as the edited value. The bill key and meta fields are read from the same
 * callback.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class PropertyTableListenerImpl3 implements IPropertyTableListener {
    private PropertyPane owner;

    PropertyTableListenerImpl3(PropertyPane owner) {
        this.owner = owner;
    }

    @Override
    public final void cellchanged(JTable table, String propertyName, Object value) {
        // Edits that arrive before the owner sets ready are dropped.
        if (this.owner.ready) {
            IGridEmbeddable embeddable;
            // With no embeddable selected, the change applies to the pane's current selection on
            // the grid.
            if ((embeddable = this.owner.controlGrid.getGrid().getSelectedEmbeddable()) == null) {
                this.owner.callback.GridPropertyChanged(this.owner.controlGrid, EControlProperty.fromName(propertyName), this.owner.selection, value);
            } else {
                this.owner.callback.EmbeddablePropertyChanged(this.owner.controlGrid, EControlProperty.fromName(propertyName), embeddable, value);
            }
        }

    }

    @Override
    public final Object doAction(String propertyName, JTable table, Object value) {
        // The nearest Frame ancestor of the table becomes the parent of the dialogs. It is null if
        // the table is not inside a Frame.
        Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, table);
        // Property names are matched against EControlProperty names, ignoring case.
        if (propertyName.equalsIgnoreCase(EControlProperty.comboBoxItems.toString())) {
            DropDownItemDialog2 itemDialog;
            (itemDialog = new DropDownItemDialog2(frame, (DropValuePair)value)).setVisible(true);
            // Whatever the dialog's items field holds after setVisible(true) returns is handed
            // back as the new value.
            return itemDialog.items;
        } else {
            FilterConditionDialog filterDialog;
            if (propertyName.equalsIgnoreCase(EControlProperty.filters.toString())) {
                (filterDialog = new FilterConditionDialog(this.owner.callback, frame, (BillMetaFilterHolder)value)).setVisible(true);
                return filterDialog.filterHolder;
            } else {
                RowListDialog rowDialog;
                if (propertyName.equalsIgnoreCase(EControlProperty.epTriggers.toString())) {
                    (rowDialog = new RowListDialog(this.owner.callback, frame, VariantConvertor.toString(value), "联动公式")).setVisible(true);
                    return rowDialog.initialItems;
                } else if (propertyName.equalsIgnoreCase(EControlProperty.checkRule.toString())) {
                    (rowDialog = new RowListDialog(this.owner.callback, frame, VariantConvertor.toString(value), "检查公式")).setVisible(true);
                    return rowDialog.initialItems;
                } else {
                    LinkFormulaDialog2 formulaDialog;
                    if (propertyName.equalsIgnoreCase(EControlProperty.extraTriggers.toString())) {
                        (formulaDialog = new LinkFormulaDialog2(this.owner.callback, frame, VariantConvertor.toString(value))).setVisible(true);
                        return formulaDialog.formula;
                    } else if (propertyName.equalsIgnoreCase(EControlProperty.chartDataSource.toString())) {
                        GridDataSourceDialog dataSourceDialog;
                        (dataSourceDialog = new GridDataSourceDialog(this.owner.callback, frame, value, false)).loadAndShow();
                        return dataSourceDialog.getSettings();
                    } else if (propertyName.equalsIgnoreCase(EControlProperty.note.toString())) {
                        CommentEditDialog commentDialog;
                        (commentDialog = new CommentEditDialog(frame, (String)value)).setVisible(true);
                        return commentDialog.comment;
                    } else {
                        // Any other property has no custom editor and yields null.
                        return null;
                    }
                }
            }
        }
    }

    @Override
    public final String getCurrentBillkey() {
        // The current bill key is the Key of the callback's meta table.
        return this.owner.callback.getMetaTable().Key;
    }

    @Override
    public final Object getMetaFieldCollection() {
        return this.owner.callback.getMetaFields();
    }
}
