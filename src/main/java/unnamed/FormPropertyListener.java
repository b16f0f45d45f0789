package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Bridges a BillFormPropertyPane's property table to the pane's callBack. It forwards edited
 * values and opens editor dialogs for properties that need one.
 */
final class FormPropertyListener implements IPropertyTableListener
{
	private BillFormPropertyPane host;

	FormPropertyListener(BillFormPropertyPane pane) {
		this.host = pane;
	}

	@Override
	public final void cellchanged(JTable table, String key, Object value) {
		BillFormPropertyPane pane = this.host;
		EControlProperty property = EControlProperty.fromName(key); // value是已修改过后的值
		Object value1 = value;
		EControlProperty property1 = property;
		BillFormPropertyPane pane1 = pane;
		// Edits are forwarded only while the pane's refreshing flag is set; otherwise the change
		// is dropped. The grid control is wrapped in a one-element list because the callback takes
		// a list of controls.
		if (pane.refreshing) {   ArrayList list;
			(list = new ArrayList()).add(pane1.gridControl);
			pane1.callBack.ControlPropertyChanged(list, property1, value1);
		}
	}

	/**
	 * Opens a modal dialog chosen by the property key and returns the dialog's result field as the
	 * new cell value. Unknown keys, and dbLocation, return null.
	 */
	@Override
	public final Object doAction(String key, JTable table, Object value) {
		BillFormPropertyPane pane = this.host;
		Object value1 = value;
		JTable table1 = table;
		String key1 = key;
		BillFormPropertyPane pane1 = pane;
		Object value2 = value1;
		JTable table2 = table1;
		String key2 = key1;
		BillFormPropertyPane pane2 = pane;
		// This is null when the table is not inside a Frame, and the dialogs then get a null
		// owner.
		Frame ancestorOfClass = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table2);
		if (EControlProperty.fromName(key2) == EControlProperty.comboBoxItems) {   DropDownItemDialog2 dialog;
			(dialog = new DropDownItemDialog2(ancestorOfClass, (DropValuePair) value2)).setVisible(true);
			DropDownItemDialog2 dialog1 = dialog;
			return dialog.items;
		} else if (EControlProperty.fromName(key2) == EControlProperty.filters) {
			FilterConditionDialog filterDialog;
			(filterDialog = new FilterConditionDialog(pane2.callBack, ancestorOfClass, (BillMetaFilterHolder) value2)).setVisible(true);
			FilterConditionDialog filterDialog1 = filterDialog;
			return filterDialog.filterHolder;
		} else if (EControlProperty.fromName(key2) == EControlProperty.epTriggers) {
			RowListDialog listDialog;
			(listDialog = new RowListDialog(pane2.callBack, ancestorOfClass, VariantConvertor.toString(value2), "联动公式 ")).setVisible(true);
			RowListDialog listDialog1 = listDialog;
			return listDialog.initialItems;
		} else if (key2.equalsIgnoreCase(EControlProperty.checkRule.toString())) {
			RowListDialog listDialog;
			(listDialog = new RowListDialog(pane2.callBack, ancestorOfClass, VariantConvertor.toString(value2), "检查公式")).setVisible(true);
			RowListDialog listDialog1 = listDialog;
			return listDialog.initialItems;
		} else if (EControlProperty.fromName(key2) == EControlProperty.dbLocation) {
			int index;
			// dbLocation is 1-based, and 0 or less opens nothing. For example, a value of 3 edits
			// the data source at index 2.
			if ((index = VariantConvertor.toInt(value2) - 1) >= 0) {
				String tableName = pane2.callBack.getDataSourceModel().getTable(index).TableName;
				TextViewDialog dialog = new TextViewDialog(tableName, "数据源定义");
				TextViewDialog dialog1 = dialog;
				TextViewDialog dialog2 = dialog;
				// The data source's TableName is overwritten with the dialog's text field.
				String text = dialog.text;
				pane2.callBack.getDataSourceModel().getTable(index).TableName = text;
			}
		} else if (EControlProperty.fromName(key2) == EControlProperty.gridOrderBy) {
			SortFieldDialog2 sortDialog;
			(sortDialog = new SortFieldDialog2(pane2.callBack.getDataRowMetaFields(pane2.tableModel), ancestorOfClass, VariantConvertor.toString(value2))).setVisible(true);
			SortFieldDialog2 sortDialog1 = sortDialog;
			return sortDialog.sortFields;
		} else if (EControlProperty.fromName(key2) == EControlProperty.extraTriggers) {   LinkFormulaDialog2 formulaDialog;
			(formulaDialog = new LinkFormulaDialog2(pane2.callBack, ancestorOfClass, VariantConvertor.toString(value2))).setVisible(true);
			LinkFormulaDialog2 formulaDialog1 = formulaDialog;
			return formulaDialog.formula;
		}

		return null;
	}

	@Override
	public final String getCurrentBillkey() {
		BillFormPropertyPane pane;
		return (pane = this.host).callBack.getMetaTable().Key;
	}

	@Override
	public final Object getMetaFieldCollection() {
		FormPropertyListener listener = this;
		BillFormPropertyPane pane;
		return (pane = this.host).callBack.getMetaFields();
	}

}
