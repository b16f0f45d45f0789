/*
 * Builds, for each grid of a linked table, a list of its meta rows in display order, with slot 0
 * left empty so that list indices equal row numbers. The lookups use these lists to go between
 * fields and grid, row and column positions, and to gather the fields in a rectangular range.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRows;
import com.vellelia.myerp.billui.globalformula.Cell;
import com.vellelia.myerp.billui.globalformula.Range;

import java.util.ArrayList;
import java.util.Iterator;

public final class GridRowMap
{
	// 结构
	public final ArrayList[] rowsByGrid; // rows per grid, row lists 1 based
	/**
	 * The table whose grids were read when this map was built; the lists do not follow later
	 * changes to it.
	 */
	public final BillMetaLinkedTable linkedTable;

	public GridRowMap(BillMetaLinkedTable _linkedTable)
	{
		this.linkedTable = _linkedTable;
		int gridCount = _linkedTable.GetGridCount();
		this.rowsByGrid = new ArrayList[gridCount];
		for (int k = 0; k < gridCount; k++)
		{
			BillMetaUIGridRows rowsI = _linkedTable.getUIGrid(k).rows;
			ArrayList rowsII = new ArrayList();
			// Slot 0 holds null, so the scans and lookups start at index 1.
			rowsII.add(null);// make 1 based

			// The order is leading fixed rows 1..n, then the data row, the expand row, the
			// subtotal rows, and last the trailing fixed rows read with indices -m..-1. For
			// example, two leading rows, a data row and one trailing row give [null, fix1, fix2,
			// data, fix(-1)].
			int gridRowCount = rowsI.preFixRowCount();
			for (int j = 1; j <= gridRowCount; j++)
			{
				rowsII.add(rowsI.getFixRowByRow(j));
			}

			if (rowsI.getDataRow() != null)
				rowsII.add(rowsI.getDataRow());

			if (rowsI.getExpandRow() != null)
				rowsII.add(rowsI.getExpandRow());

			for (Iterator it = rowsI.getSubTotalRows().iterator(); it.hasNext();)
			{
				Object o = it.next();
				rowsII.add(o);
			}

			gridRowCount = rowsI.postFixRowCount();
			for (int j = -gridRowCount; j < 0; j++)
				rowsII.add(rowsI.getFixRowByRow(j));

			this.rowsByGrid[k] = rowsII;
		}
	}

	public final CellPosition findFieldLocation(BillMetaField field)
	{
		int gridIndex = field.GridIndex;
		// A field with a negative grid index belongs to no grid and has no location.
		if (gridIndex < 0)
			return null;

		ArrayList rowsI = this.rowsByGrid[gridIndex];
		int len = rowsI.size();
		for (int j = 1; j < len; j++)
		{
			BillMetaUIGridRow r = (BillMetaUIGridRow) rowsI.get(j);
			if (r.containsField(field))
			{
				int k = r.indexOfField(field);
				return new CellPosition(gridIndex, k, j);
			}
		}
		return null;
	}

	public final BillMetaField getFieldAt(Cell p)
	{
		int gridIndex = p.gridIndex;
		int j = p.row;
		// A field is returned only when every row from 1 down to the requested row is purely
		// fixed; otherwise the result is null.
		for (int i = 1; i <= j; i++)
		{
			if (!this.isPureFixedRow(gridIndex, i))
				return null;
		}
		BillMetaUIGridRow r = (BillMetaUIGridRow) this.rowsByGrid[gridIndex].get(j);
		return r.getField(p.column);
	}

	public final BillMetaField getFieldAtLocation(Cell p, CellPosition f)
	{
		if (p.rowAbsolute)
			return null;

		if (p.row == f.column && p.gridIndex == f.row)
		{
			BillMetaUIGridRow r = (BillMetaUIGridRow) this.rowsByGrid[p.gridIndex].get(p.row);
			return r.getField(p.column);
		}

		return null;
	}

	/**
	 * A row is purely fixed when it is a fixed row and none of its column fields is an expand-row
	 * field. Null column slots are skipped.
	 */
	public boolean isPureFixedRow(int i, int j)
	{
		BillMetaUIGridRow r = (BillMetaUIGridRow) this.rowsByGrid[i].get(j);
		if (!r.isFixedRow())
			return false;

		for (BillMetaField f : r.getColFields())
		{
			if (f != null && f.isExandRowField())
				return false;
		}
		return true; // pure fixed row
	}

	/**
	 * Reads only the start cell's grid and includes both ends of the row and column ranges. Each
	 * field is added once, in the order it is first met, and empty cells are skipped.
	 */
	public final ArrayList getFieldsInRange(Range r)
	{
		ArrayList out = new ArrayList();
		int gridIndex = r.start.gridIndex;
		for (int i = r.start.row; i <= r.end.row; i++)
		{
			BillMetaUIGridRow row = (BillMetaUIGridRow) this.rowsByGrid[gridIndex].get(i);
			for (int j = r.start.column; j <= r.end.column; j++)
			{
				BillMetaField f = row.getField(j);
				if (f != null && !out.contains(f))
					out.add(f);
			}
		}
		return out;
	}
}
