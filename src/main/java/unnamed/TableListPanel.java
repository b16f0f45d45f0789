package unnamed;

import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

/**
 * The table list of the table design panel: one grid row per data source table (key, table
 * name and, for report and multi-bill tables, a source table button). Row 0 is the header.
 */
public final class TableListPanel extends JPanel {
	BillFormGrid2 grid = null;

	BillDataSourceModel tableMetaList = null;

	RouteEditorOwner listener = null;

	boolean hasSourceColumn = false;

	public TableListPanel(RouteEditorOwner owner) {
		this.listener = owner;
		this.setLayout(new FormLayout("fill:300px:grow", "fill:0px:grow"));
		this.grid = new NAControlGrid2(null, null, new DefaultFormUnitListener(this), null).getGrid();
		this.add(this.grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
	}

	/**
	 * Table i of the model goes to row i + 1; the first table is selected when there is one.
	 */
	public final void loadItems(BillDataSourceModel model) {
		this.grid.setRowCount(1);
		this.grid.setSelectedRow(0);
		for (int i = 0; i < model.loaders.size(); i++) {
			this.grid.insertRow(-1, true);
			this.fillRow(i + 1, model.getTableProp(i));
		}
		if (this.grid.getRowCount() > 1) {
			this.grid.setSelectedRow(1, true);
		}
		this.grid.redraw();
	}

	public final void fillRow(int row, BillMetaTablePropItem prop) {
		this.grid.setCellValue(row, 0, prop.Key);
		this.grid.setCellValue(row, 1, prop.TableName);
		this.grid.setCellEnabled(row, 0, false);
		if (this.hasSourceColumn) {
			this.grid.setCellValue(row, 2, "选择");
		}
	}

	/**
	 * Shows the columns of the table in grid row row in the editor; row 0 and below are ignored.
	 */
	public final void selectRow(int row) {
		if (row <= 0) {
			return;
		}
		ColumnLoader loader = this.tableMetaList.getColumnLoader(row - 1);
		if (this.listener != null) {
			this.listener.setEditor(loader);
		}
	}

	/**
	 * Shows the columns of the row's table again, after its loader was reset.
	 */
	public final void reloadRow(int row) {
		this.selectRow(row);
	}

	public static String getFirstTableName(BillMetaLinkedTable mlt) {
		return DataTablePanel.firstNonBlankTableName(mlt);
	}
}
