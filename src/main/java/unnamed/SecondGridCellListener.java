/*
 * Grows the panel's ascend grid. A non-blank value entered in column 1 of its last row while the
 * panel is not loading runs an InsertRowCmd through the command manager, and failures are printed
 * and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.core.App;

final class SecondGridCellListener implements IGridDataListener {
		private BillOptPanel panel;

        SecondGridCellListener(BillOptPanel panel) {
			this.panel = panel;
		}

		@Override
		public void fireCellDataChanged(int row, int col) {
			if(!panel.loading && col == 1){
				if((row == panel.ascendGrid.getRowCount() - 1)){
					Object val = panel.ascendGrid.getCell(row, col).getUnitData().getData();
					if(val != null && (val + "").length() > 0){
						if(val != null && (val + "").length() > 0){  //can not blank
							// Passes 1 as the second argument where the formula grid listener
							// passes 0.
							panel.currentCmd = new InsertRowCmd(panel.ascendGrid, 1, panel.activeRow);
							try {
								panel.cmdManager.doCommand(panel.currentCmd, panel.getCmdCallback());
							} catch (Throwable e) {
								e.printStackTrace();
								App.showErrorBox(e);
							}
						}
					}
				}
			}
		}
	}
