/*
 * Listens to a BillFormPropertyPane's property table. cellchanged forwards a changed property of
 * the pane's grid control to the pane's callBack. doAction opens the editor dialog that matches
 * the key, parented to the table's enclosing Frame, and returns that dialog's result as the new
 * value. The two getters pass the callBack's meta table key and meta fields through.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class FormPropertyListener implements IPropertyTableListener
{
	private BillFormPropertyPane host;

	FormPropertyListener(BillFormPropertyPane pane) {
		this.host = pane;
	}

	@Override
	public final void cellchanged(JTable table, String key, Object value) {
		EControlProperty property = EControlProperty.fromName(key); // value是已修改过后的值
		// Changes are forwarded only while host.refreshing is true; otherwise they are dropped
		// here. The reported list always holds just the grid control.
		if (this.host.refreshing) {   ArrayList list;
			(list = new ArrayList()).add(this.host.gridControl);
			this.host.callBack.ControlPropertyChanged(list, property, value);
		}
	}

	@Override
	public final Object doAction(String key, JTable table, Object value) {
		// Gives null when the table has no Frame ancestor, and the dialogs then receive a null
		// owner.
		Frame ancestorOfClass = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
		// Each branch reads the dialog's result field right after setVisible(true) returns.
		if (EControlProperty.fromName(key) == EControlProperty.comboBoxItems) {   DropDownItemDialog2 dialog;
			(dialog = new DropDownItemDialog2(ancestorOfClass, (DropValuePair) value)).setVisible(true);
			return dialog.items;
		} else if (EControlProperty.fromName(key) == EControlProperty.filters) {
			FilterConditionDialog filterDialog;
			(filterDialog = new FilterConditionDialog(this.host.callBack, ancestorOfClass, (BillMetaFilterHolder) value)).setVisible(true);
			return filterDialog.filterHolder;
		} else if (EControlProperty.fromName(key) == EControlProperty.epTriggers) {
			RowListDialog listDialog;
			(listDialog = new RowListDialog(this.host.callBack, ancestorOfClass, VariantConvertor.toString(value), "联动公式 ")).setVisible(true);
			return listDialog.initialItems;
		} else if (key.equalsIgnoreCase(EControlProperty.checkRule.toString())) {
			RowListDialog listDialog;
			(listDialog = new RowListDialog(this.host.callBack, ancestorOfClass, VariantConvertor.toString(value), "检查公式")).setVisible(true);
			return listDialog.initialItems;
		} else if (EControlProperty.fromName(key) == EControlProperty.dbLocation) {
			int index;
			// dbLocation is 1-based: a value of 3 edits table index 2, and values below 1 do
			// nothing.
			if ((index = VariantConvertor.toInt(value) - 1) >= 0) {
				String tableName = this.host.callBack.getDataSourceModel().getTable(index).TableName;
				TextViewDialog dialog = new TextViewDialog(tableName, "数据源定义");
				String text = dialog.text;
				// The text from TextViewDialog overwrites the table's TableName directly, and this
				// branch then falls through to return null.
				this.host.callBack.getDataSourceModel().getTable(index).TableName = text;
			}
		} else if (EControlProperty.fromName(key) == EControlProperty.gridOrderBy) {
			SortFieldDialog2 sortDialog;
			(sortDialog = new SortFieldDialog2(this.host.callBack.getDataRowMetaFields(this.host.tableModel), ancestorOfClass, VariantConvertor.toString(value))).setVisible(true);
			return sortDialog.sortFields;
		} else if (EControlProperty.fromName(key) == EControlProperty.extraTriggers) {   LinkFormulaDialog2 formulaDialog;
			(formulaDialog = new LinkFormulaDialog2(this.host.callBack, ancestorOfClass, VariantConvertor.toString(value))).setVisible(true);
			return formulaDialog.formula;
		}

		// Keys without a matching branch, and the dbLocation branch, return null.
		return null;
	}

	@Override
	public final String getCurrentBillkey() {
		BillFormPropertyPane pane;
		return (pane = this.host).callBack.getMetaTable().Key;
	}

	@Override
	public final Object getMetaFieldCollection() {
		BillFormPropertyPane pane;
		return (pane = this.host).callBack.getMetaFields();
	}

}
