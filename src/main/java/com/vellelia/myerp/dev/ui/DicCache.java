/*
 * Adapts an IDictionary to the multi-layer dictionary cache interface. Most calls are forwarded
 * after converting the int mask to an EnumItemMatchMask and the filter string to the dictionary's
 * filter object. Layers are navigated through the layer relation of the dictionary's item key,
 * following the first child level and its first item at each step. refreshID(String,int) requires
 * the dictionary to be a DictionaryRelation. It refreshes one item inside the matching layer
 * loader, reloads the affected parent or referring nodes, and returns the located node's primary
 * ID.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevel;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevelCollection;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IItemData;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.DictionaryRelation;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.Item;
import com.vellelia.myerp.itemservice.layer.IItemRecorder;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import unnamed.LayerLoader;

public final class DicCache implements IMultiLayerDicCache {

	/**
	 * The wrapped dictionary, fixed at construction; every query is delegated to it.
	 */
	private final IDictionary dictionary;
	
	public DicCache(IDictionary dictionary) {
		this.dictionary = dictionary;
	}

	@Override
	public final boolean hasChild(int id, String filter, int mask) {
		EnumItemMatchMask matchMask = EnumItemMatchMask.getObject(mask);
		IFilterData filterData = this.dictionary.newFilter(filter);

		return this.dictionary.hasChild(id, filterData, matchMask);
	}

	@Override
	public final Integer[] getChildID(int id, String filter, int mask) {
		EnumItemMatchMask matchMask = EnumItemMatchMask.getObject(mask);
		IFilterData filterData = this.dictionary.newFilter(filter);

		return this.dictionary.getChildren(id, filterData, matchMask);
	}

	@Override
	public final int getLevel(int id) {
		return this.dictionary.getLevel(id);
	}

	@Override
	public final int getParentID(int id) {
		return this.dictionary.getParentID(id);
	}

	@Override
	public final void refreshID(int id) {
		this.dictionary.refresh(id);
	}

	@Override
	public final String getItemKey(int id) {
		// For id 0 or below, the dictionary's own item key is returned; positive ids are resolved
		// per item.
		if (id <= 0) {
			return this.dictionary.getItemKey();
		}
		
		return this.dictionary.getItemKey(id);
	}

	/**
	 * Walks the layer chain from the root layer item. A null dataSource, or one equal to the
	 * dictionary's item key ignoring case, returns the root's data source. For example, in a chain
	 * A→B→C, "B" returns "C" and "C" returns null.
	 */
	@Override
	public final String getNextLayerItemKey(String dataSource) {
		String itemKey = dictionary.getItemKey();
		LayerMetaLinkedRelation relation = BillUIHelp.getLayerRelation(itemKey);
		LayerMetaItem lvItem = relation.getRootLayerItem();
		if (dataSource != null && !dataSource.equalsIgnoreCase(itemKey)) {
			while (lvItem != null && !lvItem.DataSource.equalsIgnoreCase(dataSource)) {
				lvItem = getChildLayerItem(lvItem);
			}
			// Steps once past the matching layer to its first child, which yields null when that
			// layer has no child levels.
			lvItem = getChildLayerItem(lvItem);
			
			if (lvItem != null) {
				return lvItem.DataSource;
			}
			
			return null;
		}
		
		return lvItem.DataSource;
	}

	/**
	 * Takes the first item of the first child level, so only the first branch is followed when a
	 * layer has several. Returns null when there are no child levels.
	 */
	private static LayerMetaItem getChildLayerItem(LayerMetaItem lvItem) {
		LayerMetaLevelCollection subLevels = lvItem.childLayerLevels;
		if (subLevels == null || subLevels.Count() == 0) {
			return null;
		}
		LayerMetaLevel subLevel = subLevels.Item(0);
		LayerMetaItem scItem = subLevel.layerItems.Item(0);
		return scItem;
	}
	
	@Override
	public final int getItemValue(int id) {
		return this.dictionary.getValue(id);
	}

	/**
	 * Only the first loader whose layer data source matches the table's source key is processed,
	 * and the loop breaks after it. The method returns 0 when no loader matches or the item cannot
	 * be located.
	 */
	@Override
	public final int refreshID(String itemKey, int id) throws SQLException {
		DictionaryRelation dr = (DictionaryRelation) this.dictionary;
		String dataSource = BillUIHelp.getSourceKeyByTable(itemKey);
		for (Map.Entry e : (Set<Map.Entry>) dr.nodeCache.entrySet()) {
			LayerLoader ll = (LayerLoader) e.getValue();
			if (!dataSource.equalsIgnoreCase(ll.layerItem.DataSource)) {
				continue;
			}
			IItemRecorder recorder = dr;
			// The dictionary is refreshed first. Then any cached node for id is detached from its
			// parent, so it can be rebuilt from the refreshed data.
			ll.dictionary.refresh(id);
			IItemData itemData = (IItemData) ll.itemsById.get(id);
			if (itemData != null) {
				IItemData parent = itemData.getParent();
				ll.removeChildItem(ll.layerItem.getKey(), id, parent, recorder);
			}
			Item item = ll.dictionary.getItemByID(id);
			if (item != null) {
				int parentID = item.getParentID();
				// When the item still exists and its parent is cached in this loader, the parent's
				// children are reloaded with the recorder's current filter and the dictionary's
				// mask.
				if (parentID > 0 && ll.itemsById.containsKey(parentID)) {
					ll.loadChildrenFromDict((IItemData) ll.itemsById.get(parentID),
							ll.dictionary.newFilter(recorder.getFilter(ll.dictionary.getItemKey())),
							ll.dictionary.getCurMask(), recorder);
				}
				LayerLoader refer = ll.parentLayer;
				// For a POINT layer with a parent layer, the inner query reads the refer field's
				// column for this id, and the outer query selects parent-layer ids that match it.
				// Only the first row is used, and that node is reloaded with its sub-layers only
				// if it is cached.
				if (refer != null && ll.layerItem.ReferType == ELayerReferType.POINT) {
					// reload the node of the referring layer that points to this item
					BillMetaLinkedTable metaTable = ll.dictionary.getMetaTable();
					BillMetaField field = metaTable.MetaFields.Item(ll.layerItem.ReferField);
					String tableName = metaTable.getTableName(field.getDBLocation());
					String subQuery = "select " + field.getDBColumnName() + " from " + tableName + " where id=" + id;
					String sql = "select id from " + refer.dictionary.getMetaTable().getTableName(1)
							+ " where id in (" + subQuery + ") and <dbrights>";
					BKRowSet rst = BKMItemDBProcess.CForItemService_LoadItemData(refer.dictionary.getItemKey(), sql, 0,
							99999999, ll.env);
					rst.bkFirst();
					if (rst.bkSize() > 0) {
						int referID = rst.bkGetInt("id");
						if (refer.itemsById.containsKey(referID)) {
							IItemData referData = refer.itemsById.containsKey(referID)
									? (IItemData) refer.itemsById.get(referID) : null;
							IFilterData referFilter = refer.dictionary
									.newFilter(recorder.getFilter(refer.layerItem.DataSource));
							refer.loadChildrenFromDict(referData, referFilter, refer.dictionary.getCurMask(), recorder);
							refer.loadSubLayers(referData, recorder);
						}
					}
				} else if (parentID == 0) {
					ll.loadChildrenFromDict(recorder.getItemData(0),
							ll.dictionary.newFilter(recorder.getFilter(ll.dictionary.getItemKey())),
							ll.dictionary.getCurMask(), recorder);
				}
			}
			// Looks the refreshed node up through the relation and returns its primary ID.
			IItemData result = dr.locateItemData(ll, id);
			if (result != null) {
				return result.getPrimaryID();
			}
			break;
		}
		return 0;
	}

	@Override
	public final Object getFieldValue(int id, String fieldName) {
		return this.dictionary.getFieldValue(id, fieldName);
	}	
}
