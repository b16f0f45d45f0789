package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The data tables of a designed bill form, one ColumnLoader per table: the loader's caption is the
 * table's one-based number and its tableProp the table definition. Table indexes passed to the
 * getters count from 0. A change of tables or fields is shown in the bound tree panel.
 */
public final class BillDataSourceModel {

	BillMetaLinkedTable linkedTable;
	ArrayList loaders = new ArrayList();
	/** The tree showing the tables. */
	Handler2 treePanel = null;

	public BillDataSourceModel(BillMetaLinkedTable linkedTable) {
		this.linkedTable = linkedTable;
		if (linkedTable != null && linkedTable.PropItems != null) {
			for (Iterator it = linkedTable.PropItems.iterator(); it.hasNext();) {
				this.addTable((BillMetaTablePropItem) it.next());
			}
		}
	}

	/** Adds a loader for the table and loads the table's columns. */
	public final ColumnLoader addTable(BillMetaTablePropItem table) {
		ColumnLoader loader = new ColumnLoader(String.valueOf(this.loaders.size() + 1));
		loader.tableProp = table;
		if (this.linkedTable != null) {
			loader.loadMetaColumns(this.linkedTable, loader.columns);
		}
		loader.refreshColumns();
		this.loaders.add(loader);
		return loader;
	}

	public final int getTableCount() {
		return this.loaders.size();
	}

	public final int getLoaderCount() {
		return this.loaders.size();
	}

	public final int getTableLoaderCount() {
		return this.loaders.size();
	}

	public final int getPropItemCount() {
		return this.loaders.size();
	}

	public final ColumnLoader getLoader(int index) {
		return (ColumnLoader) this.loaders.get(index);
	}

	public final ColumnLoader getColumnLoader(int index) {
		return this.getLoader(index);
	}

	/** The loader of the table with the given key, or null when no table has that key. */
	public final ColumnLoader getColumnLoader(String tableKey) {
		for (Iterator it = this.loaders.iterator(); it.hasNext();) {
			ColumnLoader loader = (ColumnLoader) it.next();
			if (loader.tableProp != null && loader.tableProp.Key.equals(tableKey)) {
				return loader;
			}
		}
		return null;
	}

	public final ColumnLoader getTableLoader(int index) {
		return this.getLoader(index);
	}

	public final BillMetaTablePropItem getTable(int index) {
		return this.getLoader(index).tableProp;
	}

	public final BillMetaTablePropItem getTableProp(int index) {
		return this.getTable(index);
	}

	public final BillMetaTablePropItem getTableDefinition(int index) {
		return this.getTable(index);
	}

	public final BillMetaTablePropItem getPropItem(int index) {
		return this.getTable(index);
	}

	/** Reloads the columns of every table and shows the result in the tree. */
	public final void refresh() {
		for (Iterator it = this.loaders.iterator(); it.hasNext();) {
			((ColumnLoader) it.next()).refreshColumns();
		}
		this.refreshTree();
	}

	/** The fields of the form changed: the tree is rebuilt. */
	public final void notifyFieldsChanged() {
		this.refreshTree();
	}

	private void refreshTree() {
		if (this.treePanel != null) {
			this.treePanel.execute();
		}
	}
}
