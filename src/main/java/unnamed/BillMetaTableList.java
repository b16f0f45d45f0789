package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The data tables of a bill in the bill designer, one TableFieldCollector per table: the
 * collector's tableKey is the table's one-based number and its tablePropItem the table
 * definition. Table indexes passed to the getters count from 0. A change of tables or fields is
 * shown in the bound tree panel.
 */
public final class BillMetaTableList {

	/** The bill whose tables these are. */
	BillMetaLinkedTable table;
	BillMetaLinkedTable currentTable;
	ArrayList collectors = new ArrayList();
	/** The tree showing the tables. */
	Refreshable treePanel = null;

	public BillMetaTableList(BillMetaLinkedTable table) {
		this.table = table;
		this.currentTable = table;
		if (table != null && table.PropItems != null) {
			for (Iterator it = table.PropItems.iterator(); it.hasNext();) {
				this.addTable((BillMetaTablePropItem) it.next());
			}
		}
	}

	/** Adds a collector for the table and gathers the table's columns. */
	public final TableFieldCollector addTable(BillMetaTablePropItem propItem) {
		TableFieldCollector collector = new TableFieldCollector(String.valueOf(this.collectors.size() + 1));
		collector.tablePropItem = propItem;
		if (this.table != null) {
			collector.loadFromTable(this.table);
		}
		this.collectors.add(collector);
		return collector;
	}

	public final int getTableCount() {
		return this.collectors.size();
	}

	public final int getCount() {
		return this.collectors.size();
	}

	public final int getPropItemCount() {
		return this.collectors.size();
	}

	public final TableFieldCollector getFieldCollector(int index) {
		return (TableFieldCollector) this.collectors.get(index);
	}

	public final TableFieldCollector getCollector(int index) {
		return this.getFieldCollector(index);
	}

	public final TableFieldCollector getTableAt(int index) {
		return this.getFieldCollector(index);
	}

	public final BillMetaTablePropItem getTable(int index) {
		return this.getFieldCollector(index).tablePropItem;
	}

	public final BillMetaTablePropItem getItem(int index) {
		return this.getTable(index);
	}

	public final BillMetaTablePropItem getPropItem(int index) {
		return this.getTable(index);
	}

	/** The tables or their columns changed: the tree is rebuilt. */
	public final void refresh() {
		if (this.treePanel != null) {
			this.treePanel.refresh();
		}
	}

	public final void fieldsChanged() {
		this.refresh();
	}
}
