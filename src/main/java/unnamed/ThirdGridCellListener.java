/*
 * Grows the panel's timer grid. A non-blank value in column 3 of the last row while the panel is
 * not loading runs an InsertRowCmd with argument 6. Failures are only printed, with no error box.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;

final class ThirdGridCellListener implements IGridDataListener {
		private BillOptPanel panel;

        ThirdGridCellListener(BillOptPanel panel) {
			this.panel = panel;
		}

		@Override
		public void fireCellDataChanged(int row, int col) {
			if(!panel.loading && col == 3){
				if((row == panel.timerGrid.getRowCount() - 1)){
					Object val = panel.timerGrid.getCell(row, col).getUnitData().getData();
					if(val != null && (val + "").length() > 0){
						if(val != null && (val + "").length() > 0){  //can not blank
							panel.currentCmd = new InsertRowCmd(panel.timerGrid, 6, panel.activeRow);
							try {
								panel.cmdManager.doCommand(panel.currentCmd, panel.getCmdCallback());
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
