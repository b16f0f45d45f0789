/*
 * Swing panel that shows the property items of a table in one grid and reports the selected row to
 * a host. loadProps rebuilds the rows, and fillRow writes each item as read-only cells.
 * fireRowSelected maps a grid row back to a field collector and passes it to the listener. Row 0
 * is kept by every reload, so data row n corresponds to item n-1.
 */
package unnamed;

import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.StringUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>
 * Title: 数据来源表
 * </p>
 * <p>
 * Description: 数据来源表
 * </p>
 */

public final class DataTablePanel extends JPanel {
	BillFormGrid2 grid = null;

	BillMetaTableList metaTable = null;

	BillTableHost listener = null;

	/**
	 * When true, fillRow also writes a "选择" cell in column 2.
	 */
	boolean selectable = false;

	public DataTablePanel(BillTableHost mtListener) {
		listener = mtListener;
		// A single 300px column that grows, and a single row that grows, holding only the grid.
		this.setLayout(new FormLayout("fill:300px:grow", "fill:0px:grow"));
		JLabel jlabelTable = new JLabel("数据表");
		jlabelTable.setFont(new Font("宋体", Font.BOLD, 12));
		jlabelTable.setOpaque(false);
		jlabelTable.setForeground(Color.black);
		grid = new NAControlGrid2(null, null, new BillFormListener2(this),
				null).getGrid();
		this.add(grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
	}

	public final void loadProps(BillMetaTableList mtable) {
		// Truncating to one row keeps row 0, so item i is filled at row i+1.
		grid.setRowCount(1);// 删除多余行
		grid.setSelectedRow(0);
		for (int i = 0; i < mtable.getPropItemCount(); i++) {
			BillMetaTablePropItem prop = mtable.getPropItem(i);
			grid.insertRow(-1, true);
			fillRow(i + 1, prop);
		}
		// Selects the first data row only when at least one item was loaded.
		if (grid.getRowCount() > 1) {
			grid.setSelectedRow(1, true);
		}
		grid.redraw();
	}

	public final void fillRow(int row, BillMetaTablePropItem prop) {
		grid.setCellValue(row, 0, prop.Key);
		grid.setCellValue(row, 1, prop.TableName);
		grid.setCellEnabled(row, 0, false);
		grid.setCellEnabled(row, 1, false);
		if (selectable) {
			grid.setCellValue(row, 2, "选择");
		}
		
	}

	public final void fireRowSelected(int row) {
		// Row 0 and negative indexes are ignored because row 0 holds no item.
		if (row <= 0) {
			return;
		}
		TableFieldCollector ce = metaTable.getFieldCollector(row - 1);
		if (listener != null) {
			listener.onSelectionChanged(ce);
		}
	}

	/**
	 * Scans PropItems from index 1 and returns the first non-blank TableName. If all are blank, it
	 * returns the last value read; with no items it returns "".
	 */
	public static String firstNonBlankTableName(BillMetaLinkedTable mlt) {
		String surTable = "";
		int i = 1;
		while (i <= mlt.PropItems.Count()) {
			surTable = mlt.TableName(Integer.valueOf(i));
			if (!StringUtil.isBlankOrStrNull(surTable)) {
				break;
			} else {
				i++;
			}

		}
		return surTable;
	}

}
