/*
 * Hosts the table-design view of a form designer: a toolbar above a horizontal split, with the
 * table list grid on the left and a field property editor on the right. bindTable must run before
 * refreshRows or buildJoinSql, because it sets currentTable and the grid's tableMetaList, which
 * both of those read. Edits are reported through markChanged, which sets the local dirty flag and
 * notifies the owning FormDesignerPanel. Table lookups and row selection go to that owner through
 * the RouteEditorOwner methods.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public final class BillTableDesignPanel extends JPanel implements RouteEditorOwner {
	TableListPanel sheetGrid = null;
	public BillFieldEditPanel propertyPanel = null;
	BillDataSourceModel currentTable = null;
	private FormDesignerPanel host = null;
	TableDesignToolPanel toolBar = null;
	/**
	 * Cleared by bindTable and set by markChanged.
	 */
	boolean dirty = false;
	
	public BillTableDesignPanel(FormDesignerPanel parentPane) {
		super();
		this.host = parentPane;
		// One column that fills the width; the first row takes its preferred height for the
		// toolbar and the second row grows with the split pane.
		this.setLayout(new FormLayout("fill:pref:grow",
				"fill:pref:none,fill:pref:grow"));
		this.toolBar = new TableDesignToolPanel(this);
		this.add(toolBar, new CellConstraints(1, 1, 1, 1));
		this.sheetGrid = new TableListPanel(this);
		this.propertyPanel = new BillFieldEditPanel();
		JSplitPane splitPane = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT, sheetGrid, this.propertyPanel);
		splitPane.setDividerLocation(360);
		this.add(splitPane, new CellConstraints(1, 2, 1, 1));
	}
	
	public  final void bindTable(BillDataSourceModel entry) {
		this.currentTable = entry;
		TableListPanel lp = this.sheetGrid;
		lp.tableMetaList = this.currentTable;
		BillMetaLinkedTable table = lp.tableMetaList.linkedTable;
		// The extra source-table column appears only for report and multi-bill tables.
		lp.hasSourceColumn = table.TableType == EBillTableType.ebttReport
				|| table.TableType == EBillTableType.ebttMultiBill;
		// Rebuild the grid header: key and name columns, plus a source table button column for reports and multi-bill tables
		BillFormTableModel2 model = lp.grid.getModel();
		// Clearing to zero rows and zero columns, then inserting a single row that is later fixed,
		// leaves exactly one header row before the items are loaded.
		model.setRowColumnCount(0, 0);
		model.insertRow(-1, true);
		// The same info instance is passed to every insertColumn call, with columnType changed in
		// between: column 0 is a label, column 1 a text box and the optional column 2 a button.
		BillFormColInfo info = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		model.insertColumn(-1, info);
		info.columnType = EControlType.etTEXTBOX;
		model.insertColumn(-1, info);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		lp.grid.setColumnWidth(0, 80, false);
		lp.grid.setColumnWidth(1, 200, false);
		lp.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		lp.grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		lp.grid.setCellValue(0, 0, "表标识");
		lp.grid.setCellValue(0, 1, "表名");
		if (lp.hasSourceColumn) {
			info.columnType = EControlType.etBUTTON;
			model.insertColumn(-1, info);
			lp.grid.setCellType(0, 2, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
			lp.grid.setCellValue(0, 2, "源表选择");
			lp.grid.setColumnWidth(2, 60, false);
		}
		lp.grid.setSelectMode(1);
		lp.grid.setEnableEnterTraversal(false);
		// Runs after the header is built, because the loaded items fill the rows below the fixed
		// header row.
		lp.loadItems(lp.tableMetaList);
		this.propertyPanel.setChangeListener(this.currentTable);
		// A fresh binding starts unchanged, even though building the header edited the grid.
		dirty = false; 
	}

	public  final void markChanged(boolean repaint) {
		this.dirty = true;
		host.notifyConfigChanged();
	}

	@Override
	public  final void setEditor(ColumnLoader mapper) {
		this.propertyPanel.setFormData(mapper);
	}

	/**
	 * Saves the selected row index before reloading and restores it only while it is still in
	 * range; with row 5 selected and four rows after the reload, no row is reselected.
	 */
	public  final void refreshRows() {
		 TableListPanel lp = this.sheetGrid;
	        int sp = this.sheetGrid.grid.getSelectedRow();
	        lp.loadItems(lp.tableMetaList);
	        if(lp.grid.getRowCount() > sp) {
	            lp.grid.setSelectedRow(sp, true);
	        }
	}

	/**
	 * Does nothing unless the host has a view table. The first item that makes sql non-blank
	 * supplies the base table name, with the suffix " h" added when it is an update item. An
	 * update item at index 1 appends a join on BillID, so update items "A" and "B" give "A h join
	 * B d on h.BillID=d.BillID". A non-update item at index 2 replaces sql with item 1's table
	 * joined to item 2's.
	 */
	public  final void buildJoinSql() {
		String sql = "";
		BillMetaLinkedTable lt = null;
		if((lt = this.host.getViewTable()) != null) {
            int i = 0;
            while(i < this.currentTable.getPropItemCount()) {
                BillMetaTablePropItem mi = this.currentTable.getPropItem(i);
                if(mi.ForUpdateDB) {
                    if(StringUtil.isBlankOrStrNull(sql)) {
                        sql = mi.TableName + " h";
                    } else if(i == 1) {
                        sql = sql + " join " + mi.TableName + " d" + " on h." + "BillID" + "=d" + "." + "BillID";
                    }
                } else if(StringUtil.isBlankOrStrNull(sql)) {
                    sql = mi.TableName;
                } else if(i == 2) {
                    sql = this.currentTable.getPropItem(1).TableName + " h" + " join " + mi.TableName + " d on h." + "BillID" + "=d." + "BillID";
                }
                ++i;
            }
            if(!StringUtil.isBlankOrStrNull(sql)) {
                // The result goes into the view table's item 2, which is marked for recreation;
                // markChanged runs even when no SQL was built.
                lt.getTablePropItem(2).TableName = sql;
                lt.getTablePropItem(2).isRecreate = true;
            }
            this.markChanged(true);
        }
	}

	@Override
	public  final BillMetaLinkedTable getTable() {
		return this.host.getCurrentTable();
	}

	@Override
	public  final void setRow(int currentRow) {
        this.host.applyFormOption(currentRow);
    }
}
