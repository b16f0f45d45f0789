/*
 * Grows the formula grid as the user types. When a non-blank value lands in column 1 of the last
 * row while the panel is not loading, an InsertRowCmd is run through the panel's command manager.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.core.App;

final class GridCellListener implements IGridDataListener {
		private BillOptPanel panel;

        GridCellListener(BillOptPanel panel) {
			this.panel = panel;
		}

		@Override
		public void fireCellDataChanged(int row, int col) {
			if(!panel.loading && col == 1){
				if((row == panel.formulaGrid.getRowCount() - 1)){
					Object val = panel.formulaGrid.getCell(row, col).getUnitData().getData();
					if(val != null && (val + "").length() > 0){  //can not blank
						panel.currentCmd = new InsertRowCmd(panel.formulaGrid, 0, panel.activeRow);
						try {
							// A failure is printed and shown in an error box, and the typed value
							// stays in place.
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
