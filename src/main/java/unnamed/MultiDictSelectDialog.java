/*
 * Property editor for choosing several dictionaries at once from a grid with a checkbox column, a
 * key column and a name column. setContext ticks the rows named in the property's comma-separated
 * value. OK rebuilds that list from the ticked rows and marks the editor modified, while Cancel
 * clears the value to null. getValue and isModifiy report the outcome to the caller.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public final class MultiDictSelectDialog extends PropertyEditorBase {
	private BillFormGrid2 grid = null;
	private boolean modified = false;
	private String selectedValues = null;

	public MultiDictSelectDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);

		ControlGrid2 wrapper = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 gridModel = wrapper.getGrid().getModel();
		this.grid = wrapper.getGrid();

		// The column info starts as a checkbox for column 0, then is switched to a text box for
		// the key and name columns.
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etCHECKBOX, null, null);

		gridModel.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etTEXTBOX;
		gridModel.insertColumn(-1, colInfo);
		gridModel.insertColumn(-1, colInfo);

		gridModel.insertRow(-1, true);
		gridModel.setFixedRowCount(1);
		gridModel.setCellInternalType(0, 0, EControlType.etLABEL);
		gridModel.setCellInternalType(0, 1, EControlType.etLABEL);
		gridModel.setCellInternalType(0, 2, EControlType.etLABEL);
		gridModel.setValueAt(App.translate("选择"), 0, 0);
		gridModel.setValueAt(App.translate("字典标识"), 0, 1);
		gridModel.setValueAt(App.translate("字典名称"), 0, 2);
		gridModel.setColumnWidth(0, 100);
		gridModel.setColumnWidth(1, 100);
		gridModel.setColumnWidth(2, 100);

		// 遍历所有字典表
		BillMetaData billMetaData = BillExpressionDialogs.getBillMetaData();
		BillMetaTableCollection allMetaTables = billMetaData.MetaTables;
		// Row 1 is the undefined entry with an empty key; dictionary rows start at row 2.
		final int r0 = gridModel.insertRow(-1, true);
		gridModel.setValueAt("", r0, 1);
		gridModel.setValueAt(App.translate("未定义"), r0, 2);

		for (BillMetaTable metaTable : (Iterable<BillMetaTable>) allMetaTables) {
			if (metaTable.TableType == EBillTableType.ebttDictionary) {
				final int r = gridModel.insertRow(-1, true);
				gridModel.setValueAt(metaTable.Key, r, 1);
				gridModel.setValueAt(metaTable.Caption, r, 2);
			}
		}
		this.grid.setSelectMode(1);

		JPanel designPanel = new JPanel();
		{
			FormLayout designPanelLayout = new FormLayout(
					"fill:0px:grow",
					"fill:0px:grow");
			designPanel.setLayout(designPanelLayout);

			designPanel.add(this.grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
		}
		this.setContentPanel(designPanel);
	}

	@Override
	public final void setContext(GraphModel history, DiagramElement element, PropertyHolder parent, Property property) {
		super.setContext(history, element, parent, property);

		// The raw property value is kept as the result until OK or Cancel replaces it.
		this.selectedValues = (String) property.value;
		// 根据文本对话框的值选中列表中的字典
		if (selectedValues != null) {
			String[] splits = selectedValues.split(",");

			// Each comma-separated key ticks the first row whose key matches it, ignoring case;
			// unknown keys are skipped. Example: "Dept,City" ticks the Dept and City rows.
			for (String dictKey : splits) {
				int rowCount = this.grid.getRowCount();
				BillFormTableModel2 gridModel = this.grid.getModel();
				for (int i = 1; i < rowCount; i++) {
					Object cellValue = gridModel.getValueAt(i, 1);
					if (dictKey.equalsIgnoreCase((String) cellValue)) {
						// 选中
						gridModel.setValueAt(true, i, 0);
						break;
					}
				}
			}
		}
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		// After Cancel, getValue returns null, unlike OK with nothing ticked.
		this.selectedValues = null;
		this.dispose();
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		// modified is set before the base handler runs, and Cancel never sets it.
		this.modified = true;
		super.okButtonActionPerformed(e);

		BillFormTableModel2 gridModel = this.grid.getModel();
		int rowCount = this.grid.getRowCount();
		this.selectedValues = "";
		// Starting at row 2 skips the header and the undefined row, so ticking the undefined row
		// adds nothing.
		for (int i = 2; i < rowCount; i++) {
			Object cellValue = gridModel.getValueAt(i, 0);
			if (VariantConvertor.toBool(cellValue)) {
				// 选中
				String dictKey = (String) gridModel.getValueAt(i, 1);
				// Keys are joined with commas in grid order; with nothing ticked the result is the
				// empty string rather than null.
				if (this.selectedValues.isEmpty()) {
					this.selectedValues = dictKey;
				} else {
					this.selectedValues = this.selectedValues + "," + dictKey;
				}
			}
		}

		this.dispose();
	}

	@Override
	public final Object getValue() {
		return this.selectedValues;
	}

	@Override
	public final boolean isModifiy() {
		return this.modified;
	}
}
