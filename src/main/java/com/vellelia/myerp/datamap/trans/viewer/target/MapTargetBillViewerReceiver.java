/*
 * Adapts a BillViewer so data mapping can write into it as a target table. getLastRowIndex finds
 * the grid for a table index, makes sure its data is loaded and returns the last data row. If that
 * row already carries a bookmark, it inserts a new row and returns that row's index instead. It
 * then restores the viewer's active grid and row. The other methods pass row selection,
 * environment, expression evaluation and map data storage through to the viewer, and checked
 * failures are rethrown unchecked.
 */
package com.vellelia.myerp.datamap.trans.viewer.target;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetRowReceiver;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;

import unnamed.BillMapTableProvider;
import unnamed.BillRowReceiver;

public class MapTargetBillViewerReceiver extends BillMapTableProvider implements IMapTargetTableReceiver {
	
	public MapTargetBillViewerReceiver(BillViewer viewer) {
		super(viewer);
	}
	
	@Override
	public int getLastRowIndex(int tableIndex) {
		try {
			BillMetaLinkedTable metaTable = this.viewer.getMetaTable();
			int gridIndex = metaTable.GetGridIndexByTableIndex(tableIndex);
			// A table with no grid reports row 0 without touching the viewer.
			if (gridIndex == -1) {
				return 0;
			}
			// Snapshot the active grid and row first, because setActiveGridRow below moves the
			// cursor and must be undone before returning.
			GridAndRows activeGridAndRows = this.viewer.getActiveGridAndRows();
			this.viewer.getBillUIForm().ensureGridLoadData(gridIndex);
			
			int lastRow = this.viewer.getLastDataRow(gridIndex, true);
			this.viewer.setActiveGridRow(gridIndex, lastRow);
			
			// When the last row carries a bookmark, a new row is inserted and its index is
			// returned in place of the last row.
			if (this.viewer.getGrid(gridIndex).getRowByIndex(lastRow).bookmark != null) {
				lastRow = this.viewer.getBillUIForm().insertNewRow();
			}
			this.viewer.restoreActiveGridAndRows(activeGridAndRows);
			return lastRow;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public IMapTargetRowReceiver selectTargetRow(int tableIndex, int rowIndex) {
		int gridIndex = viewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
		return new BillRowReceiver(this.viewer, gridIndex, rowIndex);
	}

	@Override
	public Env getEnv() {
		return this.viewer.getEnv();
	}

	@Override
	public Object evaluate(String sourceKey, String defValue) {
		try {
			Object value =null;
			// A null or empty key skips evaluation and yields null, not defValue.
			if (sourceKey != null && sourceKey.length() != 0) {
				value = this.viewer.evaluate(sourceKey, defValue);
			}
			return value;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public void setMapData(MapData mapData) {
		this.viewer.getBillDoc().setMapData(mapData);
	}

	// Rethrows checked exceptions without declaring them.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
