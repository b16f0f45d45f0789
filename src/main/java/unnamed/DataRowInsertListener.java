/*
 * Insert handler for DataMapDialog that opens a modal NewDataMappingDialog. When it returns 0, the
 * handler applies the wizard pane and adds a row of default values to the owner's grid model.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.enums.MapType;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DataRowInsertListener implements ActionListener  {
	private DataMapDialog owner;
	
	DataRowInsertListener(DataMapDialog dataMapDialog) {
		owner = dataMapDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		try {
			NewDataMappingDialog mdlDialog = new NewDataMappingDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
			if (mdlDialog.showDialog() == 0) {
				DataMapWizardPane dataMapWizardPane = mdlDialog.mappingPanel;
				dataMapWizardPane.apply();
				// The position passed is rowCount - 2, for example 8 when the model has 10 rows.
				// Every cell written below uses the index that insertRow returns.
				int rowIndex = owner.gridModel.insertRow(owner.gridModel.getRowCount() - 2, true);
				// Only the first comma-separated part of MapRelationHelper.defaultValue goes into
				// column 0.
				String[] splits = MapRelationHelper.defaultValue.split(",");
				owner.gridModel.setValueAt(splits[0], rowIndex, 0);
				// Column 1 gets the AllData map type and column 13 the delete caption. Columns 3,
				// 5, 8, 10 and 12 show an ellipsis.
				owner.gridModel.setValueAt(MapType.AllData.toString(), rowIndex, 1);
				owner.gridModel.setValueAt("删除", rowIndex, 13);
				owner.gridModel.setValueAt("...", rowIndex, 3);
				owner.gridModel.setValueAt("...", rowIndex, 5);
				owner.gridModel.setValueAt("...", rowIndex, 8);
				owner.gridModel.setValueAt("...", rowIndex, 10);
				owner.gridModel.setValueAt("...", rowIndex, 12);				
				owner.setVisible(false);
				owner.setVisible(true);
			}
		} catch (Throwable e) {
			// Any failure, including one from the wizard's apply, is only printed, and the steps
			// after it are skipped.
			e.printStackTrace();
		}		
	}
}
