/*
 * Loads the items of one layer of a layered lookup tree as children of parent items, then descends
 * into the sub-layers given to addSubLayer. A layer reads from a dictionary, or from a row set
 * built from a query or a literal name/value list. Each added child is registered in itemsById and
 * in the caller's recorder, and children the source no longer returns are removed. Adding a filter
 * sub-layer pushes its selected ids up the parentLayer chain, so ancestors then add only items
 * leading to selected rows; parentLayer must be set before addSubLayer for that to reach anything.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import com.vellelia.myerp.common.ui.IItemData;
import com.vellelia.myerp.common.ui.MultiDictItem;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.itemservice.layer.IItemRecorder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public final class LayerLoader {

	public String rootKey;
	public LayerMetaItem layerItem;

	/**
	 * Set only for dictionary layers, while rowSet is set only for the other kind, so every method
	 * branches on isDictSource before touching either.
	 */
	public Dictionary dictionary = null;
	private BKRowSet rowSet = null;
	public Env env = null;
	public boolean ready = false;

	private boolean hasFilteredChild = false;

	/**
	 * Used as a set: keys are selected item ids and values are always null; only positive ids
	 * enter through markSelected.
	 */
	private HashMap selectedIds = new HashMap();

	/**
	 * Maps item id to its item: every added child, plus parent items with ids of zero or below
	 * passed to loadChildren.
	 */
	public HashMap itemsById = new HashMap();
	/**
	 * Keyed by sub-layer key in insertion order, which is the order loadSubLayers visits them; a
	 * second loader with the same key replaces the first.
	 */
	private LinkedHashMap subLayers = new LinkedHashMap();

	private String filterWhere = null;

	/**
	 * True only for a layer that is not itself for filtering and has a filtered descendant; the
	 * load methods then skip any id missing from selectedIds.
	 */
	private boolean isFiltering() {
		boolean value = false;
		if (!layerItem.IsForFilter) {
			if (this.hasFilteredChild) {
				value = true;

			}
		}
		return value;
	}

	public LayerLoader parentLayer = null;

	public LayerLoader(Env env, String rootKey, LayerMetaItem layerItem, String filterWhere) {
		this.env = env;
		this.rootKey = rootKey;
		this.layerItem = layerItem;
		this.filterWhere = filterWhere;


		// A dictionary layer uses DataSource as its dictionary key with filterWhere applied; other
		// layers build their row set now, and a failed load leaves rowSet null.
		if (this.isDictSource()) {
			String keyThis = layerItem.DataSource;

			this.dictionary = (Dictionary) BKDictionarys.getDictInstance(env, keyThis, "", filterWhere, false);
			this.dictionary.releaseData();
		} else {
			this.rowSet = loadRowSet(filterWhere);
		}
	}

	public final void addSubLayer(LayerLoader subLayer) throws SQLException {
		this.subLayers.put(subLayer.layerItem.getKey(), subLayer);

		// Only filter layers push their selection upward; other sub-layers are just loaded under
		// each parent.
		if (subLayer.layerItem.IsForFilter) {
			this.propagateFilter(subLayer);
		}
	}

	public final Integer[] loadChildren(IItemData data, String filter, EnumItemMatchMask mask,
			IItemRecorder recorder, boolean force) throws SQLException {
		// Parent items with ids of zero or below are stored here too, since addChildItem registers
		// only children.
		if (data.getID() <= 0) {
			this.itemsById.put(data.getID(), data);
		}
		// Checked again inside the lock on the item so two threads cannot both load it; force
		// reloads an item already loaded, refreshing the dictionary from that id first.
		if (!data.isChildLoaded() || force) {
			synchronized (data) {
				if (!data.isChildLoaded() || force) {
					IFilterData filterData = null;
					if (this.isDictSource()) {
						this.dictionary.refresh(data.getID());
						filterData = this.dictionary.newFilter(filter);
					}
					// A NOTREE dictionary layer adds no children of its own under the item, but
					// its sub-layers are still loaded below it.
					if (!(this.layerItem.ShowType == ELayerShowType.NOTREE && this.isDictSource())) {
						this.loadChildrenFromDict(data, filterData, mask, recorder);
					}
					this.loadSubLayers(data, recorder);
					data.setChildLoaded(true);

				}
			}

		}
		return data.transChild2Array();
	}

	public void loadChildrenFromDict(IItemData data, IFilterData filterData,
			EnumItemMatchMask mask, IItemRecorder recorder) throws SQLException {
		if (this.isDictSource()) {
			// A null mask means every item matches in getChildren.
			if (mask == null) {
				mask = EnumItemMatchMask.eimmAll;
			}
			if (this.dictionary != null) {
				Integer[] children = this.dictionary.getChildren(data.getID(), filterData, mask);
				if (children != null) {
					Vector vector = new Vector();
					for (int i = 0; i < children.length; i++) {
						// Every returned id is collected before the filter test, so
						// removeStaleChildren drops only children the source no longer returns,
						// not ones hidden by filtering.
						if (!vector.contains(children[i])) {
							vector.add(children[i]);
						}

						if (this.isFiltering() && !this.selectedIds.containsKey(children[i])) {
							continue;
						}
						if (!data.existChildren(layerItem.getKey(), children[i])
								&& this.dictionary.checkID(children[i], filterData,
										this.dictionary.getCurMask())) {
							this.addChildItem(children[i].intValue(), this.rootKey,
									data.getLevel() + 1, data, recorder);
						}
					}
					this.removeStaleChildren(vector, data, recorder);
				}
			}
		} else {
			this.loadChildrenFromRowSet(data, recorder);
		}
	}

	private void loadChildrenFromRowSet(IItemData data, IItemRecorder recorder)
			throws SQLException {
		// Only rows whose parentid equals this item's id; the row set's previous status is saved
		// first and restored after the loop so other readers see it unchanged.
		String filter = "parentid=" + data.getID();
		String status = this.rowSet.getRowSetStatus();
		this.rowSet.setFilter(filter);
		this.rowSet.bkFirst();
		int size = this.rowSet.bkSize();
		Vector vector = new Vector();
		for (int i = 0; i < size; i++) {
			int id = this.rowSet.bkGetInt("id");
			if (!vector.contains(id)) {
				vector.add(id);
			}

			if (this.isFiltering() && !this.selectedIds.containsKey(id)) {
				// The cursor must advance on this path too, or the next pass would read the same
				// row again.
				this.rowSet.bkNext();
				continue;
			}
			if (!data.existChildren(layerItem.getKey(), id)) {
				this.addChildItem(id, this.rootKey, data.getLevel() + 1, data, recorder);
			}
			this.rowSet.bkNext();
		}

		this.rowSet.setRowSetStatus(status);
		this.removeStaleChildren(vector, data, recorder);
	}

	private void removeStaleChildren(Vector existIds, IItemData data, IItemRecorder recorder) {
		Vector vector = new Vector();
		// Ids are gathered first and removed in a second loop so the child entry set is not
		// changed while it is being iterated.
		for (Iterator iter = data.childEntrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (!existIds.contains(((IItemData) entry.getValue()).getID())) {
				vector.add(((IItemData) entry.getValue()).getID());
			}
		}
		for (Iterator iter = vector.iterator(); iter.hasNext();) {
			int id = ((Integer) iter.next()).intValue();
			this.removeChildItem(layerItem.getKey(), id, data, recorder);
		}
	}

	public final void loadSubLayers(IItemData parentItem, IItemRecorder recorder) throws SQLException {
		for (Iterator iter = this.subLayers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			LayerLoader subLayer = (LayerLoader) entry.getValue();
			// Row-set sub-layers take the simpler path; dictionary sub-layers also check each id
			// against the dictionary filter below.
			if (!subLayer.isDictSource()) {
				subLayer.loadChildrenByRef(parentItem, recorder);
				continue;
			}
			Integer[] children = null;
			String referField = subLayer.layerItem.ReferField;
			// POINT: sub-layer rows whose refer column holds the parent's id, e.g. column c and
			// parent 42 give select id from T where c=42.
			if (subLayer.layerItem.ReferType == ELayerReferType.POINT) {
				BillMetaLinkedTable metaTable = subLayer.dictionary.getMetaTable();
				BillMetaField f = metaTable.MetaFields.Item(referField);
				String dbColumnName = f.getDBColumnName();
				String dbTableName = metaTable.getTableName(f.getDBLocation());
				String where = dbColumnName + "=" + parentItem.getID();

				String sql = "";
				if (where == null || where.length() == 0) {
					sql = "select id" + " from " + dbTableName;
				} else {
					sql = "select id" + " from " + dbTableName + " where " + where;
				}
				BKRowSet rs;
				rs = BKMItemDBProcess.CForItemService_LoadItemData(subLayer.dictionary.getItemKey(), sql, 0, 99999999, subLayer.env);
				children = rowSetToIds(rs);
			} else if (subLayer.layerItem.ReferType == ELayerReferType.CONTAINED) {
				Object o = getReferValue(subLayer.parentLayer, parentItem, referField);
				if (o instanceof Object[]) {
					children = VariantConvertor.toIntArray(o);
				}
			}
			if (children != null) {
				// NOTREE keeps the ids flat; other show types pass them through expandAncestors,
				// which swaps ids for their dictionary ancestors.
				ArrayList list = (subLayer.layerItem.ShowType == ELayerShowType.NOTREE) ? toArrayList(children) : subLayer.expandAncestors(children);
				if (list == null) {
					list = new ArrayList();
				}
				// The dictionary filter text comes from the recorder for this sub-layer's item
				// key.
				IFilterData filterData = subLayer.dictionary.newFilter(recorder.getFilter(subLayer.dictionary.getItemKey()));
				Vector vector = new Vector();
				for (int i = 0; i < list.size(); i++) {
					if (!vector.contains(list.get(i))) {
						vector.add(list.get(i));
					}

					if (subLayer.isFiltering()
							&& !subLayer.selectedIds.containsKey(list.get(i))) {
						continue;
					}
					if (!parentItem.existChildren(subLayer.layerItem.getKey(), (Integer) list.get(i))
							&& subLayer.dictionary.checkID((Integer) list.get(i), filterData, subLayer.dictionary.getCurMask())) {
						subLayer.addChildItem(((Integer) list.get(i)).intValue(),
								subLayer.rootKey, parentItem.getLevel() + 1, parentItem, recorder);
					}
				}
				subLayer.removeStaleChildren(vector, parentItem, recorder);
			}
		}
	}

	private void addChildItem(int itemID, String rootKey, int level, IItemData addTo,
			IItemRecorder recorder) {
		// The child is keyed by this layer's key one level below its parent; the recorder stores
		// it under its primary id, which removeChildItem later gets back from the parent.
		MultiDictItem thisChild = new MultiDictItem(layerItem.getKey(), itemID, rootKey, level);
		addTo.addChild(thisChild);
		this.itemsById.put(thisChild.ID, thisChild);
		recorder.record(thisChild.getPrimaryID(), thisChild);
	}

	public void removeChildItem(String layerKey, int id, IItemData parent, IItemRecorder recorder) {
		int primaryID = parent.removeChild(layerKey, id);
		this.itemsById.remove(Integer.valueOf(id));
		recorder.remove(primaryID);
	}

	private static ArrayList toArrayList(Integer[] values) {
		ArrayList list = null;
		// Returns null, not an empty list, for null or empty input; loadSubLayers turns that null
		// into an empty list.
		if (values != null && values.length > 0) {
			list = new ArrayList();
			for (Integer v : values) {
				list.add(v);
			}
		}
		return list;
	}

	private void loadChildrenByRef(IItemData data, IItemRecorder recorder) throws SQLException {
		Integer[] children = null;
		String referField = this.layerItem.ReferField;
		if (this.layerItem.ReferType == ELayerReferType.POINT) {
			// For a literal-list source loadRowSet ignores this where, so every row comes back.
			String where = referField + "=" + data.getID();
			BKRowSet rs = this.loadRowSet(where);
			children = rowSetToIds(rs);
		} else if (this.layerItem.ReferType == ELayerReferType.CONTAINED) {
			Object o = getReferValue(this.parentLayer, data, referField);
			if (o instanceof Object[]) {
				children = VariantConvertor.toIntArray(o);
			}
		}
		if (children == null) {
			return;
		}
		Vector vector = new Vector();
		for (int i = 0; i < children.length; i++) {
			if (!vector.contains(children[i])) {
				vector.add(children[i]);
			}

			if (this.isFiltering() && !this.selectedIds.containsKey(children[i])) {
				continue;
			}
			// Unlike loadSubLayers, no dictionary checkID runs here.
			if (!data.existChildren(layerItem.getKey(), children[i])
			) {
				this.addChildItem(children[i].intValue(), this.rootKey, data.getLevel() + 1, data, recorder);
			}
		}
		this.removeStaleChildren(vector, data, recorder);
	}

	private void markSelected(int id) {
		// Ids of zero or below are skipped, so a parent id of 0 reached in addAncestors is never
		// marked.
		if (id > 0) {
			this.selectedIds.put(id, null);
		}
	}

	private void markSelectedByQuery(String where) throws SQLException {
		BKRowSet rs = this.loadRowSet(where);
		for (int i = 0; i < rs.bkSize(); i++) {
			this.markSelected(rs.bkGetInt("id"));
			rs.bkNext();
		}
	}

	private void markSelectedFromDb(String where, int location) throws SQLException {
		if (!this.isDictSource()) {
			return;
		}
		// Builds select id from the table at location, with the caller's condition, id>0, this
		// layer's filterWhere if any, and a literal rights token joined by and; an empty condition
		// leaves only the rest, so every row passes and is marked.
		String table = this.dictionary.getMetaTable().getTableName(location);
		table = "select id from " + table;
		if (where == null || where.length() == 0) {
			where = "id>0";
		} else {
			where = where + " and id>0";
		}
		if (this.filterWhere != null && this.filterWhere.length() > 0) {
			where = where + " and " + this.filterWhere;
		}
		where = where + " and " + "<dbrights>";
		table = table + " where " + where;
		BKRowSet rs = BKMItemDBProcess.CForItemService_LoadItemData(this.dictionary.getItemKey(), table, 0, 99999999, this.env);
		for (int i = 0; i < rs.bkSize(); i++) {
			this.markSelected(rs.bkGetInt("id"));
			rs.bkNext();
		}
	}

	private void propagateFilter(LayerLoader subLayer) throws SQLException {
		// Walks up one parent per pass until parentLayer is null, turning on filtering in each
		// ancestor and marking the ancestor ids that lead to the child's selected ids.
		while (true) {
			LayerLoader layerLoader = subLayer.parentLayer;
			if (layerLoader == null)
				break;

			layerLoader.hasFilteredChild = true;

			String ids = "";
			// With no selected ids the list stays empty and no id condition is added below, so
			// every row of the parent gets marked.
			for (Iterator iter = subLayer.selectedIds.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				ids = ids + "," + entry.getKey();
			}
			if (ids.length() > 0) {
				ids = StringUtil.mid(ids, 1);
			}

			LayerMetaItem item = subLayer.layerItem;
			if (item.SourceType == ELayerSourceType.DICT) {
				// Dictionary POINT: parents whose id appears in the refer column of the selected
				// sub-layer rows, found by a nested select passed with location 1.
				if (item.ReferType == ELayerReferType.POINT) {
					BillMetaLinkedTable metaTable = subLayer.dictionary.getMetaTable();
					BillMetaField f = metaTable.MetaFields.Item(item.ReferField);
					String dbTableName = metaTable.getTableName(f.getDBLocation());
					String sql = "select " + f.getDBColumnName() + " from " + dbTableName;
					if (ids.length() > 0) {
						sql = sql + " where id in (" + ids + ")";
					}
					layerLoader.markSelectedFromDb("id in (" + sql + ")", 1);
				} else {
					BillMetaLinkedTable metaTable = layerLoader.dictionary.getMetaTable();
					BillMetaField f = metaTable.MetaFields.Item(item.ReferField);
					@SuppressWarnings("unused")
					String dbTableName = metaTable.getTableName(f.getDBLocation());
					String where = "";
					if (ids.length() > 0) {
						where = f.getDBColumnName() + " in (" + ids + ")";
					}
					layerLoader.markSelectedFromDb(where, f.getDBLocation());
				}
			} else if (item.ReferType == ELayerReferType.POINT) {
				// Row-set POINT: refer values of selected rows are prepended to a comma list,
				// which the fixed trailing value closes so it never ends in a comma.
				String subWhere = "";

				subLayer.rowSet.bkFirst();
				for (int i = 0; i < subLayer.rowSet.bkSize(); i++) {
					Integer id = subLayer.rowSet.bkGetInt("ID");
					Integer referId = subLayer.rowSet.bkGetInt(item.ReferField);
					if (subLayer.selectedIds.containsKey(id)) {
						subWhere = referId + "," + subWhere;
					}
					subLayer.rowSet.bkNext();
				}
				if (subWhere.length() > 0) {
					subWhere = "id in (" + subWhere + "-9999)";
				}
				// A dictionary parent has no row set, so its selection is read from its table.
				if (layerLoader.isDictSource()) {
					layerLoader.markSelectedFromDb(subWhere, 1);
				} else {
					layerLoader.markSelectedByQuery(subWhere);
				}
			} else {
				// The remaining case reads column metadata from the parent's dictionary but
				// selects through the parent's row-set query.
				BillMetaLinkedTable metaTable = layerLoader.dictionary.getMetaTable();
				BillMetaField f = metaTable.MetaFields.Item(item.ReferField);
				metaTable.getTableName(f.getDBLocation());
				String where = "";
				if (ids.length() > 0) {
					where = f.getDBColumnName() + " in (" + ids + ")";
				}
				layerLoader.markSelectedByQuery(where);
			}

			// The parent becomes the next child, so its new selection is what reaches the
			// grandparent.
			subLayer = layerLoader;
		}
	}

	private static Integer[] rowSetToIds(BKRowSet rs) throws SQLException {
		// Null in gives null out; otherwise the row set is rewound and each row's id is copied in
		// order.
		if (rs == null) {
			return null;
		}
		Integer[] children;
		rs.bkFirst();
		int size = rs.bkSize();
		children = new Integer[size];
		for (int i = 0; i < size; i++) {
			children[i] = Integer.valueOf(rs.bkGetInt("id"));
			rs.bkNext();
		}
		return children;
	}

	private static Object getReferValue(LayerLoader loader, IItemData data, String referField)
			throws SQLException {
		Object o;

		// A dictionary gives the item's field value keyed as table.column; a row set gives the
		// refer field of every row with this id as an Object[], empty if none, with its status
		// restored. Callers use the result only when it is an Object[].
		if (loader.isDictSource()) {
			BillMetaLinkedTable metaTable = loader.dictionary.getMetaTable();
			BillMetaField f = metaTable.MetaFields.Item(referField);
			String dbTableName = metaTable.getTableName(f.getDBLocation());
			String columnKey = dbTableName + "." + f.getDBColumnName();
			o = loader.dictionary.getFieldValue(data.getID(), columnKey);
		} else {
			BKRowSet rs = loader.rowSet;
			String status = rs.getRowSetStatus();
			rs.setFilter("id=" + data.getID());
			rs.bkFirst();
			int size = rs.bkSize();
			Object[] values = new Object[size];
			for (int i = 0; i < size; i++) {
				values[i] = rs.bkGetObject(referField);
				rs.bkNext();
			}
			rs.setRowSetStatus(status);
			o = values;
		}
		return o;
	}

	private ArrayList expandAncestors(Integer[] items) {
		// The list starts with every id; addAncestors then swaps an id for its ancestors, and
		// list.remove gets an Integer, so it removes by value, not by index.
		ArrayList list = new ArrayList();
		for (Integer id : items) {
			list.add(id);
		}
		for (Integer id : items) {
			if (this.isFiltering() && !this.selectedIds.containsKey(id)) {
				continue;
			}
			this.addAncestors(id, list);
		}
		return list;
	}

	private void addAncestors(Integer id, ArrayList list) {
		while (true) {
			Item item = this.dictionary.getItemByID(id);
			if (item == null || id <= 0) {
				break;
			}
			int parentID = item.getParentID();
			this.markSelected(parentID);


			// Example in NORMAL: items [5], parent of 5 is 2, parent of 2 is 0; 2 is added and 5
			// removed, then 0 is neither marked nor listed, so the walk ends with [2]. In other
			// show types a parent not already listed stops the walk and keeps the id.
			boolean contains = this.layerItem.ShowType == ELayerShowType.NORMAL;
			if (contains && parentID > 0 && !list.contains(parentID)) {
				list.add(parentID);
			}
			if (list.contains(parentID)) {
				list.remove(id);
			} else {
				return;
			}
			id = parentID;
		}
	}

	public final boolean isDictSource() {
		return this.layerItem.SourceType == ELayerSourceType.DICT;
	}

	public final String getDisplayText(IItemData item, IExpEvaluate evaluate, boolean containsID) {

		String displayText;
		if (this.isDictSource()) {
			Integer id = Integer.valueOf(item.getID());
			displayText = this.dictionary.getShowText(id, evaluate, containsID);
		} else {
			// Row-set text comes from the name column of the row with this id; on SQLException the
			// error is logged and an empty string returned.
			String status = this.rowSet.getRowSetStatus();
			displayText = "";
			try {
				this.rowSet.setFilter("id=" + item.getID());
				displayText = this.rowSet.bkGetString("name");
				this.rowSet.setRowSetStatus(status);
			} catch (SQLException ex2) {
				DebugUtil.error(ex2);
			}
		}
		return displayText;
	}

	private BKRowSet loadRowSet(String where) {
		BKRowSet rs = null;
		String itemKey = this.layerItem.DataSource;
		try {
			String sql = itemKey;
			String lower = itemKey.trim().toLowerCase();
			// A DataSource starting with select, ignoring case and leading spaces, is run as a
			// query, with where applied by wrapping it as subquery a.
			if (lower.startsWith("select ")) {
				if (where != null && where.length() > 0) {
					sql = "select * from (" + itemKey + ") a" + " where " + where;
				}
				rs = BillMidLib.MBillContext_DBQuery(sql, this.env);
				// Without a parentid column every row gets integer parentid 0, so all rows sit
				// under a parent with id 0 in loadChildrenFromRowSet.
				if (!rs.existColumn("parentid")) {
					rs.addRowSetColumn(new BKRowSetColumnProp("parentid",
							Integer.valueOf(java.sql.Types.INTEGER), Integer.valueOf(1)));
					for (int i = 0; i < rs.bkSize(); i++) {
						rs.bkUpdateInt("parentid", 0);
						rs.bkNext();
					}
				}
			} else

			{
				// Otherwise DataSource is a literal list read in pairs: tokens A,1,B,2 give rows
				// id 1 name A refer 1 and id 2 name B refer 2; an odd last token is dropped and
				// where is not used.
				String referField = this.layerItem.ReferField;
				rs = createEmptyRowSet(referField);
				String[] tokens = StringUtil.split(itemKey, ",;", false);
				for (int i = 1; i <= tokens.length / 2; i++) {
					rs.bkInsertRow();
					rs.bkUpdateInt("id", i);
					rs.bkUpdateString("parentid", "0");
					rs.bkUpdateString("name", tokens[2 * (i - 1)]);
					rs.bkUpdateString(referField, tokens[2 * (i - 1) + 1]);
				}
			}
		} catch (Throwable t) {
			// Any failure is logged, and whatever row set exists, possibly null, is returned.
			DebugUtil.error(t);
		}
		return rs;
	}

	/**
	 * Four VARCHAR columns for literal-list layers: parentid, ID, Name and the refer field.
	 */
	private static BKRowSet createEmptyRowSet(String referField) {
		BKRowSet rs = null;
		try {
			rs = new BKRowSet();
			rs.addRowSetColumn(new BKRowSetColumnProp("parentid",
					Integer.valueOf(java.sql.Types.VARCHAR), Integer.valueOf(1)));
			rs.addRowSetColumn(new BKRowSetColumnProp("ID",
					Integer.valueOf(java.sql.Types.VARCHAR), Integer.valueOf(1)));
			rs.addRowSetColumn(new BKRowSetColumnProp("Name",
					Integer.valueOf(java.sql.Types.VARCHAR), Integer.valueOf(1)));
			rs.addRowSetColumn(new BKRowSetColumnProp(referField,
					Integer.valueOf(java.sql.Types.VARCHAR), Integer.valueOf(1)));
		} catch (Throwable t) {
			DebugUtil.error(t);
		}
		return rs;
	}

	/**
	 * Builds only the root layer's loader, from the relation found by root key; sub-layers are not
	 * attached here.
	 */
	public static LayerLoader create(Env env, String rootKey, String filterWhere) {
		LayerMetaLinkedRelation layerRelation = BillUIHelp.getLayerRelation(rootKey);
		LayerMetaItem rootItem = layerRelation.getRootLayerItem();

		LayerLoader layerLoader = new LayerLoader(env, rootKey, rootItem, filterWhere);
		return layerLoader;
	}
}
