/*
 * Edits the list of tables behind a bill's data source. A split pane shows a DataTablePanel grid
 * of tables on the left and a DataSourceFieldPanel with the selected table's fields on the right.
 * setLinkedTable must run first, because it rebuilds the grid header and loads the rows. Grid row
 * 0 is a header, so grid row r always maps to list item r-1. addTable, delTable and editProperty
 * keep the grid and the list in step, and changes are reported to the host BillFormDesignPane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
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

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public final class MetaTableListPanel extends JPanel implements BillTableHost {
	DataTablePanel tableView = null;
	DataSourceFieldPanel propertyPanel = null;
	BillMetaTableList linkedTable = null;
	private BillDesignMainPane mainPane = null;
	private BillFormDesignPane host = null;
	

	DesignToolBarPanel controller = null;
	boolean modified = false;

	public MetaTableListPanel(BillDesignMainPane mainPane, BillFormDesignPane host) {
		this.mainPane = mainPane;
		this.host = host;
		this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));

		// The toolbar gets this panel as its target. The divider starts 360 pixels from the left.
		this.controller = new DesignToolBarPanel(this.mainPane, this);
		this.tableView = new DataTablePanel(this);
		this.propertyPanel = new DataSourceFieldPanel();
		JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.tableView, this.propertyPanel);
		pane.setDividerLocation(360);
		this.add(pane, new CellConstraints(1, 1, 1, 1));

	}

	public final void setLinkedTable(BillMetaTableList linkedTable) {
		this.linkedTable = linkedTable;

		
		this.tableView.metaTable = this.linkedTable;
		BillMetaLinkedTable bt = this.tableView.metaTable.table;

		// Only report and multi-bill tables get a third button column for choosing a source table.
		this.tableView.selectable = bt.TableType == EBillTableType.ebttReport || bt.TableType == EBillTableType.ebttMultiBill;
				
		// The grid is cleared, then one header row and two columns, key and name, are added. The
		// same column info object is reused and retyped before each insert.
		this.tableView.grid.getModel().setRowColumnCount(0, 0);
		this.tableView.grid.getModel().insertRow(-1, true);

		BillFormColInfo lci = new BillFormColInfo("", "", EControlType.etLABEL, null, null);
		this.tableView.grid.getModel().insertColumn(-1, lci);
		lci.columnType = EControlType.etTEXTBOX;
		this.tableView.grid.getModel().insertColumn(-1, lci);

		this.tableView.grid.getModel().setFixedRowCount(1);
		this.tableView.grid.getModel().setFixedColumnCount(0);

		this.tableView.grid.setColumnWidth(0, 80, false);
		this.tableView.grid.setColumnWidth(1, 200, false);

		this.tableView.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		this.tableView.grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));

		this.tableView.grid.setCellValue(0, 0, "表标识");
		this.tableView.grid.setCellValue(0, 1, "表名");

		// Column index 2 exists only in selectable mode, so its header and width are set only
		// here.
		if (this.tableView.selectable) {
			lci.columnType = EControlType.etBUTTON;
			this.tableView.grid.getModel().insertColumn(-1, lci);

			this.tableView.grid.setCellType(0, 2, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));

			this.tableView.grid.setCellValue(0, 2, "源表选择");

			this.tableView.grid.setColumnWidth(2, 60, false);
		}

		this.tableView.grid.setSelectMode(1);
		this.tableView.grid.setEnableEnterTraversal(false);

		// Rows are loaded after the header is built, so table data starts at row 1.
		this.tableView.loadProps(this.tableView.metaTable);

		this.propertyPanel.setListener(this.linkedTable);

		// A newly linked list counts as unmodified until markModified is called.
		this.modified = false;
	}

	public final void markModified(boolean value) {
		// Sets the flag and notifies the host on every call.
		this.modified = true;

		this.host.notifyModified();
	}

	/**
	 * Asks for a new table and appends it to the list and the grid. Its Key is the grid's row
	 * count, the same one-based numbering that delTable re-applies.
	 */
	final void addTable() {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.tableView);
		BillMetaTablePropItem info = new BillMetaTablePropItem();
		// Example: with the header and two tables the grid has 3 rows, so the new table's Key is
		// "3".
		info.Key = Integer.valueOf(this.tableView.grid.getRowCount()).toString();
		TableEditDialog dialog = new TableEditDialog(frame, this.linkedTable.table, info, true);
		dialog.setVisible(true);
		// Nothing changes unless the dialog reports a change. The row is filled first, then the
		// item is added to the list and the list is refreshed.
		if (dialog.changed) {
			int row = this.tableView.grid.insertRow(-1, true);
			this.tableView.fillRow(row, dialog.propItem);
			this.linkedTable.addTable(dialog.propItem);
			this.linkedTable.refresh();
			this.tableView.grid.setSelectedRow(row, true);
			this.tableView.grid.redraw();
		}
	}

	/**
	 * Removes the selected table after confirmation and renumbers the tables after it, so each
	 * Key stays its one-based position. Row 0 holds no table.
	 */
	final void delTable() {
		int row = this.tableView.grid.getSelectedRow();
		if (row > 0 && JOptionPane.showConfirmDialog(this.tableView.getParent(), "是否确定删除该表?", "提示", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// Example: the grid has the header plus three tables and row 2 is deleted. Collector 1
			// is removed, and the table that was third becomes collector 1 with key "2".
			this.linkedTable.collectors.remove(row - 1);
			for (int i = row - 1; i < this.linkedTable.getCount(); i++) {
				TableFieldCollector collector = this.linkedTable.getFieldCollector(i);
				collector.tableKey = String.valueOf(i + 1);
				collector.tablePropItem.Key = collector.tableKey;
			}
			this.tableView.grid.removeRow(row);
			int count = this.tableView.grid.getRowCount();
			// Column 0 is rewritten from the deleted position down, so the grid shows the new
			// keys.
			for (int j = row; j < count; j++) {
				this.tableView.grid.setCellValue(j, 0, this.linkedTable.getPropItem(j - 1).Key);
			}
			if (count > 1) {
				// The row above is selected if it is a table row (greater than 1). Otherwise the
				// same index is used if a row moved into it, else row 1. Example: deleting row 3
				// selects row 2, and deleting row 1 with rows left selects row 1. Nothing is
				// selected once only the header remains.
				this.tableView.grid.setSelectedRow(row - 1 > 1 ? row - 1 : (row < count ? row : 1), true);
			}
			this.tableView.grid.redraw();
			this.linkedTable.refresh();
		}
	}

	/**
	 * Edits the selected table. A changed table name reloads the table's columns.
	 */
	final void editProperty() {
		int row = this.tableView.grid.getSelectedRow();
		if (row > 0) {
			BillMetaTablePropItem info = this.linkedTable.getPropItem(row - 1);
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this.tableView);
			TableEditDialog dialog = new TableEditDialog(frame, this.linkedTable.table, info, false);
			dialog.setVisible(true);
			if (dialog.changed) {
				// The old name is read from the grid before fillRow overwrites it. The comparison
				// ignores case, so a change only in letter case keeps the loaded columns.
				String oldName = (String) this.tableView.grid.getModel().getValueAt(row, 1);
				if (!dialog.propItem.TableName.equalsIgnoreCase(oldName)) {
					// The fields are reloaded from the table and the row is selected again, so the
					// right-hand panel shows the new columns.
					this.linkedTable.getFieldCollector(row - 1).loadFromTable(this.linkedTable.table);
					this.linkedTable.refresh();
					this.tableView.fireRowSelected(row);
				}
				this.tableView.fillRow(row, dialog.propItem);
				this.tableView.grid.redraw();
			}
		}
	}

	@Override
	public final void onSelectionChanged(TableFieldCollector fieldList) {
		this.propertyPanel.setFieldList(fieldList);
	}

	public final void refreshSelectedRow() {
		// The index is saved before loadProps. It is restored only if the reloaded grid still has
		// that many rows.
		int rowIndex = this.tableView.grid.getSelectedRow();

		this.tableView.loadProps(this.tableView.metaTable);

		if (this.tableView.grid.getRowCount() > rowIndex) {
			this.tableView.grid.setSelectedRow(rowIndex, true);
		}
	}

	public final void buildJoinTableName() {
		// Builds the table text for the view table's second item and marks that item for
		// recreation. Nothing is written when there is no view table or the text stays blank.
		String join_sql = "";
		BillMetaLinkedTable vt = this.host.getViewTable();
		if (vt == null) {
			return;
		}

		for (int i = 0; i < this.linkedTable.getCount(); i++) {
			BillMetaTablePropItem prop = this.linkedTable.getItem(i);

			if (prop.ForUpdateDB) {
				if (StringUtil.isBlankOrStrNull(join_sql)) {
					join_sql = prop.TableName + " h";
				} else {
					// The first table that is for DB update gets alias h. If item 1 is also for
					// update, it is joined as d on BillID. Example: A and B both for update give
					// "A h join B d on h.BillID=d.BillID".
					if (i == 1) {
						join_sql = join_sql + " join " + prop.TableName + " d" + " on h.BillID=d.BillID";
					}
				}
			} else {
				if (StringUtil.isBlankOrStrNull(join_sql)) {
					join_sql = prop.TableName;
				} else {
					// When item 0 was not for update, its bare name starts the text. If item 2 is
					// not for update either, the whole text is replaced by item 1 as h joined to
					// item 2 as d.
					if (i == 2) {
						join_sql = this.linkedTable.getItem(1).TableName + " h" + " join " + prop.TableName + " d" + " on h.BillID=d.BillID";
					}
				}
			}
		}

		if (!StringUtil.isBlankOrStrNull(join_sql)) {
			vt.getTablePropItem(2).TableName = join_sql;
			vt.getTablePropItem(2).isRecreate = true;
		}
	}

	@Override
	public final BillMetaLinkedTable getMetaTable() {
		// The meta table comes from the host, not from linkedTable.
		return this.host.getLinkedTable();
	}

	@Override
	public final void selectPage(int index) {
		this.host.setFormIndex(index);
	}
}
