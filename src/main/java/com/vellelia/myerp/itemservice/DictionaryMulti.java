/*
 * Builds one tree out of several dictionary layers described in bill metadata, where each layer is
 * either a real dictionary or a custom list of rows, and answers the IDictionary calls on that
 * tree. Construction runs in a fixed order. Layer filters are set first, then loadLayers reads the
 * layers from the last up to the first and writes parent-to-child links into refIndex. Last,
 * buildChildTree walks refIndex and the layer dictionaries from the root, giving each node it
 * reaches a path and a new ID. Paths are ';'-joined "ID@layer" parts, and most later lookups read
 * the maps keyed by path or new ID. Field values, captions and show text come from the layer
 * dictionary or row set that owns the last part of a node's path, while the current item and match
 * mask are held per thread.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayer;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayerCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;
import com.vellelia.myerp.common.ui.MultiDictIDFactory;
import com.vellelia.myerp.common.ui.MultiDictItem;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

import unnamed.DictFieldCache;
import unnamed.ItemTreeAccessor;
import unnamed.Singleton;
import unnamed.ChainDictionaryBase;
import unnamed.DicFieldItem;

/**
 * Node IDs handed to callers are new IDs from MultiDictIDFactory, not the IDs stored in the layer
 * tables. Each new ID maps to a MultiDictItem whose ID and layer index point back into one layer.
 */
public class DictionaryMulti implements IDictionary {

	@Override
	public IDictionaryMgr getDictionaryMgr() {
		return this.dictionaryMgr;
	}

	/**
	 * Throws RuntimeException when the item key has no metadata table. layerFilterDef is read as
	 * ';'-separated pairs, and the second element of each pair becomes the filter of the layer at
	 * that pair's position. For example, "a;x>0;b;y<5" gives layer 0 the filter "x>0" and layer 1
	 * the filter "y<5". The first element of each pair is not read.
	 */
	private DictionaryMulti(Env env, String itemKey, String layerFilterDef, boolean ignoreDBRight) {
		this.env = env;
		this.itemKey = itemKey;
		this.ignoreDBRight = ignoreDBRight;
		BillMetaTable tableMeta = BillUIHelp.getBillMetaData().MetaTables.Item(this.itemKey);
		if (tableMeta == null) {
			throw new RuntimeException("字典不存在: key=" + this.itemKey);
		}
		this.dicLayers = BillUIHelp.getMetaTable(this.itemKey).MetaDicLayers;
		firstFilterLayer = 0;
		// Must run before the definition is applied, because the pairs below overwrite these
		// defaults by layer index.
		initLayerFilters();
		String filterStr[] = StringUtil.split(layerFilterDef, ";", false);
		int i, size;
		size = filterStr.length / 2;
		for (i = 0; i < size; i++) {
			layerFilters.put(i, filterStr[i * 2 + 1]);
			hasLayerFilter = true;
		}
		// 查找第一个设置了过滤条件的层次，其之前的层次使用"1=2"作为过滤条件。
		if (hasLayerFilter) {
			for (i = 0; i < dicLayers.Count(); i++) {
				BillMetaDictionaryLayer dicLayer = dicLayers.Item(i);
				// With filters ["1=1", "1=1", "code>5"], layers 0 and 1 become "1=2", which no row
				// satisfies, and firstFilterLayer becomes 2.
				if (!"1=1".equalsIgnoreCase((String) layerFilters.get(i))) {
					firstFilterLayer = i;
					break;
				}
				layerFilters.put(i, "1=2");
			}
		}
		// loadLayers needs the final layerFilters and firstFilterLayer. loadRowSet puts each
		// layer's filter into its query, and the index keys depend on which layers lie at or
		// before the first filter layer.
		loadLayers();

		// metaTable must be set before ItemTreeAccessor is built and before the caption fallback
		// reads DictShowCaption.
		this.metaTable = tableMeta.getLinkedTable();
		this.treePolicy = new ItemTreeAccessor(this, metaTable, ignoreDBRight);
		// The caption expression is chosen in this order: the user's saved favorite for this key,
		// then the table's DictShowCaption, then a CODE and NAME expression. MODEL is added to
		// that last expression only for the MATERIAL key, and only when its table has a MODEL
		// field.
		this.itemCaptionConfig = FavoriteTool.getInstance(this.getEnv()).getFavorite("DictItemCaptionGroup",
				this.itemKey);
		if (StringUtil.isBlankOrNull(itemCaptionConfig)) {
			this.itemCaptionConfig = metaTable.DictShowCaption;
			if (StringUtil.isBlankOrNull(itemCaptionConfig)) {
				if (this.itemKey.equalsIgnoreCase("MATERIAL")) {
					if (metaTable.MetaFields.exists("MODEL")) {
						this.itemCaptionConfig = "DicValue(CODE)&\" \"&DicValue(NAME)&\" \"&DicValue(Model)";
					} else {
						this.itemCaptionConfig = "DicValue(CODE)&\" \"&DicValue(NAME)";
					}
				} else {
					this.itemCaptionConfig = "DicValue(CODE)&\" \"&DicValue(NAME)";
				}
			}
		}
		// The root is an item with ID -1 at firstFilterLayer, real ID 0 and level 0. It is
		// registered and indexed by path before buildChildTree, because getChildItems finds a
		// parent only through itemsByPath.
		rootItem = newMultiItem(firstFilterLayer, -1, 0, 0);
		registerItem(rootItem);
		itemsByPath.put(rootItem.getPath(), rootItem);
		buildChildTree(rootItem, "");
	}

	/**
	 * Builds the navigable tree depth first, taking the children of each path from getChildItems.
	 * Each child gets the path "parentPath;ID@layer", or just "ID@layer" under the root. For
	 * example, child 5 on layer 1 under "3@0" gets "3@0;5@1". The child is put into itemsByPath
	 * before the recursion so that the nested getChildItems call can find it, and its new ID goes
	 * into the array childrenByPath keeps for the parent.
	 */
	private void buildChildTree(MultiDictItem parentItem, String parentPath) {
		MultiDictItem childItems[];
		childItems = getChildItems(parentItem.getPath(), null, null);
		Integer childIds[] = new Integer[childItems.length];
		// The array is stored before it is filled, so childrenByPath holds the complete array once
		// the loop ends.
		childrenByPath.put(parentItem.getPath(), childIds);
		for (int i = 0; i < childItems.length; i++) {
			if (parentPath.length() == 0) {
				childItems[i].setPath(String.valueOf(childItems[i].ID) + "@" + childItems[i].getLayerIndex());
			} else {
				childItems[i].setPath(String.valueOf(parentPath) + ";" + childItems[i].ID + "@"
						+ childItems[i].getLayerIndex());
			}
			itemsByPath.put(childItems[i].getPath(), childItems[i]);
			childIds[i] = registerItem(childItems[i]);
			buildChildTree(childItems[i], childItems[i].getPath());
		}
	}

	/**
	 * Walks the same child structure as buildChildTree, but only for getAllChildren. Each
	 * descendant path goes into subItemsByPath and the item is registered again, while
	 * childrenByPath and itemsByPath stay unchanged. getChildItems looks parents up in
	 * itemsByPath, which only the constructor fills, so only paths created at construction are
	 * expanded.
	 */
	private void collectSubItems(MultiDictItem parentItem, String parentPath) {
		MultiDictItem childItems[] = getChildItems(parentItem.getPath(), null, null);
		for (int i = 0; i < childItems.length; i++) {
			if (parentPath.length() == 0) {
				childItems[i].setPath(String.valueOf(childItems[i].ID) + "@" + childItems[i].getLayerIndex());
			} else {
				childItems[i].setPath(String.valueOf(parentPath) + ";" + childItems[i].ID + "@"
						+ childItems[i].getLayerIndex());
			}
			subItemsByPath.put(childItems[i].getPath(), childItems[i]);
			registerItem(childItems[i]);
			collectSubItems(childItems[i], childItems[i].getPath());
		}
	}

	public Integer[] getAllChildren() {
		return getAllChildren(-1);
	}

	public Integer[] getAllChildren(int id) {
		return getAllChildren(id, null);
	}

	/**
	 * Returns the new IDs of a node's descendants, each preceded by its ancestor prefixes, in
	 * first-seen order; an unknown id starts from the root. With realIds null every collected path
	 * counts; otherwise only last-layer items whose layer ID is in realIds count, plus their
	 * prefixes. For example, the paths "3@0;5@1" and "3@0;5@1;9@2" yield the new IDs of "3@0",
	 * "3@0;5@1" and "3@0;5@1;9@2". Every prefix needs an entry in newIDByPath, or unboxing its
	 * null value throws.
	 */
	public Integer[] getAllChildren(int id, ArrayList realIds) {
		MultiDictItem startItem;
		if ((startItem = (MultiDictItem) itemsByNewID.get(Integer.valueOf(id))) == null) {
			startItem = rootItem;
		}
		// subItemsByPath is scratch state reused by every call; clearing it keeps results of
		// earlier calls out.
		subItemsByPath.clear();
		// A real start node uses its own path as prefix and is itself included in the result. The
		// root, whose ID is not above 0, starts its children at an empty prefix.
		if (startItem.ID > 0) {
			collectSubItems(startItem, startItem.getPath());
			subItemsByPath.put(startItem.getPath(), startItem);
		} else {
			collectSubItems(startItem, "");
		}
		// Removing the root's path keeps the root itself out of the result.
		subItemsByPath.remove(rootItem.getPath());
		// Used as an ordered set: keys are paths and values are null, so a shared prefix is kept
		// once, at its first position.
		LinkedHashMap pathSet = new LinkedHashMap();
		if (realIds == null) {
			for (Map.Entry entry : (Set<Map.Entry>) subItemsByPath.entrySet()) {
				addPathPrefixes((String) entry.getKey(), pathSet);
			}
			int i = 0;
			Integer resultIds[] = new Integer[pathSet.size()];
			Iterator iterator = pathSet.entrySet().iterator();
			while (iterator.hasNext()) {
				String path = (String) ((Map.Entry) iterator.next()).getKey();
				resultIds[(i++)] = Integer.valueOf(getNewIDByPath(path));
			}
			return resultIds;
		}
		LinkedHashMap matchedPaths = new LinkedHashMap();
		for (Map.Entry entry : (Set<Map.Entry>) subItemsByPath.entrySet()) {
			MultiDictItem subItem = (MultiDictItem) entry.getValue();
			if ((isLastLayer(((MultiDictItem) entry.getValue()).getLayerIndex()))
					&& (realIds.contains(Integer.valueOf(subItem.ID))))
				matchedPaths.put(entry.getKey(), null);
		}
		for (Map.Entry entry : (Set<Map.Entry>) matchedPaths.entrySet()) {
			String path = (String) entry.getKey();
			addPathPrefixes(path, pathSet);
		}
		int i = 0;
		Integer[] resultIds = new Integer[pathSet.size()];
		Iterator iterator = pathSet.entrySet().iterator();
		while (iterator.hasNext()) {
			String path = (String) ((Map.Entry) iterator.next()).getKey();
			resultIds[(i++)] = Integer.valueOf(getNewIDByPath(path));
		}
		return resultIds;
	}

	/**
	 * Adds each cumulative prefix of a ';'-separated path, shortest first; "3@0;5@1;9@2" adds
	 * "3@0", "3@0;5@1" and the full path. Keys already present keep their position, because
	 * callers pass a LinkedHashMap.
	 */
	private static void addPathPrefixes(String path, HashMap pathSet) {
		String[] pathParts = StringUtil.split(path, ";");
		String str = "";
		for (int i = 0; i < pathParts.length; i++) {
			if (i == 0) {
				str = pathParts[i];
			} else {
				str = str + ";" + pathParts[i];
			}
			pathSet.put(str, null);
		}
	}

	/**
	 * 初始化过滤条件，默认都是"1=1"
	 */
	private void initLayerFilters() {
		// 默认使用"1=1"作为过滤条件。
		for (int i = 0; i < dicLayers.Count(); i++) {
			layerFilters.put(i, "1=1");
		}
	}

	/**
	 * Rebuilds the per-layer data from the last layer up to layer 0. ids carries the comma list of
	 * reference values returned by the layer just loaded, and it becomes the "id in (...)" filter
	 * of the next layer up. An upper layer is therefore narrowed to the rows the layer below
	 * refers to. The loaders write links into refIndex under keys
	 * "ID@layer@parentRefID@parentLayer", whose values are "layer,ID" pairs joined by ';'.
	 */
	private void loadLayers() {
		// These maps are emptied here, so this call must come before the root is created and
		// registered.
		refIndex.clear();
		itemsByNewID.clear();
		itemsByPath.clear();
		childrenByPath.clear();
		String ids = ""; // 上一次加载层次收集到的ID序列，也就是本次查询需要的ID序列。
		for (int layerIndex = dicLayers.Count() - 1; layerIndex >= 0; layerIndex--) {
			BillMetaDictionaryLayer layer = dicLayers.Item(layerIndex);
			// The layer's show style picks the loader. Style 0 keeps a plain dictionary or custom
			// row set, style 1 uses the reference loader, style 2 the parent-child loader and
			// style 3 the key loader. Any other style adds nothing.
			switch (layer.getDicShowStyle()) {
			case 0: {
				BillMetaDictionaryLayer dictLayer = dicLayers.Item(layerIndex);
				// A dictionary layer of style 0 only gets its dictionary, narrowed by ids when any
				// were collected. The break leaves the switch, so ids passes on unchanged and no
				// index entries are written for this layer.
				if (dictLayer.PrimaryType == 0) {
					String key = dictLayer.PrimaryDef;
					IDictionary layerDictionary = BKDictionarys.getDictInstance(this.getEnv(), key,
							ids.length() > 0 ? "id in (" + ids + ")" : "", "", false);
					layerDictionary.releaseData();
					layerDictionaries.put(layerIndex, (Dictionary) layerDictionary);
					break;
				}
				// A custom layer of style 0 lists all its rows under its parent layer. When the
				// layer is at or before firstFilterLayer they go under the -1 key; otherwise they
				// go under each row ID of the parent layer's row set. collectIdList caches the
				// list per layer, so all these keys share one value.
				BKRowSet layerRowSet = loadLayerRowSet(layerIndex);
				int layerID = getParentLayerIndex(layerIndex);
				if (isBeforeFilterLayer(layerIndex)) {
					putIndexEntry("-1@" + layerID + "@" + (-1) + "@" + layerID,
							collectIdList(layerIndex, layerRowSet));
				} else {
					BKRowSet childrenSet;
					// When the parent layer's row set is not stored yet, it is loaded with
					// selectSql from the parent's primary table and kept in layerRowSets, where a
					// later loader for that layer can replace it.
					if ((childrenSet = (BKRowSet) layerRowSets.get(layerID)) == null) {
						BillMetaDictionaryLayer parentLayer = getLayer(layerID);
						BillMetaLinkedTable parentTableMeta = BillUIHelp.getMetaTable(parentLayer.PrimaryDef);
						String tableName = parentTableMeta.PropItems.Item(1).getTableName();
						childrenSet = loadRowSet(layerID, this.selectSql, "", "", tableName, "");
						layerRowSets.put(layerID, childrenSet);
					}
					try {
						childrenSet.bkFirst();
						for (int i = 0; i < childrenSet.bkSize(); i++) {
							int referId = childrenSet.bkGetInt("ID");
							putIndexEntry(referId + "@" + layerID + "@" + (-1) + "@" + layerID,
									collectIdList(layerIndex, layerRowSet));
							childrenSet.bkNext();
						}
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				}
				// The stored row set is what getFieldValue and getNodeShowText read for custom
				// layers.
				layerRowSets.put(layerIndex, loadLayerRowSet(layerIndex));
				break;
			}
			case 1:
				ids = loadRefLayer(ids, layerIndex);
				break;
			case 2:
				ids = loadParentLayer(ids, layerIndex);
				break;
			case 3:
				ids = loadKeyLayer(ids, layerIndex);
				break;
			default:
				break;
			}
		}
		// Raises the flag that isNeedClearDicTree reports, after every rebuild.
		setNeedClearDicTree(true);
	}

	/**
	 * 加载参照式字典。
	 * @param ids
	 * @param layerIndex
	 * @return
	 */
	private String loadRefLayer(String ids, int layerIndex) {
		// 本次加载需要的ID过滤条件。
		String fltLayerIds = ids.length() > 0 ? "id in (" + ids + ")" : "1=1";
		// Returns the comma list of reference values found in this layer's rows, which loadLayers
		// uses as the ID filter for the layer above. fltLayerIds narrows the rows to those the
		// layer below referred to, or admits all rows when ids is empty.
		BillMetaDictionaryLayer layerMeta;
		// 获取当前层次的字典元数据。
		layerMeta = getLayer(layerIndex);
		// 取当前层次的字典名称。
		String primaryKey = layerMeta.PrimaryDef;
		// 取当前层次字典在参照字段上使用的参照主键。
		String referKey = layerMeta.RefFieldKey;
		BKRowSet parentIdsRowSet = null;
		// 取父节点所在层次的层次序号。
		int parentLayerIndex;
		parentLayerIndex = getParentLayerIndex(layerIndex);
		// 当前层次的SQL语句中需要使用到的ID列的列名。
		String idColumnName = "ID";

		String referColumnName;
		BKRowSet dataRowSet;

		// 如果当前字典是一个实际业务字典对象，则基于该业务字典对象创建查询语句。
		if (isDataLayer(layerIndex)) {
			BillMetaLinkedTable metaTable;
			String printTableName;
			metaTable = BillUIHelp.getMetaTable(primaryKey);
			printTableName = metaTable.PropItems.Item(1).getTableName();
			// For ReferType 0, or at the first filter layer, the reference column lives in this
			// layer's own table. dataRowSet then holds the filtered rows and parentIdsRowSet all
			// rows of the same table, so ancestors outside the filter can still be found. In the
			// other case, the reference field is resolved in the parent layer's table and the
			// linked query joins the two tables.
			if ((layerMeta.ReferType == 0) || (layerIndex == firstFilterLayer)) {
				referColumnName = getDBColumnName(metaTable, referKey);
				dataRowSet = loadRowSet(layerIndex, this.selectSqlWithFilter, fltLayerIds, referColumnName,
						printTableName, "");
				parentIdsRowSet = loadRowSet(layerIndex, this.selectSql, "", referColumnName, printTableName, "");
			} else {
				String referTableName;
				BillMetaLinkedTable parentLayerMetaTable;
				parentLayerMetaTable = BillUIHelp.getMetaTable(getLayer(parentLayerIndex).PrimaryDef);
				BillMetaField referField;
				referField = parentLayerMetaTable.MetaFields.Item(referKey);
				// 父层次的字典中当前字段的列名。
				referColumnName = referField.DBColumnName;
				referTableName = parentLayerMetaTable.PropItems.Item(referField.getDBLocation()).getTableName();
				dataRowSet = loadRowSet(layerIndex, this.selectLinkedSql, fltLayerIds, referColumnName,
						printTableName, referTableName);
				parentIdsRowSet = loadRowSet(layerIndex, this.selectParentSql, "", "", printTableName, "");
			}
			IDictionary layerDictionary = BKDictionarys.getDictInstance(this.getEnv(), primaryKey, "", "", false);
			layerDictionary.releaseData();
			layerDictionaries.put(layerIndex, (Dictionary) layerDictionary);
		} else {
			// A custom layer names its reference column directly, and a deep copy of its rows
			// serves as the set used to look up ancestors.
			referColumnName = referKey;
			dataRowSet = loadLayerRowSet(layerIndex);
			try {
				parentIdsRowSet = dataRowSet.deepClone();
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		String referValue = "", referColumValues = "";
		int referValueInt = -1;
		String parentIdsStr = "";
		try {
			dataRowSet.bkFirst();
			// The copy is filtered on its own to test whether a parent ID lies inside the loaded
			// rows, which leaves dataRowSet's cursor where it is.
			BKRowSet dataRowSetCopy = dataRowSet.deepClone();
			dataRowSet.bkFirst();
			dataRowSetCopy.bkFirst();
			int id, linkedId, referID;
			for (int i = 0; i < dataRowSet.bkSize(); i++) {
				id = dataRowSet.bkGetInt(idColumnName);
				// 跳过根节点。
				if (id <= 0) {
					dataRowSet.bkNext();
					continue;
				}
				// 累加后续加载上级字典时需要的SQL IN查询语句所需的ID。
				if (!StringUtil.isBlankOrNull(referColumnName)) {
					referValue = String.valueOf(dataRowSet.bkGetInt(referColumnName));
					referColumValues = appendUnique(referColumValues, referValue);
					referValueInt = dataRowSet.bkGetInt(referColumnName);
				}
				// Narrows parentIdsRowSet to the current row so that its PARENTID chain can be
				// followed by filtering again.
				parentIdsRowSet.setFilter(idColumnName + "=" + dataRowSet.bkGetInt(idColumnName));
				// At the first filter layer of a filtered dictionary, rows are attached by
				// PARENTID. A top row goes under the root key, and a row whose parent was loaded
				// goes under that parent. A row whose parent was filtered out is linked through
				// its chain of ancestors in parentIdsRowSet, with the topmost ancestor under the
				// root. Example: row 9 has parent 4, which lies outside the filter, and 4's parent
				// 1 is top-level. This gives links 4 to 9 and 1 to 4, and puts 1 under the root
				// key.
				if (this.hasLayerFilter && this.firstFilterLayer == layerIndex) {
					id = dataRowSet.bkGetInt("PARENTID");
					if (id <= 0) {
						this.addIndexLink(this.firstFilterLayer, -1, this.firstFilterLayer, -1,
								dataRowSet.bkGetInt(idColumnName), layerIndex);
					} else {
						dataRowSetCopy.setFilter(idColumnName + "=" + id);
						if (dataRowSetCopy.bkSize() == 0) {
							int pid = -1;
							linkedId = dataRowSet.bkGetInt(idColumnName);
							parentIdsRowSet.setFilter(idColumnName + "=" + id);
							while (parentIdsRowSet.bkSize() > 0) {
								if ((pid = parentIdsRowSet.bkGetInt(idColumnName)) > 0) {
									this.addIndexLink(layerIndex, pid, layerIndex, -1, linkedId, layerIndex);
									linkedId = pid;
									parentIdsRowSet.setFilter(idColumnName + "=" + parentIdsRowSet.bkGetInt("PARENTID"));
								} else {
									break;
								}
							}
							this.addIndexLink(this.firstFilterLayer, -1, this.firstFilterLayer, -1, linkedId, layerIndex);
						} else {
							this.addIndexLink(this.firstFilterLayer, id, this.firstFilterLayer, -1,
									dataRowSet.bkGetInt(idColumnName), layerIndex);
						}
					}
				} else {
					// On other layers each row climbs its PARENTID chain. Each ancestor is linked
					// to the node below it, under a key carrying this row's reference value, and
					// the ancestor IDs are collected in parentIdsStr. The topmost node then goes
					// under the layer root when there is no reference column or this is layer 0;
					// otherwise it goes under the referenced item of the layer above.
					while (parentIdsRowSet.bkGetInt("PARENTID") > 0) {
						referID = parentIdsRowSet.bkGetInt("PARENTID");
						parentIdsStr = appendUnique(parentIdsStr, "" + referID);
						this.addIndexLink(layerIndex, referID, parentLayerIndex, referValueInt,
								parentIdsRowSet.bkGetInt(idColumnName), layerIndex);
						parentIdsRowSet.setFilter(idColumnName + "=" + parentIdsRowSet.bkGetInt("PARENTID"));
					}
					id = parentIdsRowSet.bkGetInt(idColumnName);
					if (referColumnName.length() == 0 || layerIndex == 0) {
						this.addIndexLink(layerIndex, -1, layerIndex, -1, id, layerIndex);
					} else {
						this.addIndexLink(layerIndex - 1, referValueInt, parentLayerIndex, (layerIndex == 1) ? -1 : referValueInt, id, layerIndex);
					}
				}
				dataRowSet.bkNext();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// appendUnique builds lists with a leading comma; dropping the first character gives a
		// plain list such as "7,5".
		if (referColumValues.length() > 0) {
			referColumValues = StringUtil.mid(referColumValues, 1);
		}
		if (parentIdsStr.length() > 0) {
			parentIdsStr = StringUtil.mid(parentIdsStr, 1);
			String filter = (String) layerFilters.get(layerIndex) + " and " + fltLayerIds + " or id in (" + parentIdsStr + ")";
		}
		// Stored for getFieldValue and getNodeShowText, which read custom layers from
		// layerRowSets.
		layerRowSets.put(layerIndex, dataRowSet);
		return referColumValues;
	}

	/**
	 * 加载父子式字典。
	 * 
	 * @param ids
	 *            当前字典层次需要的ID集合
	 * @param layerIndex
	 *            当前字典层次的索引号
	 * @return 下一次加载的层次需要使用的ID集合
	 */
	private String loadParentLayer(String ids, int layerIndex) {
		BKRowSet dataRowSet = null;
		BillMetaDictionaryLayer layerMeta = dicLayers.Item(layerIndex);
		String linkColumn;
		// The parent layer here is simply layerIndex - 1, not getParentLayerIndex, and at layer 0
		// getLayer(-1) returns layer 0 itself. When the link is ReferType 0 or the parent layer
		// has no primary definition, the link column is read from this layer's own table;
		// otherwise it comes from the parent table through the linked query.
		if (isDataLayer(layerIndex)) {
			String childPrimaryDef = layerMeta.PrimaryDef;
			String filter = "1=1";
			if (ids.length() > 0) {
				filter = "id in (" + ids + ")";
			}
			BillMetaDictionaryLayer parentLayer;
			String parentPrimaryDef;
			parentLayer = getLayer(layerIndex - 1);
			parentPrimaryDef = parentLayer.PrimaryDef;
			BillMetaLinkedTable childPrimaryTableMeta;
			childPrimaryTableMeta = BillUIHelp.getMetaTable(childPrimaryDef);
			String printTableName = childPrimaryTableMeta.PropItems.Item(1).getTableName();
			// 当前层次字典的参照字段的键名。
			String refColumnKey = layerMeta.RefFieldKey;
			if ((layerMeta.ReferType == 0) || parentPrimaryDef.length() == 0) {
				linkColumn = getDBColumnName(childPrimaryTableMeta, refColumnKey);
				dataRowSet = loadRowSet(layerIndex, this.selectSqlWithFilter, filter, linkColumn, printTableName, "");
			} else {
				String parentTableName = null;
				BillMetaLinkedTable parentTableMeta;
				parentTableMeta = BillUIHelp.getMetaTable(parentPrimaryDef);
				BillMetaField childField;
				childField = parentTableMeta.MetaFields.Item(refColumnKey);
				// 当前层次字典与父层次字典所关联的字段的列名及其所在的表名。
				linkColumn = childField.DBColumnName;
				parentTableName = parentTableMeta.PropItems.Item(childField.getDBLocation()).getTableName();
				dataRowSet = loadRowSet(layerIndex, this.selectLinkedSql, filter, linkColumn, printTableName, parentTableName);
			}
			// The layer dictionary combines the layer's own condition with the ID filter, for
			// example "code>5 and id in (3,8)".
			String tempFilter = (String) layerFilters.get(layerIndex) + " and " + filter;
			IDictionary dictionary = BKDictionarys.getDictInstance(this.getEnv(), childPrimaryDef, "", tempFilter, false);
			dictionary.releaseData();
			layerDictionaries.put(layerIndex, (Dictionary) dictionary);
		} else {
			linkColumn = layerMeta.RefFieldKey;
			dataRowSet = loadLayerRowSet(layerIndex);
		}
		layerRowSets.put(layerIndex, dataRowSet);
		String referColumValues = "";
		int id, linkedId, referID;
		BKRowSet tempDataRowSet = null;
		try {
			dataRowSet.bkFirst();
			tempDataRowSet = dataRowSet.deepClone();
			tempDataRowSet.bkFirst();
			dataRowSet.bkFirst();

			// Each positive row is linked once, by the first rule that applies. Past layer 0, a
			// row goes under its parent in this layer when there is no link column, or when the
			// parent was loaded and has the same link value. At layer 0, it goes under its parent
			// when that parent was loaded, else under the layer root. Failing those, it goes under
			// the item that its own link column names in the parent layer. A row that matches no
			// rule gets no link.
			for (int i = 0; i < dataRowSet.bkSize(); i++) {
				id = dataRowSet.bkGetInt("ID");
				if (id <= 0)
				{
					dataRowSet.bkNext();
					continue;
				}
				if (linkColumn.length() > 0) {
					referColumValues = appendUnique(referColumValues, "" + dataRowSet.bkGetInt(linkColumn));
				}
				linkedId = dataRowSet.bkGetInt("ParentID");
				// Example on layer 2 with link column DEPT. Row 9, with ParentID 4 and the same
				// DEPT as the loaded row 4, goes under "4@2@-1@2". Row 7, with ParentID 0 and DEPT
				// 12, goes under item 12 of layer getParentLayerIndex(2).
				if (linkedId > 0 && layerIndex > 0) {
					tempDataRowSet.setFilter("ID=" + linkedId);
					if (linkColumn.length() == 0 || (tempDataRowSet.bkSize() > 0 && dataRowSet.bkGetInt(linkColumn) == tempDataRowSet.bkGetInt(linkColumn))) {
						this.addParentEntry(layerIndex, linkedId, layerIndex, id);
						dataRowSet.bkNext();
						continue;
					}
				} else if (layerIndex == 0) {
					if (linkedId <= 0) {
						this.addParentEntry(layerIndex, -1, layerIndex, id);
					} else {
						tempDataRowSet.setFilter("ID=" + linkedId);
						if (tempDataRowSet.bkSize() == 0)
							this.addParentEntry(layerIndex, -1, layerIndex, id);
						else
							this.addParentEntry(layerIndex, linkedId, layerIndex, id);
					}
					dataRowSet.bkNext();
					continue;
				}
				if (linkColumn.length() > 0) {
					tempDataRowSet.setFilter("ID=" + id);
					referID = tempDataRowSet.bkGetInt(linkColumn);
					if (referID > 0) {
						this.addParentEntry(getParentLayerIndex(layerIndex), referID, layerIndex, id);
						dataRowSet.bkNext();
						continue;
					}
				}
				dataRowSet.bkNext();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		if (referColumValues.length() > 0) {
			referColumValues = StringUtil.mid(referColumValues, 1);
		}
		return referColumValues;
	}

	/**
	 * 加载关键字字典。
	 * 
	 * @param ids
	 *            当前字典层次需要的ID集合
	 * @param layerIndex
	 *            当前字典层次的索引号
	 * @return 下一次加载的层次需要使用的ID集合
	 */
	private String loadKeyLayer(String ids, int layerIndex) {
		int parentLayerIndex;
		parentLayerIndex = getParentLayerIndex(layerIndex);
		BillMetaDictionaryLayer layerMeta = dicLayers.Item(layerIndex);
		BKRowSet dataRowSet;
		String linkColumn;
		if (isDataLayer(layerIndex)) {
			String primaryDef = layerMeta.PrimaryDef;
			String rowIDs = "";
			String filter;
			if (ids.length() > 0) {
				filter = "id in (" + ids + ")";
			} else {
				filter = "1=1";
			}
			BillMetaLinkedTable layerTableMeta;
			layerTableMeta = BillUIHelp.getMetaTable(primaryDef);
			String tableName = layerTableMeta.PropItems.Item(1).getTableName();
			String referKey = layerMeta.RefFieldKey;
			// For ReferType 0, or at or before the first filter layer, the link column comes from
			// this layer's own table. Otherwise the link field is resolved in the table of the
			// dictionary already stored in layerDictionaries for the parent layer, which must be
			// present.
			if ((layerMeta.ReferType == 0) || (isBeforeFilterLayer(layerIndex))) {
				linkColumn = getDBColumnName(layerTableMeta, referKey);
				dataRowSet = loadRowSet(layerIndex, this.selectSqlWithFilter, filter, linkColumn, tableName, "");
			} else {
				String tableName2 = null;
				IDictionary parentDictionary = getLayerDictionary(parentLayerIndex);
				String parentPrimaryDef = parentDictionary.getItemKey();
				BillMetaLinkedTable metaTableParent;
				metaTableParent = BillUIHelp.getMetaTable(parentPrimaryDef);
				BillMetaField metaField;
				metaField = metaTableParent.MetaFields.Item(referKey);
				// 当前层次字典与父层次字典所关联的字段的列名及其所在的表名。
				linkColumn = metaField.DBColumnName;
				tableName2 = metaTableParent.PropItems.Item(metaField.getDBLocation()).getTableName();
				dataRowSet = loadRowSet(layerIndex, this.selectLinkedSql, filter, linkColumn, tableName, tableName2);
			}
			if (rowIDs.length() > 0) {
				rowIDs = StringUtil.mid(rowIDs, 1);
				filter = filter + " or id in (" + rowIDs + ")";
			}
			// The dictionary's filter is the layer's own condition joined with the ID filter by
			// "and".
			filter = (String) layerFilters.get(layerIndex) + " and " + filter;
			IDictionary dictionary = BKDictionarys.getDictInstance(this.getEnv(), primaryDef, "", filter, false);
			dictionary.releaseData();
			layerDictionaries.put(layerIndex, (Dictionary) dictionary);
		} else {
			linkColumn = layerMeta.RefFieldKey;
			dataRowSet = loadLayerRowSet(layerIndex);
		}
		String referColumns = "";
		int i = 0;
		int id = 0;
		int rowID = 0;
		try {
			dataRowSet.bkFirst();
			// Layers at or before the first filter layer add rows only on layer 0, each under the
			// root key "-1@0@-1@0". Deeper layers put each row under the parent-layer item named
			// by its link column, and collect those values for the layer above. Example: on layer
			// 3 with parent layer 2, row 15 with link value 6 is added as "3,15" under "6@2@-1@2".
			for (i = 0; i < dataRowSet.bkSize(); i++) {
				if (isBeforeFilterLayer(layerIndex)) {
					if (layerIndex == 0) {
						rowID = dataRowSet.bkGetInt("ID");
						id = -1;
						putRowEntry(id + "@" + layerIndex + "@" + (-1) + "@" + layerIndex, rowID, layerIndex);
					}
				} else {
					id = dataRowSet.bkGetInt(linkColumn);
					if (id > 0) {
						referColumns = appendUnique(referColumns, "" + id);
						rowID = dataRowSet.bkGetInt("ID");
						putRowEntry(id + "@" + parentLayerIndex + "@" + (-1) + "@" + parentLayerIndex, rowID, layerIndex);
					}
				}
				dataRowSet.bkNext();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		if (referColumns.length() > 0) {
			referColumns = StringUtil.mid(referColumns, 1);
		}
		layerRowSets.put(layerIndex, dataRowSet);
		return referColumns;
	}

	/**
	 * The private constructor builds the whole tree first, and dictionaryMgr is assigned only
	 * afterwards, so code run during construction finds it null.
	 */
	public DictionaryMulti(Env env, String itemKey, String layerFilterDef, IDictionaryMgr dictionaryMgr,
			boolean ignoreDBRight) {
		this(env, itemKey, layerFilterDef, ignoreDBRight);
		this.dictionaryMgr = dictionaryMgr;
	}

	public ChainDictionaryBase getTreePolicy() {
		return this.treePolicy;
	}

	/**
	 * Returns the condition used in place of the rights marker: always-true text when
	 * onlyNotSYSAdmin is set, else the unchanged "<dbrights>" marker.
	 */
	public String getDBRightReplace(boolean onlyNotSYSAdmin) {
		if (onlyNotSYSAdmin) {
			return " 1=1 ";
		} else {
			return " <dbrights> ";
		}
	}

	public IFilterData newFilter(String filter) {
		return newFilter(filter, true);
	}

	public IFilterData newFilter(String filter, boolean cacheFilter) {
		return null;
	}

	public String getItemCaptionConfig() {
		return this.itemCaptionConfig;
	}

	/**
	 * Also saves the expression as the user's favorite for this key, which the constructor reads
	 * first on the next build.
	 */
	public void setItemCaptionConfig(String captionConfig) {
		this.itemCaptionConfig = captionConfig;
		FavoriteTool.getInstance(this.getEnv()).setFavorite("DictItemCaptionGroup", this.itemKey,
				this.itemCaptionConfig);
	}

	public String getItemKey() {
		return this.itemKey;
	}

	public String getWhereclause() {
		return null;
	}

	public BillMetaLinkedTable getMetaTable() {
		return this.metaTable;
	}

	public int getStampID() {
		return this.stampID;
	}

	public int moveNext(int id) {
		return -1;
	}

	public int moveNext(Item item) {
		getCurFilter();
		getCurMask();
		return -1;
	}

	public int moveNext(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		return -1;
	}

	public int moveFirstChild(int id) {
		return -1;
	}

	public int moveFirstChild(Item item) {
		return -1;
	}

	public int moveFirstChild(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		return -1;
	}

	public Object getFieldValue(int id, String fieldKey) {
		return getFieldValue(id, fieldKey, getCurFilter());
	}

	/**
	 * An id of 0 yields null. LEVEL, PARENTID and NODETYPE are computed from the tree. Any other
	 * key is read from the owner of the item's layer: the layer dictionary, using the item's ID
	 * within that layer, or, for a custom layer, the stored row set.
	 */
	public Object getFieldValue(int id, String fieldKey, IFilterData filterData) {
		if (id == 0) {
			return null;
		}
		MultiDictItem multiItem;
		// StringUtil.instr tests the upper-cased key against the comma-delimited list of the three
		// computed keys.
		if (!StringUtil.instr(",LEVEL,PARENTID,NODETYPE,", fieldKey.toUpperCase(), ",")) {
			multiItem = getMultiItem(id);
			if (multiItem == null)
				return null;
			int layerIndex = multiItem.getLayerIndex();
			if (isDataLayer(layerIndex)) {
				Dictionary layerDictionary = getLayerDictionary(layerIndex);
				return layerDictionary.getFieldValue(multiItem.ID, fieldKey, filterData);
			}

			try {
				BKRowSet layerRowSet;
				layerRowSet = (BKRowSet) layerRowSets.get(layerIndex);
				return layerRowSet.bkGetObject(fieldKey);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return null;
		} else if (fieldKey.equalsIgnoreCase("LEVEL")) {
			return getLevel(id);
		} else if (fieldKey.equalsIgnoreCase("PARENTID")) {
			return getParentID(id);
		} else if (fieldKey.equalsIgnoreCase("NODETYPE"))
			return getNodeType(id);
		else {
			return null;
		}
	}

	/**
	 * Reads multi-valued columns of a detail table, where fieldKey is "alias" or "alias.column".
	 * The entry whose ISDEFAULT value is "1" is chosen, or the first entry when none is, and
	 * either its ID or its column value is returned. Example: ID values [11, 12] with ISDEFAULT
	 * ["0", "1"] give 12, and "alias.NAME" gives the NAME value at index 1.
	 */
	public Object getFieldDefValue(int id, String fieldKey) {
		Item item;
		String primaryColumnName;
		item = getItemByID(id);
		if (item != null)
		{
			Integer typePoint = fieldKey.indexOf(".");
			String primaryTableAliasName;
			primaryColumnName = "";
			if (typePoint >= 0) {
				primaryColumnName = fieldKey.substring(typePoint + 1);
				primaryTableAliasName = fieldKey.substring(0, typePoint);
			} else {
				primaryTableAliasName = fieldKey;
			}
			// The table name is used as the column prefix only for an alias whose index is above 0
			// and which is not a single-table entry.
			int tableIndex = this.metaTable.PropItems.GetTableIndexByAlias(primaryTableAliasName);
			String databaseTableName;
			databaseTableName = null;
			if (tableIndex > 0) {
				if (!this.metaTable.IsSingleTable(tableIndex)) {
					databaseTableName = this.metaTable.PropItems.Item(tableIndex).TableName;
				}
			}
			Object value = item.getValue(databaseTableName + ".ISDEFAULT");
			// When the value equals the Singleton instance, the item is fetched again by its
			// itemId before the arrays are read.
			if (value.equals(Singleton.getInstance()))
			{
				DebugUtil.debug("Dictionary FieldColumn Auto Append: " + this.itemKey + "|" + databaseTableName + ".ISDEFAULT");
				String columnKey = databaseTableName + ".ISDEFAULT";
				item = this.getItemByID(item.itemId);
			}
			if (item != null)
			{
				Object[] values = new Object[2];
				values[0] = item.getValue(databaseTableName + ".<ID>");
				values[1] = item.getValue(databaseTableName + ".ISDEFAULT");
				if (values[1] == null || values[1] instanceof Singleton)
				{
					return null;
				}
				Object[] idValues = (Object[])values[0];
				Object[] isDefaultValues = (Object[])values[1];
				int defaultIndex = -1;
				Object defaultValue = null;
				for (int k = 0; k < isDefaultValues.length; k++)
				{
					if (isDefaultValues[k].toString().equalsIgnoreCase("1"))
					{
						defaultValue = idValues[k];
						defaultIndex = k;
						break;
					}
				}
				if (defaultIndex == -1 && idValues.length > 0)
				{
					defaultValue = idValues[0];
					defaultIndex = 0;
				}
				if (primaryColumnName.length() > 0)
				{
					Object valueObject = item.getValue(databaseTableName + "." + primaryColumnName);
					if (value == Singleton.getInstance())
					{
						String columnKey = databaseTableName + "." + primaryColumnName;
						valueObject = item.getValue(databaseTableName + "." + primaryColumnName);
					}
					Object[] columnValues = (Object[])valueObject;
					defaultValue = columnValues[defaultIndex];
				}
				return defaultValue;
			}
		}
		return null;
	}

	/**
	 * The level is the number of parts in the node's path, so a child of the root is level 1 and
	 * "3@0;5@1" is level 2.
	 */
	public int getLevel(int id) {
		String path;
		path = getPathByNewID(id);
		String pathParts[] = StringUtil.split(path, ";");
		return pathParts.length;
	}

	public NodeType getNodeType(int id) {
		boolean hasChildren;
		hasChildren = hasChild(id);
		if (hasChildren)
			return NodeType.BRANCH;
		return NodeType.LEAF;
	}
	/**
	 * Looks up the new ID with the current filter, stores the result as this thread's current
	 * item, and returns its itemId. When nothing matches it returns 0, and the previous current
	 * item is cleared as well.
	 */
	public int setID(int id) {
		IFilterData filterData = getCurFilter();
		getCurMask();
		this.setCurrentItem(findItem(id, filterData));
		if (this.getCurrentItem() == null) {
			return 0;
		}
		return this.getCurrentItem().itemId;
	}

	public int getID() {
		if (this.getCurrentItem() == null) {
			return 0;
		}
		return this.getCurrentItem().itemId;
	}

	public boolean existsItem(int id) {
		return itemsByNewID.containsKey(Integer.valueOf(id));
	}

	public boolean existsItem(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		return itemsByNewID.containsKey(Integer.valueOf(id));
	}

	public Item getItemByID(int id) {
		return findItem(id, null);
	}

	/**
	 * Turns a new ID into the item of a layer dictionary. BillUIHelp.getItemInfos splits the
	 * item's path: element 0 gives the ID within the layer, and element 1, when present, gives the
	 * layer index, which otherwise defaults to the last layer. Returns null for an unknown new ID
	 * or an empty split.
	 */
	private Item findItem(int newID, IFilterData filterData) {
		MultiDictItem multiItem;
		multiItem = (MultiDictItem) itemsByNewID.get(Integer.valueOf(newID));
		if (multiItem == null) {
			return null;
		}
		String path = multiItem.getPath();
		String bookMark[] = BillUIHelp.getItemInfos(path);
		if (bookMark.length == 0) {
			return null;
		}
		int id = VariantConvertor.toInt(bookMark[0]);
		int layerIndex = getLastLayerIndex();
		if (bookMark.length > 1) {
			layerIndex = VariantConvertor.toInt(bookMark[1]);
		}
		Dictionary dict;
		dict = (Dictionary) layerDictionaries.get(layerIndex);
		Item item;
		item = dict.getItemWithFilter(id, filterData);
		return item;
	}

	public boolean getIfRefreshDicCombo() {
		return this.ifRefreshDicCombo;
	}

	/**
	 * Before the cache checks, clears this thread's current item and asks the manager to release
	 * the dictionaries linked to this one.
	 */
	public boolean refresh(int id, boolean refreshDicCombo) {
		releaseData(id);
		if (this.dictionaryMgr != null) {
			this.dictionaryMgr.releaseLinkedDict(this);
		}
		this.setCurrentItem(null);
		boolean result;
		ICache itemCache = null;
		if (this.isCacheAll()) {
			this.refreshCurrentItem();
			this.ifRefreshDicCombo = refreshDicCombo;
			result = itemCache.containsItem(id);
		} else {
			Item item = getItemByID(id);
			if ((id == 0) || (itemCache.containsItem(id))) {
				itemCache.deleteSubs(item);
				int itemId = item != null ? item.itemId : 0;
				if (itemId > 0)
					result = setID(itemId) == itemId;
				else
					result = true;
			} else if (item != null)
				result = item.itemId == id;
			else
				result = true;
		}
		return result;
	}

	public boolean refresh(int id) {
		boolean result;
		result = refresh(id, this.ifRefreshDicCombo);
		return result;
	}

	public void releaseData() {
		this.setCurrentItem(null);
		if (this.isCacheAll()) {
			this.refreshCurrentItem();
		}
	}

	public int locate(String fieldKey, String value) {
		return locate(fieldKey, value, getCurFilter(), getCurMask());
	}

	public int locateBy(String fieldKey, String value, String filter,
			EnumItemMatchMask matchMask) {
		if (StringUtil.isBlankOrNull(filter)) {
			return locate(fieldKey, value, null, matchMask);
		}
		return locate(fieldKey, value, newFilter(filter), matchMask);
	}

	public int locate(String fieldKey, String value, IFilterData filterData,
			EnumItemMatchMask matchMask) {
		return -1;
	}

	public ICache getCache() {
		return null;
	}

	/**
	 * A value given to setCacheAll takes precedence; null falls back to the table's DicCacheAll
	 * flag.
	 */
	public boolean isCacheAll() {
		if (cacheAllOverride != null) {
			return cacheAllOverride.booleanValue();
		}
		return metaTable.DicCacheAll;
	}

	public void setCacheAll(Boolean cacheAll) {
		cacheAllOverride = cacheAll;
	}

	private void refreshCurrentItem() {
		if (this.getCurrentItem() != null)
			this.setCurrentItem(this.getItemByID(this.getCurrentItem().itemId));
	}

	public boolean isChainDataItem() {
		return metaTable.DicChainDataItem;
	}

	/**
	 * Looks up a property field once per key. The first caller computes it under the
	 * propFieldCache lock, checking again inside the lock so that two threads do not both compute
	 * it, and later callers read the stored value. Each call wraps the field in a new
	 * DicFieldItem, and a key with no field returns null.
	 */
	public IDicField getPropField(String propKey) {
		BillMetaField metaField = null;
		if (!propFieldCache.exists(propKey)) {
			synchronized (propFieldCache) {
				if (!propFieldCache.exists(propKey)) {
					metaField = metaTable.GetFldByDicProp(propKey, getWhereclause());
					propFieldCache.put(propKey, metaField);
				}
			}
		}
		if (metaField == null) {
			metaField = (BillMetaField) propFieldCache.get(propKey);
		}
		if (metaField != null) {
			return new DicFieldItem(metaField);
		}
		return null;
	}

	public IDicField getPropFieldNoCheckExclusion(String propKey) {
		return getPropField(propKey);
	}

	public String getCaption() {
		return metaTable.Caption;
	}

	/**
	 * The caption expression is evaluated with this dictionary made current in
	 * BKDictionarys.INSTANCE and the item made this thread's current item. The previous current
	 * dictionary is restored in finally, while the current item stays set. A missing evaluator, a
	 * blank expression or a non-string result falls back to Code and Name joined by a space. Any
	 * Throwable is rethrown wrapped in RuntimeException. An unknown item, or one whose itemId is
	 * not above 0, returns the dictionary caption.
	 */
	public String getItemCaption(int id, IExpEvaluate evaluate) {
		Item item;
		if (((item = getItemByID(id)) != null) && (item.itemId > 0)) {
			IDictionary previousDic;
			previousDic = BKDictionarys.INSTANCE.getCurDic();
			try {
				BKDictionarys.INSTANCE.setCurDic(this);
				if ((evaluate != null) && (!StringUtil.isBlankOrNull(itemCaptionConfig))) {
					setCurrentItem(item);
					Object caption = evaluate.evaluate(itemCaptionConfig, "getItemCaption");
					if ((caption instanceof String)) {
						return (String) caption;
					}
					return getFieldValue(id, "Code") + " " + getFieldValue(id, "Name");
				}
				return getFieldValue(id, "Code") + " " + getFieldValue(id, "Name");
			} catch (Throwable e) {
				throw new RuntimeException(e);
			} finally {
				BKDictionarys.INSTANCE.setCurDic(previousDic);
			}
		}
		return getCaption();
	}

	/**
	 * With neither filter nor mask this is the plain caption. Otherwise the item must first pass
	 * findItem with the filter, and an item that fails yields an empty string instead of the
	 * dictionary caption.
	 */
	public String getItemCaption(int id, IFilterData filterData, EnumItemMatchMask matchMask,
			IExpEvaluate evaluate) {
		if ((filterData == null) && (matchMask == null)) {
			return getItemCaption(id, evaluate);
		}
		Item item;
		if (((item = findItem(id, filterData)) != null) && (item.itemId > 0)) {
			return getItemCaption(id, evaluate);
		}
		return "";
	}

	/**
	 * Reads the child new IDs that buildChildTree stored for the node's path; filterData and
	 * matchMask play no part.
	 */
	public Integer[] getChildren(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		return (Integer[]) childrenByPath.get(getPathByNewID(id));
	}
	
	/**
	 * Produces the child items of the node at a path, choosing the rule by the show style of the
	 * parent's layer. Style 0 reads the next layer's dictionary children or refIndex entries.
	 * Style 1 looks up refIndex by the parent's ID and its nearest ancestor on another layer, and
	 * styles 2 and 3 look up "ID@layer@-1@layer". Returns an empty array for an unknown path or a
	 * layer past the last.
	 */
	private MultiDictItem[] getChildItems(String path, IFilterData filterData,
			EnumItemMatchMask matchMask) {
		MultiDictItem parentItem;
		parentItem = (MultiDictItem) itemsByPath.get(path);
		if (parentItem == null) {
			return new MultiDictItem[0];
		}
		int layerIndex = parentItem.getLayerIndex();
		if (layerIndex >= dicLayers.Count()) {
			return new MultiDictItem[0];
		}
		BillMetaDictionaryLayer layerMeta;
		layerMeta = getLayer(layerIndex);
		int dicShowStyle = layerMeta.getDicShowStyle();
		switch (dicShowStyle) {
		case 0: {
			// For the root, ID -1, the child layer is taken as 0 rather than the layer after
			// firstFilterLayer.
			if (parentItem.ID == -1) {
				layerIndex = -1;
			}
			int childLayer = layerIndex + 1;
			BillMetaDictionaryLayer childLayerMeta;
			childLayerMeta = getLayer(childLayer);
			if (childLayerMeta == null) {
				return new MultiDictItem[0];
			}
			BillMetaDictionaryLayer nextLayerMeta;
			nextLayerMeta = getLayer(childLayer + 1);
			// A dictionary child layer supplies the layer dictionary's children of the parent ID.
			// When a further layer exists and the child layer lies after the first filter layer,
			// that layer's items for the same parent are combined with them through
			// StringUtil.arrayCopy.
			if (childLayerMeta.PrimaryType == 0) {
				MultiDictItem[] childItems = getDictChildItems(parentItem, childLayer, null, null);
				MultiDictItem[] nextItems = null;
				if ((nextLayerMeta != null) && (!isBeforeFilterLayer(childLayer))) {
					if (nextLayerMeta.PrimaryType == 0)
						nextItems = getDictChildItems(parentItem, childLayer + 1, null, null);
					else if (nextLayerMeta.PrimaryType == 1) {
						nextItems = getRefKeyChildItems(parentItem);
					}
				}
				return StringUtil.arrayCopy(childItems, nextItems);
			}

			if (childLayerMeta.PrimaryType == 1) {
				MultiDictItem[] childItems = getRefKeyChildItems(parentItem);
				MultiDictItem[] nextItems = null;
				if ((nextLayerMeta != null) && (!isBeforeFilterLayer(childLayer))) {
					if (nextLayerMeta.PrimaryType == 0)
						nextItems = getDictChildItems(parentItem, childLayer + 1, null, null);
					else if (nextLayerMeta.PrimaryType == 1) {
						nextItems = getRefKeyChildItems(parentItem);
					}
				}
				return StringUtil.arrayCopy(childItems, nextItems);
			}
			return null;
		}
		case 1: {
			int id = parentItem.ID;
			int parentLayerIndex = getParentLayerIndex(layerIndex);
			String itemPath = parentItem.getPath();
			MultiDictItem ancestorItem;
			ancestorItem = null;
			// Finds the nearest ancestor on a different layer by dropping the last part, then any
			// trailing parts on the same layer as it. Example: "3@0;7@1;8@1" has last layer 1, so
			// "8@1" and "7@1" are removed and the ancestor is "3@0". When no ancestor is left, its
			// ID counts as -1.
			if (itemPath != null) {
				ArrayList pathParts = BillHelper.GetStringArrayListFromStr(VariantConvertor.toString(itemPath));
				int size = pathParts.size();
				String[] lastInfos = BillUIHelp.getItemInfos((String) pathParts.get(size - 1));
				String lastLayer = lastInfos[1];
				pathParts.remove(size - 1);
				for (int k = size - 2; k >= 0; k--) {
					String[] partInfos = BillUIHelp.getItemInfos((String) pathParts.get(k));
					if (!lastLayer.equalsIgnoreCase(partInfos[1])) {
						break;
					}
					pathParts.remove(pathParts.size() - 1);
				}
				if (pathParts.size() > 0) {
					String ancestorPath = BillHelper.GetStringArrayStr(pathParts);
					ancestorItem = (MultiDictItem) itemsByPath.get(ancestorPath);
				}
			}
			int ancestorId = ancestorItem == null ? -1 : ancestorItem.ID;
			// Children are read from two keys: the reference key built with the ancestor, and the
			// self key, which uses the node itself as its reference and is skipped when the two
			// keys are equal. Entries are "layer,ID" pairs, and an entry on the last layer also
			// gets its ID as real ID, while others get 0.
			String refKey = id + "@" + layerIndex + "@" + ancestorId + "@" + parentLayerIndex;
			String selfKey = id + "@" + layerIndex + "@" + id + "@" + layerIndex;
			String[] refEntries = null;

			int refCount = 0;
			if (refIndex.exists(refKey)) {
				String refValue = (String) refIndex.get(refKey);
				refEntries = StringUtil.split(refValue, ";,");
				refCount = refEntries.length / 2;
			}
			String[] selfEntries = null;
			int selfCount = 0;
			if ((!refKey.equalsIgnoreCase(selfKey)) && (refIndex.exists(selfKey))) {
				String selfValue = (String) refIndex.get(selfKey);
				selfEntries = StringUtil.split(selfValue, ";,");
				selfCount = selfEntries.length / 2;
			}
			MultiDictItem[] childItems = new MultiDictItem[refCount + selfCount];
			int index;
			int pid;
			if (refCount > 0) {
				for (index = 0; index < refCount; index++) {
					pid = VariantConvertor.toInt(refEntries[(index * 2)]);
					if (isLastLayer(pid)) {
						pid = VariantConvertor.toInt(refEntries[(index * 2 + 1)]);
					} else {
						pid = 0;
					}
					childItems[index] = newMultiItem(VariantConvertor.toInt(refEntries[(index * 2)]),
							VariantConvertor.toInt(refEntries[(index * 2 + 1)]), pid, parentItem.getLevel() + 1);
				}
			}
			if ((selfCount > 0) && (!refKey.equalsIgnoreCase(selfKey))) {
				for (index = 0; index < selfCount; index++) {
					pid = VariantConvertor.toInt(selfEntries[(index * 2)]);
					if (isLastLayer(pid)) {
						pid = VariantConvertor.toInt(selfEntries[(index * 2 + 1)]);
					} else {
						pid = 0;
					}
					childItems[(refCount + index)] = newMultiItem(VariantConvertor.toInt(selfEntries[(index * 2)]),
							VariantConvertor.toInt(selfEntries[(index * 2 + 1)]), pid, parentItem.getLevel() + 1);
				}
			}
			return childItems;
		}
		case 2:
			return getChildItemsStyle2(parentItem, layerIndex);
		case 3:
			return getChildItemsStyle3(parentItem, layerIndex);
		default:
			return null;
		}
	}

	/**
	 * Reads the "layer,ID" pairs stored under "ID@layer@-1@layer" for the parent; a missing key
	 * gives an empty array. Example: the value "2,8;2,9" under "5@1@-1@1" gives two children on
	 * layer 2, with real IDs 8 and 9 when layer 2 is the last layer.
	 */
	private MultiDictItem[] getChildItemsStyle2(MultiDictItem parentItem, int layerIndex) {
		int referLayerIndex = 0;
		int i = 0;
		String layerPageStr = "";
		String keyOfRefIndex = "";
		String[] linkedIds = null;
		int linkedIdCount = 0;
		int linkedId = parentItem.ID;
		keyOfRefIndex = linkedId + "@" + layerIndex + "@" + (-1) + "@" + layerIndex;
		if (refIndex.exists(keyOfRefIndex)) {
			layerPageStr = (String) refIndex.get(keyOfRefIndex);
			linkedIds = StringUtil.split(layerPageStr, ";,");
			linkedIdCount = linkedIds.length / 2;
		}
		MultiDictItem[] items = new MultiDictItem[linkedIdCount];
		for (int itemIndex = 0; itemIndex < linkedIdCount; itemIndex++) {
			referLayerIndex = VariantConvertor.toInt(linkedIds[itemIndex * 2]);
			if (this.isLastLayer(referLayerIndex)) {
				i = VariantConvertor.toInt(linkedIds[itemIndex * 2 + 1]);
			} else {
				i = 0;
			}
			items[itemIndex] = newMultiItem(VariantConvertor.toInt(linkedIds[itemIndex * 2]),
					VariantConvertor.toInt(linkedIds[itemIndex * 2 + 1]), i, parentItem.getLevel() + 1);
		}
		return items;
	}

	/**
	 * Performs the same lookup as getChildItemsStyle2 and is used for show style 3.
	 */
	private MultiDictItem[] getChildItemsStyle3(MultiDictItem parentItem, int layerIndex) {
		int referLayerIndex = 0;
		int i = 0;
		String layerPageStr = "";
		String keyOfRefIndex = "";
		String[] linkedIds = null;
		int linkedIdCount = 0;
		int linkedId = parentItem.ID;
		keyOfRefIndex = linkedId + "@" + layerIndex + "@" + (-1) + "@" + layerIndex;
		if (refIndex.exists(keyOfRefIndex)) {
			layerPageStr = (String) refIndex.get(keyOfRefIndex);
			linkedIds = StringUtil.split(layerPageStr, ";,");
			linkedIdCount = linkedIds.length / 2;
		}
		MultiDictItem[] items = new MultiDictItem[linkedIdCount];
		for (int itemIndex = 0; itemIndex < linkedIdCount; itemIndex++) {
			referLayerIndex = VariantConvertor.toInt(linkedIds[itemIndex * 2]);
			if (this.isLastLayer(referLayerIndex)) {
				i = VariantConvertor.toInt(linkedIds[itemIndex * 2 + 1]);
			} else {
				i = 0;
			}
			items[itemIndex] = newMultiItem(VariantConvertor.toInt(linkedIds[itemIndex * 2]),
					VariantConvertor.toInt(linkedIds[itemIndex * 2 + 1]), i, parentItem.getLevel() + 1);
		}
		return items;
	}

	public Integer[] getRootToCur(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		return rootToID(Integer.valueOf(id), filterData, matchMask);
	}

	public int getParentID(int id) {
		return getParentID(id, null, null);
	}

	public int getParentID(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		MultiDictItem multiItem;
		multiItem = getMultiItem(id);
		ArrayList pathParts = BillHelper.GetStringArrayListFromStr(multiItem.getPath());
		// Drops the last path part, and paths of one part or fewer report -1. Example:
		// "3@0;5@1;9@2" maps to the new ID of "3@0;5@1".
		if (pathParts.size() > 1) {
			pathParts.remove(pathParts.size() - 1);
			return this.getNewIDByPath(BillHelper.GetStringArrayStr(pathParts));
		}
		return -1;
	}

	public Integer[] getParentIDPath(int id) {
		return null;
	}

	/**
	 * Returns 0 when the item is not found or fails the filter; getTLeft(int) and getTRight apply
	 * the same rule without a filter.
	 */
	public int getTLeft(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		Item item;
		item = findItem(id, filterData);
		if (item == null) {
			return 0;
		}
		return item.tLeft;
	}

	public int getTLeft(int id) {
		Item item;
		if ((item = getItemByID(id)) == null) {
			return 0;
		}
		return item.tLeft;
	}

	public int getTRight(int id) {
		Item item;
		if ((item = getItemByID(id)) == null) {
			return 0;
		}
		return item.tRight;
	}

	/**
	 * An item that cannot be found reports edrsDELETED.
	 */
	public EDictRecStatus getStatus(int id) {
		Item item;
		if ((item = getItemByID(id)) != null) {
			return item.status;
		}
		return EDictRecStatus.edrsDELETED;
	}

	/**
	 * Returns false for an unknown new ID, and custom-layer items pass. Dictionary-layer items are
	 * checked by that layer's cache with eimmAll, whatever matchMask is passed.
	 */
	public boolean checkID(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		MultiDictItem multiItem;
		if ((multiItem = (MultiDictItem) itemsByNewID.get(Integer.valueOf(id))) == null) {
			return false;
		}
		EnumItemMatchMask eimmAll = EnumItemMatchMask.eimmAll;
		if (isDataLayer(multiItem.getLayerIndex())) {
			ICache layerCache = this.getLayerDictionary(multiItem.getLayerIndex()).getCache();
			return layerCache.checkItem(findItem(id, filterData), filterData, eimmAll, treePolicy);
		}
		return true;
	}

	/**
	 * Identity used by equals and hashCode: itemKey followed by the text ";null", so only itemKey
	 * varies between instances.
	 */
	private String identityKey() {
		return itemKey + ";" + null;
	}

	public String getShowText(Object value, IExpEvaluate evaluate, boolean isBigNode) {
		return getShowText(value, null, null, evaluate, isBigNode);
	}

	public String getShowText(Object value, IFilterData filterData, IExpEvaluate evaluate,
			boolean isBigNode) {
		return getShowText(value, filterData, EnumItemMatchMask.eimmAll, evaluate, isBigNode);
	}

	/**
	 * An Integer gives one node's text. An Integer[] gives the texts joined by ';' with the
	 * leading separator cut: [a, b] builds ";A;B" and returns "A;B". Any other value gives an
	 * empty string.
	 */
	public String getShowText(Object value, IFilterData filterData, EnumItemMatchMask matchMask,
			IExpEvaluate evaluate, boolean isBigNode) {
		String str = "";
		if ((value instanceof Integer)) {
			str = getNodeShowText(value, evaluate, isBigNode);
		} else if ((value instanceof Integer[])) {
			Integer[] ids;
			ids = VariantConvertor.toIntArray(value);
			for (Integer itemId : ids) {
				str = str + ";" + getNodeShowText(Integer.valueOf(itemId), evaluate, isBigNode);
			}
			if ((str != null) && (str.length() > 0)) {
				str = StringUtil.mid(str, 1);
			}
		}
		return str;
	}

	/**
	 * Text comes from the last part of the node's path. A dictionary layer asks its layer
	 * dictionary, passing the layer ID as a string. A custom layer filters its row set to that ID,
	 * reads Name, then resets the filter to an empty string before returning. An unknown node
	 * gives null.
	 */
	private String getNodeShowText(Object value, IExpEvaluate evaluate, boolean isBigNode) {
		String path;
		path = getPathByNewID(VariantConvertor.toInt(value));
		if ((path == null) || (path.length() == 0)) {
			return null;
		}
		ArrayList pathParts;
		pathParts = BillHelper.GetStringArrayListFromStr(path);
		int lastIndex = ((ArrayList<?>) pathParts).size() - 1;
		String[] itemInfos;
		String lastPart;
		lastPart = (String) ((ArrayList<?>) pathParts).get(lastIndex);
		itemInfos = BillUIHelp.getItemInfos(lastPart);
		int layerIndex = VariantConvertor.toInt(itemInfos[1]);
		if (isDataLayer(layerIndex)) {
			Dictionary layerDictionary;
			layerDictionary = this.getLayerDictionary(layerIndex);
			if (layerDictionary == null)
				return "";
			return layerDictionary.getShowText(itemInfos[0], evaluate, isBigNode);
		} else {
			BKRowSet layerRowSet;
			layerRowSet = (BKRowSet) layerRowSets.get(layerIndex);
			try {
				layerRowSet.setFilter("ID=" + itemInfos[0]);
				String name = layerRowSet.bkGetString("Name");
				layerRowSet.setFilter("");
				return name;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public boolean equals(Object other) {
		if (((other instanceof DictionaryMulti))
				&& (identityKey().equalsIgnoreCase(((DictionaryMulti) other).identityKey()))) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return identityKey().hashCode();
	}

	public String toString() {
		Env currentEnv;
		currentEnv = getEnv();
		if (currentEnv != null) {
			return "[DSN:" + currentEnv.getDSNWithNoPrefix() + ";ItemKey:" + this.itemKey + ";WhereClause:"
					+ null + "]";
		}
		return "[DSN:" + ";ItemKey:" + this.itemKey + ";WhereClause:" + null + "]";
	}

	public int getChildSize(int id) {
		return this.treePolicy.getLevelValue(id);
	}

	public boolean hasChild(int id) {
		return hasChild(id, getCurFilter(), getCurMask());
	}

	public boolean hasChild(int id, IFilterData filterData, EnumItemMatchMask matchMask) {
		Integer[] children;
		children = getChildren(id, filterData, matchMask);
		if (children.length > 0) {
			return true;
		}
		return false;
	}

	public boolean hasNext(int id) {
		if (moveNext(id) != -1) {
			return true;
		}
		return false;
	}

	private static Icon iconEmpty = null;
	private static Icon iconNode = null;
	private static Icon iconInit = null;
	private static Icon iconForUse = null;
	private static Icon iconInUse = null;
	private static Icon iconDeleted = null;

	/**
	 * Icons are loaded into static fields on the first call, detected by iconEmpty being null. A
	 * custom-layer node shows the for-use icon only when it is a leaf on the last layer, and the
	 * node icon otherwise. A dictionary node with an ID not above 0 shows the empty icon, and a
	 * branch or a node off the last layer shows the node icon. A leaf on the last layer shows the
	 * icon of its status. parentNodeType is LEAF, so comparing against it tests for a leaf.
	 */
	public Icon getIcon(int id) {
		MultiDictItem multiItem = getMultiItem(id);
		if (multiItem == null)
			return null;
		if (iconEmpty == null) {
			iconEmpty = ImageLoader.getEmptyIcon();
			iconNode = ImageLoader.getNodeIcon();
			iconInit = ImageLoader.getInitIcon();
			iconForUse = ImageLoader.getForUseIcon();
			iconInUse = ImageLoader.getInUseIcon();
			iconDeleted = ImageLoader.DELETED();
		}
		Icon icon = null;
		if (isDataLayer(multiItem.getLayerIndex()) == false) {
			if ((getNodeType(id) != parentNodeType) || (!isLastLayer(multiItem.getLayerIndex()))) {
				return iconNode;
			}
			return iconForUse;
		} else if (multiItem.ID <= 0) {
			icon = iconEmpty;
		} else if ((getNodeType(id) != parentNodeType) || (!isLastLayer(multiItem.getLayerIndex()))) {
			icon = iconNode;
		} else {
			EDictRecStatus status = getStatus(id);
			if (status == EDictRecStatus.edrsINIT) {
				icon = iconInit;
			} else if (status == EDictRecStatus.edrsFORUSE) {
				icon = iconForUse;
			} else if (status == EDictRecStatus.edrsINUSE) {
				icon = iconInUse;
			} else if (status == EDictRecStatus.edrsDELETED) {
				icon = iconDeleted;
			}
		}
		return icon;
	}

	public Object getCtlValue(int id, String fieldKey) {
		return getCtlValue(id, fieldKey, "NAME");
	}

	public Object getCtlValue(int id, String fieldKey, String captionKey) {
		return null;
	}

	public Object getCtlDefValue(int id, String fieldKey, boolean returnIndex) {
		return null;
	}

	public String getAllCacheID() {
		return "";
	}

	public ArrayList blurQuery(String fieldKey, String text, boolean bForward) {
		return blurQuery(fieldKey, text, getWhereclause(), getCurFilter(), EnumItemMatchMask.eimmNormalSelect,
				bForward, 0, 500);
	}

	public ArrayList blurQuery(String fieldKey, String text, String whereClause, String filter,
			EnumItemMatchMask matchMask, boolean bForward) {
		return blurQuery(fieldKey, text, whereClause, newFilter(filter), matchMask,
				bForward, 0, 500);
	}

	public ArrayList blurQuery(String fieldKey, String text, String whereClause, String filter,
			EnumItemMatchMask matchMask, boolean bForward, int start, int count) {
		return blurQuery(fieldKey, text, whereClause, newFilter(filter), matchMask,
				bForward, start, count);
	}

	public ArrayList blurQuery(String fieldKey, String text, String whereClause,
			IFilterData filterData, EnumItemMatchMask matchMask, boolean bForward, int start,
			int count) {
		return null;
	}

	/**
	 * Collects the IDs that the last layer's dictionary cache reports as missing and packs the
	 * positive ones into comma lists. A list is closed once it grows past 2000 characters. Each
	 * list is built with a leading comma, which substring(1) drops.
	 */
	public void batchLoading(ArrayList idList) {
		Integer[] ids = (Integer[]) idList.toArray(new Integer[0]);
		Integer[] notExistIDs = ((Dictionary) layerDictionaries.get(getLastLayerIndex())).getCacheImpl()
				.getNotExistIDs(ids);
		int rowcount = notExistIDs.length;
		if (rowcount > 0) {
			String where = "";
			List array = new ArrayList();
			for (int i = 0; i < rowcount; i++) {
				Integer id = notExistIDs[i];
				if ((id.intValue() > 0) && (
						(where = where + "," + id).length() > 2000))
				{
					array.add(where.substring(1));
					where = "";
				}
			}
			if (!where.isEmpty()) {
				array.add(where.substring(1));
			}
			for (int i = 0; i < array.size(); i++) {
			}
		}
	}

	/**
	 * Returns the counter and then increments it, so the first call gets 0.
	 */
	public int allocOneClue() {
		return clueCounter++;
	}

	public String getPrimaryTableKey() {
		return this.metaTable.getTableName(1);
	}

	public boolean haveTLeftTRight() {
		return this.treePolicy.isSingleLevel();
	}

	private ChainDictionaryBase treePolicy = null;

	private Dictionary getLayerDictionary(int layerIndex) {
		return (Dictionary) layerDictionaries.get(layerIndex);
	}

	private Item getCurrentItem() {
		return (Item) threadItem.get();
	}

	public void loadChildren(Item item) {
	}

	/**
	 * Returns one {tLeft, tRight} pair per ID. With single set, value is one ID; otherwise it is
	 * an Object[] read as Integer[], or a single Integer. Other types and null give null, and
	 * unknown IDs give {0, 0}.
	 */
	public Vector getLeftRightValue(boolean single, Object value) {
		if (value == null) {
			return null;
		}
		Vector v = new Vector();
		if (!single) {
			Integer[] ids = null;
			if ((value instanceof Object[])) {
				ids = (Integer[]) value;
			} else if ((value instanceof Integer)) {
				ids = new Integer[1];
				ids[0] = (Integer) value;
			} else {
				return null;
			}
			for (Integer itemId : ids) {
				int tLeft = getTLeft(itemId.intValue());
				int tRight = getTRight(itemId.intValue());
				v.add(new Integer[] { Integer.valueOf(tLeft), Integer.valueOf(tRight) });
			}
		} else {
			int id = VariantConvertor.toInt(value);
			int tLeft = getTLeft(id);
			int tRight = getTRight(id);
			v.add(new Integer[] { Integer.valueOf(tLeft), Integer.valueOf(tRight) });
		}
		return v;
	}

	@Override
	public IFilterData setFilter(String filter, boolean apply) {
		IFilterData filterData = newFilter(filter, true);
		if (apply) {
			setCurFilter(filterData);
		}
		return filterData;
	}

	@Override
	public void setCurFilter(IFilterData filterData) {
		this.curFilter = filterData;
		setCurrentItem(null);
	}

	@Override
	public IFilterData getCurFilter() {
		return this.curFilter;
	}

	@Override
	public EnumItemMatchMask getCurMask() {
		return (EnumItemMatchMask) threadMask.get();
	}

	/**
	 * Null removes this thread's entry instead of storing null; a real item is stored and its
	 * itemId returned.
	 */
	private Object setCurrentItem(Item item) {
		if (item == null) {
			threadItem.remove();
			return null;
		}
		threadItem.set(item);
		return item.itemId;
	}

	@Override
	public String getDSN() {
		return getEnv().getDSNWithNoPrefix();
	}

	public int blurQueryCount(String fieldKey, String text, String whereClause, String filter,
			EnumItemMatchMask matchMask, boolean bForward) {
		return 0;
	}

	protected Env env;
	private String itemKey;
	private BillMetaLinkedTable metaTable;
	private int stampID = -1;
	private String itemCaptionConfig;
	private boolean ifRefreshDicCombo = false;
	private DictFieldCache cache = null;

	private static NodeType parentNodeType = NodeType.LEAF;

	/**
	 * Builds the new-ID chain from the root. Index 0 is -1, followed by each indexed prefix of the
	 * item's path from the shortest to the full path, and the level of each item on the way is
	 * reset to its position. Example: the path "3@0;5@1" gives [-1, new ID of "3@0", new ID of
	 * "3@0;5@1"]. An unknown ID gives an empty array.
	 */
	public Integer[] rootToID(Integer id, IFilterData filterData, EnumItemMatchMask matchMask) {
		MultiDictItem multiItem;
		multiItem = getMultiItem(id);
		if (multiItem == null) {
			return new Integer[0];
		}
		String path = multiItem.getPath();
		ArrayList pathItems = new ArrayList();
		while (path.length() > 0) {
			if (itemsByPath.containsKey(path)) {
				pathItems.add(itemsByPath.get(path));
			}
			ArrayList pathParts = BillHelper.GetStringArrayListFromStr(path);
			pathParts.remove(pathParts.size() - 1);
			path = BillHelper.GetStringArrayStr(pathParts);
		}
		Integer node[]  = new Integer[pathItems.size() + 1];
		int i = pathItems.size();
		for (int j = 1; j <= i; j++) {
			MultiDictItem pathItem = (MultiDictItem) pathItems.get(j - 1);
			pathItem.setLevel(i - j + 1);
			node[i - j + 1] = Integer.valueOf(getNewIDByPath(pathItem.getPath()));
		}
		node[0] = Integer.valueOf(-1);
		return node;
	}

	@Override
	public boolean isNeedClearDicTree() {
		return needClearDicTree;
	}

	@Override
	public void setNeedClearDicTree(boolean isNeedClearDicTree) {
		this.needClearDicTree = isNeedClearDicTree;
	}

	@Override
	public boolean isMultiDict() {
		return true;
	}

	/**
	 * The application's global environment, when set, takes precedence over the one passed to the
	 * constructor.
	 */
	@Override
	public Env getEnv() {
		Env globalEnv = App.getGlobalEnv();
		if (globalEnv != null) {
			return globalEnv;
		}

		return this.env;
	}

	private IFilterData curFilter;
	/**
	 * Passed to ItemTreeAccessor at construction and reported by isIgnoreDBRight.
	 */
	private final boolean ignoreDBRight;
	private boolean needClearDicTree = false;

	private IDictionaryMgr dictionaryMgr = null;

	private int clueCounter = 0;

	/**
	 * This thread's current Item: set by setID and getItemCaption, and cleared through
	 * setCurrentItem(null) by setCurFilter, releaseData and refresh.
	 */
	private ThreadLocal threadItem = new ThreadLocal();

	/**
	 * Per-thread match mask returned by getCurMask.
	 */
	private ThreadLocal threadMask = new ThreadLocal();

	/**
	 * 每个数据层次对应的字典，以层次序号为键。
	 */
	private HashMap layerDictionaries = new HashMap();

	/**
	 * 每个层次加载的行集，以层次序号为键。
	 */
	private HashMap layerRowSets = new HashMap();

	// 包含的字典的层次定义。
	private BillMetaDictionaryLayerCollection dicLayers = null;
	// 选择sql语句。
	private String selectSqlWithFilter = "select ID,PARENTID,<_refColumnName> from <_tablename> where <_extendFilter> and <_filter> and "
		+ "<dbrights> order by tleft";
	/**
	 * Variant without <_filter>: loads each row of a table that passes the layer condition and the
	 * rights marker.
	 */
	private String selectSql = "select ID,PARENTID,<_refColumnName> from <_tablename> where <_extendFilter> and <dbrights>"
		+ " order by tleft";
	/**
	 * After substitution, T1 holds the ID and reference column of the table named by
	 * <_tablename1>, and T2 the rights-checked rows of <_tablename2>. Each result row is the T2
	 * row that a T1 row refers to, carrying the referring T1 ID under the reference column's name;
	 * the column DEPT, for example, produces "T1.referID DEPT".
	 */
	private String selectLinkedSql = "select T2.ID,T2.PARENTID,T1.referID <_refColumnName> from "
		+ " (select id as referID,<_refColumnName> from <_tablename1>) T1 left join (select * from <_tablename2> where <dbrights>"
		+ ") T2 on T1.<_refColumnName>=T2.id " + " where <_extendFilter> and <_filter> order by tleft";
	/**
	 * Selects only ID and PARENTID, which is enough to walk a layer's parent chain.
	 */
	private String selectParentSql = "select ID,PARENTID from <_tablename> where <_extendFilter> and  <dbrights>"
		+ " order by tleft";
	/**
	 * 树节点过滤的第一个层次的层次序号。
	 */
	private int firstFilterLayer;
	/**
	 * 是否存在树过滤的层次。
	 */
	private boolean hasLayerFilter = false;
	/**
	 * 组成多个字典的根节点。
	 */
	private MultiDictItem rootItem = null;
	/**
	 * 树的所有子节点的缓存，以项Path为键，以子项的ID数组为值。
	 */
	private LinkedHashMap childrenByPath = new LinkedHashMap();
	/**
	 * 根据项的Path缓存Item。
	 */
	private LinkedHashMap itemsByPath = new LinkedHashMap();
	/**
	 * 获取所有下级节点时按Path收集到的下级Item。
	 */
	private LinkedHashMap subItemsByPath = new LinkedHashMap();

	private Boolean cacheAllOverride = null;
	private HashMapKeyIgnoreCase propFieldCache = new HashMapKeyIgnoreCase();

	/**
	 * 以"ID@层次@上级ID@上级层次"为键，以"层次,ID"序列（分号分隔）为值的下级索引。
	 */
	private HashMapKeyIgnoreCase refIndex = new HashMapKeyIgnoreCase();
	/**
	 * 每个层次的过滤条件，以层次序号为键。
	 */
	private HashMap layerFilters = new HashMap();
	/**
	 * Results of collectIdList by layer index; this class never clears it.
	 */
	private HashMap layerIdStrings = new HashMap();
	/**
	 * Maps new IDs to MultiDictItem; registerItem fills it and loadLayers clears it.
	 */
	private HashMap itemsByNewID = new HashMap();
	/**
	 * 以各个字典项的路径为键名、以ID标识为键值来记录ID与路径的映射关系。
	 */
	private HashMap newIDByPath = new HashMap();

	private Item getItemWithoutFilter(int id) {
		return findItem(id, null);
	}

	private int getLastLayerIndex() {
		return dicLayers.Count() - 1;
	}

	/**
	 * Appends value to a comma list unless StringUtil.instr already finds it, and lists keep a
	 * leading comma. Example: "" followed by "7", "5", "7" gives ",7,5", which callers trim with
	 * StringUtil.mid(list, 1).
	 */
	private static String appendUnique(String list, String value) {
		if (!StringUtil.instr(list, value, ",")) {
			list = list + "," + value;
		}
		return list;
	}

	/**
	 * Adds "childLayer,childId" to the list under "parentId@layer@-1@layer"; IDs that are not
	 * positive or already listed are skipped. Example: with the key "4@2@-1@2" empty, child 9 on
	 * layer 2 stores "2,9", and child 10 then makes "2,9;2,10".
	 */
	private void addParentEntry(int layerIndex, int parentId, int childLayer, int childId) {
		String key = parentId + "@" + layerIndex + "@" + (-1) + "@" + layerIndex;
		String value = (String) refIndex.get(key);
		if (childId > 0 && !StringUtil.instr(value, "" + childId, ",")) {
			if (StringUtil.isBlankOrNull(value)) {
				refIndex.put(key, childLayer + "," + childId);
				return;
			}
			refIndex.put(key, value.concat(";" + childLayer + "," + childId));
		}
	}

	/**
	 * Follows the same append rule as addParentEntry, for a key built by the caller, with the
	 * row's own layer in the pair.
	 */
	private void putRowEntry(String key, int rowId, int layerIndex) {
		String value = (String) refIndex.get(key);
		if (rowId > 0 && !StringUtil.instr(value, "" + rowId, ",")) {
			if (StringUtil.isBlankOrNull(value)) {
				refIndex.put(key, layerIndex + "," + rowId);
				return;
			}
			refIndex.put(key, value.concat(";" + layerIndex + "," + rowId));
		}
	}

	/**
	 * Replaces the whole value of a key, unlike the appending helpers.
	 */
	private void putIndexEntry(String key, String value) {
		refIndex.put(key, value);
	}

	/**
	 * Appending form with a full four-part key "parentId@layer@parentRefId@parentLayer", which
	 * keeps links under different parentRefId values in separate lists.
	 */
	private void addIndexLink(int layerIndex, int parentId, int parentLayer, int parentRefId, int childId,
			int childLayer) {
		String key = parentId + "@" + layerIndex + "@" + parentRefId + "@" + parentLayer;
		String value = (String) refIndex.get(key);
		if (childId > 0 && !StringUtil.instr(value, "" + childId, ",")) {
			if (StringUtil.isBlankOrNull(value)) {
				refIndex.put(key, childLayer + "," + childId);
				return;
			}
			refIndex.put(key, value.concat(";" + childLayer + "," + childId));
		}
	}

	/**
	 * Drops the second-to-last path part and tests whether anything is left, which in effect is
	 * true for a path of two or more parts and false for a single-part path.
	 */
	@Override
	public boolean hasParent(int id) {
		String path = getPathByNewID(id);
		ArrayList pathParts = BillHelper.GetStringArrayListFromStr(VariantConvertor.toString(path));
		int size = pathParts.size();
		String parentPath;
		if (size > 1) {
			pathParts.remove(size - 2);
			parentPath = BillHelper.GetStringArrayStr(pathParts);
		} else {
			parentPath = null;
		}
		if (parentPath != null && parentPath.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Arguments in order are layer index, ID within that layer, real ID and level. Callers pass
	 * the layer ID as real ID only on the last layer, and 0 otherwise.
	 */
	private static MultiDictItem newMultiItem(int layerIndex, int id, int realId, int level) {
		return new MultiDictItem(layerIndex, id, realId, level, "");
	}

	public void releaseData(int id) {
	}

	public void needRefresh() {
	}

	public void setDicKey(String dicKey) {
	}

	/**
	 * Returns -1 unless an environment exists and the table needs a corporation ID.
	 */
	public int getCorpID() {
		Env currentEnv = getEnv();
		if ((currentEnv != null) && (metaTable.NeedCorpID)) {
			return currentEnv.getCorpID();
		}
		return -1;
	}

	public boolean isNewChainDataItem() {
		return metaTable.isNewChainItem();
	}

	/**
	 * Applies toNewID, the same conversion getMultiItem applies before its lookup.
	 */
	public int getPrimaryID(int id) {
		return toNewID(id);
	}

	public boolean isIgnoreDBRight() {
		return ignoreDBRight;
	}

	public String getItemKey(int id) {
		Item item = getItemByID(id);
		return item.itemKey;
	}

	public void releaseLinkedIndex() {
	}

	public void releaseLinkedIndex(int id) {
	}

	public void updateLinkedData(int id, int oldParentId, int newParentId) {
	}

	public boolean createMainSQL(String sql) {
		return false;
	}

	public boolean createMainSQL(String sql, boolean throwErrorWhenNotExist) {
		return false;
	}

	public void addColumn(String columnKey) {
	}

	@Override
	public IDicCacheFields getDicCachedFields() {
		return null;
	}

	/**
	 * 如果指定项位于末级层次，则返回其在该层次字典中的真实ID，否则返回0。
	 * 
	 * @param id
	 *            字典项的序号。
	 */
	public int getValue(int id) {
		String path;
		ArrayList pathParts;
		// 根据项ID获取多个字典的路径。
		path = getPathByNewID(id);
		if (path == null)
			return 0;
		pathParts = BillHelper.GetStringArrayListFromStr(VariantConvertor.toString(path));
		int m = pathParts.size();
		if (m == 0) {
			return 0;
		}
		// Example with three layers: a path ending in "9@2" returns 9, and one ending in "5@1"
		// returns 0.
		String[] itemInfos = BillUIHelp.getItemInfos((String) pathParts.get(m - 1));
		if (itemInfos.length < 2) {
			return 0;
		}
		if (isLastLayer(VariantConvertor.toInt(itemInfos[1]))) {
			return VariantConvertor.toInt(itemInfos[0]);
		}
		return 0;
	}

	/**
	 * A negative index maps to layer 0, which loadParentLayer runs into for layer 0; an index past
	 * the last gives null.
	 */
	private BillMetaDictionaryLayer getLayer(int layerIndex) {
		BillMetaDictionaryLayer retValue = null;
		if (layerIndex < 0) {
			retValue = dicLayers.Item(0);
		} else if (layerIndex >= dicLayers.Count()) {
			retValue = null;
		} else {
			retValue = dicLayers.Item(layerIndex);
		}
		return retValue;
	}

	/**
	 * 根据SQL模板加载指定层次的行数据。
	 * 
	 * @param layerIndex
	 *            指定的字典的层次序号。
	 * @param sqlTemplate
	 *            进行选择的SQL语句模板。
	 * @param filterTemplate
	 *            替换&lt;_filter&gt;的过滤条件。
	 * @param orderCaluase
	 *            替换&lt;_refColumnName&gt;的参照列名。
	 * @param primaryTableName
	 *            替换&lt;_tablename&gt;与&lt;_tablename2&gt;的表名。
	 * @param linkTableName
	 *            替换&lt;_tablename1&gt;的表名。
	 * @return 加载到的行数据RowSet。
	 */
	private BKRowSet loadRowSet(int layerIndex, String sqlTemplate, String filterTemplate, String orderCaluase, String primaryTableName, String linkTableName) {
		BillMetaDictionaryLayer layerMeta = this.dicLayers.Item(layerIndex);
		String primaryKey = layerMeta.PrimaryDef;
		String sql = sqlTemplate;
		// The layer's own condition fills <_extendFilter>, so layers set to "1=2" before the first
		// filter layer load no rows through this method.
		String where = (String) this.layerFilters.get(layerIndex);
		// Order matters here: ",<_refColumnName>" is handled before the bare marker so that an
		// empty column name also removes its comma, turning selectSql into "select ID,PARENTID
		// from ...". Because String.replaceAll is used, substituted values must not contain '$' or
		// backslashes, which it reads as group references and escapes.
		sql = sql.replaceAll("<_extendFilter>", where);
		sql = sql.replaceAll("<_filter>", filterTemplate);
		sql = sql.replaceAll(",<_refColumnName>", orderCaluase.length() > 0 ? "," + orderCaluase : "");
		sql = sql.replaceAll("<_refColumnName>", orderCaluase.length() > 0 ? orderCaluase : "");
		sql = sql.replaceAll("<_tablename>", primaryTableName);
		sql = sql.replaceAll("<_tablename2>", primaryTableName);
		sql = sql.replaceAll("<_tablename1>", linkTableName);
		BKRowSet retValue = BKMItemDBProcess.CForItemService_LoadItemData(primaryKey, sql, 0, 99999999, getEnv());
		return retValue;
	}

	/**
	 * 获取指定字段在字典元数据表中对应的列名。
	 * 
	 * @param table
	 *            字典的元数据表。
	 * @param refColumnKey
	 *            字段的键名。
	 * @return 字段对应的列名，键名为空时返回空字符串。
	 */
	private static String getDBColumnName(BillMetaLinkedTable table, String refColumnKey) {
		String retValue = "";
		if (refColumnKey.length() > 0) {
			BillMetaField dicField;
			dicField = table.MetaFields.Item(refColumnKey);
			retValue = dicField.DBColumnName;
		}
		return retValue;
	}

	/**
	 * 判断当前层次是否是字典数据层次。
	 * 
	 * @param layerIndex
	 *            需要处理的层次序号。
	 * @return true表示字典数据层次。
	 */
	private boolean isDataLayer(int layerIndex) {
		BillMetaDictionaryLayer layerMeta = this.dicLayers.Item(layerIndex);
		if (layerMeta.PrimaryType == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 收集指定行集中所有记录的ID序列。
	 * 
	 * @param layerIndex
	 *            加载行集的层次附加到序列前。
	 * @param rowSet
	 *            加载到的行集
	 * @return 返回根据行集总结出来的ID序列。
	 */
	private String collectIdList(int layerIndex, BKRowSet rowSet) {
		// Results are cached by layer index, so later calls for the same layer return the first
		// list whatever row set is passed. Example: layer 2 rows with IDs 4 and 9 give "2,4;2,9",
		// the pair format that refIndex values use.
		if (layerIdStrings.containsKey(layerIndex)) {
			return (String) layerIdStrings.get(layerIndex);
		}
		String retValue = "";
		try {
			rowSet.bkFirst();
			for (int i = 0; i < rowSet.bkSize(); i++) {
				if (StringUtil.isBlankOrNull(retValue)) {
					retValue = layerIndex + "," + rowSet.bkGetInt("ID");
				} else {
					retValue = retValue.concat(";" + layerIndex + "," + rowSet.bkGetInt("ID"));
				}
				rowSet.bkNext();
			}
			layerIdStrings.put(layerIndex, retValue);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return retValue;
	}

	/**
	 * 加载自定义层次的行集：层次定义是select语句时执行查询，否则按"名称,参照ID"对构造行集。
	 */
	private BKRowSet loadLayerRowSet(int layerIndex) {
		BillMetaDictionaryLayer layerMeta = this.dicLayers.Item(layerIndex);
		BKRowSet retValue = null;
		String primaryDef = layerMeta.PrimaryDef;
		try {
			// A definition that is not a query holds "name,referID" pairs separated by ',' or ';'.
			// Row i gets ID i counted from 1 and parentID -1, so "A,10;B,20" yields the rows (1,
			// A, 10) and (2, B, 20), and an odd trailing element is dropped.
			if (!primaryDef.trim().toLowerCase().startsWith("select ")) {
				String keyOfObjectList = layerMeta.RefFieldKey;
				retValue = createEmptyRowSet(keyOfObjectList);
				String[] typeIdSplit = StringUtil.split(primaryDef, ",;", false);
				for (int i = 1; i <= typeIdSplit.length / 2; i++) {
					retValue.bkInsertRow();
					retValue.bkUpdateString("ID", "" + i);
					retValue.bkUpdateString("parentID", "-1");
					retValue.bkUpdateString("Name", typeIdSplit[2 * (i - 1)]);
					retValue.bkUpdateString("ReferID", typeIdSplit[2 * (i - 1) + 1]);
				}
			} else {
				retValue = BillMidLib.MBillContext_DBQuery(primaryDef, getEnv());
				// A query result without ParentID gets an integer parentID column set to -1, so
				// PARENTID reads in the loaders find a value.
				if (!retValue.existColumn("ParentID")) {
					BKRowSetColumnProp col = new BKRowSetColumnProp("parentID", Integer.valueOf(4), Integer.valueOf(1));
					retValue.addRowSetColumn(col);
					for (int i = 0; i < retValue.bkSize(); i++) {
						retValue.bkUpdateInt("parentID", -1);
						retValue.bkNext();
					}
				}
			}
		} catch (Throwable ex) {
			// Failures are only printed, so callers get null or a partly built row set.
			ex.printStackTrace();
		}
		return retValue;
	}

	/**
	 * 根据键名创建一个空行集。
	 * 
	 * @param refFieldKey
	 *            需要根据字段含义创建的列的键名。
	 */
	private static BKRowSet createEmptyRowSet(String refFieldKey) {
		BKRowSet retValue = null;
		try {
			retValue = new BKRowSet();
			BKRowSetColumnProp col = new BKRowSetColumnProp("parentID", Integer.valueOf(12), Integer.valueOf(1));
			retValue.addRowSetColumn(col);
			col = new BKRowSetColumnProp("ID", Integer.valueOf(12), Integer.valueOf(1));
			retValue.addRowSetColumn(col);
			col = new BKRowSetColumnProp("Name", Integer.valueOf(12), Integer.valueOf(1));
			retValue.addRowSetColumn(col);
			col = new BKRowSetColumnProp(refFieldKey, Integer.valueOf(12), Integer.valueOf(1));
			retValue.addRowSetColumn(col);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Layers at or before firstFilterLayer act as their own parent layer, and later layers use the
	 * previous one. With firstFilterLayer 1, layer 1 gives 1 and layer 3 gives 2.
	 */
	private int getParentLayerIndex(int layerIndex) {
		int retValue;
		if (!isBeforeFilterLayer(layerIndex)) {
			retValue = layerIndex - 1;
		} else {
			retValue = layerIndex;
		}
		return retValue;
	}

	/**
	 * Asks the dictionary of layerIndex for the children of the parent's ID and wraps them as
	 * items on layerIndex + 1, one level below the parent. The real ID is set only when layerIndex
	 * + 1 is the last layer, and a null child list gives an empty array.
	 */
	private MultiDictItem[] getDictChildItems(MultiDictItem parentItem, int layerIndex, IFilterData filterData, EnumItemMatchMask matchMask) {
		Integer childIds[];
		int id = parentItem.ID;
		Dictionary layerDictionary = this.getLayerDictionary(layerIndex);
		childIds = layerDictionary.getChildren(id, filterData, matchMask);
		if (childIds == null) {
			return new MultiDictItem[0];
		}
		MultiDictItem[] items = new MultiDictItem[childIds.length];
		int level = parentItem.getLevel() + 1;
		for (int ii = 0; ii < childIds.length; ii++) {
			int pid = 0;
			if (isLastLayer(layerIndex + 1)) {
				pid = childIds[ii].intValue();
			}
			items[ii] = newMultiItem(layerIndex + 1, childIds[ii].intValue(), pid, level);
		}
		return items;
	}

	/**
	 * Reads the "layer,ID" pairs stored under the item's own reference key; a missing key gives an
	 * empty array.
	 */
	private MultiDictItem[] getRefKeyChildItems(MultiDictItem item) {
		String key = item.getRefKey();
		if (!refIndex.containsKey(key)) {
			return new MultiDictItem[0];
		}
		String refValue = (String) refIndex.get(key);
		String[] refIDs = StringUtil.split(refValue, ";,");
		MultiDictItem[] retItems = new MultiDictItem[refIDs.length / 2];
		for (int i = 0; i < refIDs.length / 2; i++) {
			int layer = VariantConvertor.toInt(refIDs[i * 2]);
			int pid = 0;
			if (isLastLayer(layer)) {
				pid = VariantConvertor.toInt(refIDs[i * 2 + 1]);
			}
			retItems[i] = newMultiItem(VariantConvertor.toInt(refIDs[i * 2]), VariantConvertor.toInt(refIDs[i * 2 + 1]), pid, item.getLevel() + 1);
		}
		return retItems;
	}

	/**
	 * Gives the item a new ID from MultiDictIDFactory and records it in both directions, from new
	 * ID to item and from path to new ID. The item's path must be final before this call, since it
	 * becomes a key.
	 */
	private int registerItem(MultiDictItem item) {
		int newID = MultiDictIDFactory.createMultiItemID(getItemKey(), item);
		itemsByNewID.put(newID, item);
		newIDByPath.put(item.getPath(), newID);
		item.setNewID(newID);
		return newID;
	}

	/**
	 * Converts the argument with toNewID before the lookup, unlike getItemByID and existsItem,
	 * which look the value up as given.
	 */
	private MultiDictItem getMultiItem(int newID) {
		int id = toNewID(newID);
		MultiDictItem item = (MultiDictItem) itemsByNewID.get(id);
		return item;
	}

	/**
	 * Applies the same conversion as getMultiItem; an unknown ID gives "" rather than null.
	 */
	public String getPathByNewID(int newID) {
		int id = toNewID(newID);
		MultiDictItem item = (MultiDictItem) itemsByNewID.get(id);
		if (null == item)
			return "";
		return item.getPath();
	}

	/**
	 * 根据末级层次序号及字典项ID生成多层字典项的ID。
	 * 
	 * @param id
	 *            需要处理的字典项ID。
	 * @return 生成的多层字典项的ID。
	 */
	private int toNewID(int id) {
		int retValue = MultiDictIDFactory.getNewID(getLastLayerIndex(), id);
		return retValue;
	}

	/**
	 * Returns the item's ID within its own layer, so the new ID must be registered.
	 */
	public int getRealID(int newID) {
		MultiDictItem multiItem;
		multiItem = (MultiDictItem) itemsByNewID.get(Integer.valueOf(newID));
		return multiItem.ID;
	}

	private int getNewIDByPath(String path) {
		return ((Integer) newIDByPath.get(path)).intValue();
	}

	private boolean isLastLayer(int layerIndex) {
		if (layerIndex == dicLayers.Count() - 1)
			return true;
		return false;
	}

	/**
	 * 判断层次序号是否不大于第一个过滤层次的层次序号。
	 * 
	 * @param layerIndex
	 *            指定的层次序号。
	 * @return 是否属于初始的过滤层次。
	 */
	private boolean isBeforeFilterLayer(int layerIndex) {
		if (layerIndex <= firstFilterLayer) {
			return true;
		}
		return false;
	}
}
