/*
 * Presents a layered relation, looked up by item key through BillUIHelp, as a single tree
 * dictionary whose nodes come from several layers. The constructor resolves the relation and calls
 * applyFilter. applyFilter parses the filter into per-data-source conditions, registers the root
 * item in itemCache and builds a tree of LayerLoader objects in nodeCache, keyed by layer key.
 * Tree queries resolve a node ID to its IItemData with findItemData. They then call
 * ensureChildrenLoaded, which re-applies the filter and asks the node's layer loader to load its
 * children, passing this object as the recorder. Many interface methods only return fixed
 * defaults.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevel;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IItemData;
import com.vellelia.myerp.common.ui.MultiDictItem;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.itemservice.layer.IItemRecorder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

import unnamed.ChainDictionaryBase;
import unnamed.LayerLoader;

public class DictionaryRelation implements IDictionary, IItemRecorder {

	/**
	 * Passed to every LayerLoader; getCorpID returns -1 while it is null.
	 */
	private Env env = null;

	private String itemKey = null;

	/**
	 * Maps tree node IDs to their IItemData, filled through record(). The root sits under its
	 * primary ID and also under -1, so -1 addresses the root. applyFilter clears the map when it
	 * refreshes versions, and IDs handed out before that no longer resolve.
	 */
	private HashMap itemCache = new HashMap();
	
	/**
	 * Maps each layer key to its LayerLoader; nodes find their loader through IItemData.getKey().
	 * Rebuilt from scratch on every successful applyFilter.
	 */
	public HashMap nodeCache = new HashMap();
	
	private LayerMetaLinkedRelation layerRelation = null;

	/**
	 * getNodeType compares a childless node's layer index against this item's level index to tell
	 * LEAF from ROOT.
	 */
	private LayerMetaItem lastLayerItem = null;
	
	/**
	 * When null, checkID accepts every ID and findItemData has no fallback beyond itemCache.
	 */
	private LayerMetaItem primaryLayerItem = null;
	
	/**
	 * Data source name to SQL condition, parsed from the last applied filter string; an unknown
	 * data source falls back to "1=1".
	 */
	private HashMap filterMap = new HashMap();
	
	/**
	 * Raw filter last applied; "1=1" means unfiltered, and comparisons against it ignore case.
	 */
	private String filterString = "1=1";
	
	private IFilterData curFilterData = null;

	private final boolean ignoreDBRight;
	
	/**
	 * Icons are static and loaded together on the first getIcon call, so every instance shares
	 * them.
	 */
	private static Icon rootIcon;

	private static Icon branchIcon;

	private static Icon initIcon;

	private static Icon forUseIcon;

	private static Icon inUseIcon;

	private static Icon deletedIcon;

	public DictionaryRelation(Env env, String itemKey, String filter, boolean ignoreDBRight) {
		super();
		this.env = env;
		this.itemKey = itemKey;
		this.ignoreDBRight = ignoreDBRight;

		// layerRelation must be set before applyFilter, which reads the root layer item from it.
		this.layerRelation = BillUIHelp.getLayerRelation(itemKey);
		this.lastLayerItem = this.layerRelation.getLastLayerItem();
		this.primaryLayerItem = this.layerRelation.getPrimaryLayerItem();
		// forceLoad is true because filterString already starts as "1=1", so the default filter
		// would otherwise skip building the tree.
		this.applyFilter(null, filter, true, true);
	}

	/**
	 * Returns true when the tree was rebuilt and false when the filter matches the current one and
	 * no reload is forced; ensureChildrenLoaded passes this result on as the loaders' refresh
	 * flag.
	 */
	private boolean applyFilter(final IItemData parentItem, String filter, boolean forceLoad, boolean refreshVersion) {
		if (filter == null || filter.trim().length() == 0) {
			filter = "1=1";
		}
		if (this.filterString.equalsIgnoreCase(filter) && !forceLoad) {
			return false;
		}

		// The per-source map is rebuilt even when refreshVersion is false, so old conditions never
		// mix with new ones.
		this.filterMap.clear();
		if (refreshVersion) {
			// Resets the MultiDictItem ID generator together with the cache, so freshly created
			// items do not collide with IDs still held in the old cache.
			MultiDictItem.InitIDCreator();
			this.itemCache.clear();
		}
		if (filter != null && filter.length() > 0 && !"1=1".equals(filter)) {
			// Example: "A:x=1;B:y>2" gives {A:"x=1", B:"y>2"}. An entry without exactly one colon,
			// such as "C:a:b" or "D", yields no entry.
			String filterItem[] = StringUtil.split(filter, ";", false);
			for (String item : filterItem) {
				String arr[] = StringUtil.split(item, ":", false);
				if (arr.length == 2) {
					this.filterMap.put(arr[0], arr[1]);
				}
			}
		}
		try {
			// Prefixing with the data-source condition (or "1=1") keeps the clause valid SQL when
			// it is joined with the root layer filter by "and".
			String where = this.getDataSourceFilter(this.layerRelation.getRootLayerItem().DataSource) + " and " + this.layerRelation.getRootLayerItem().getFilter();
			LayerLoader rootLayerLoader = LayerLoader.create(this.env, this.itemKey, where);

			MultiDictItem rootItem = new MultiDictItem(rootLayerLoader.layerItem.getKey(), 0, this.itemKey, 0);
			// The root is recorded twice so that lookups by its primary ID and by the -1 alias
			// both reach it.
			this.record(rootItem.getPrimaryID(), rootItem);
			this.record(-1, rootItem);
			// A caller item at root level (primary ID 0 or below) replaces the new root under 0
			// and -1. It is marked unloaded so its children get reloaded under the new filter.
			if (parentItem != null && parentItem.getPrimaryID() <= 0) {
				parentItem.setChildLoaded(false);
				this.record(0, parentItem);
				this.record(-1, parentItem);
			}
			
			// The loader tree is rebuilt from a separate root loader created with the same where
			// clause.
			this.nodeCache.clear();
			LayerMetaItem rootLayerItem = this.layerRelation.getRootLayerItem();
			LayerLoader rootLevelLoader = LayerLoader.create(this.env, this.itemKey, where);
			nodeCache.put(rootLayerItem.getKey(), rootLevelLoader);
			// 递归加载所有子层
			this.loadChildLayers(rootLevelLoader);
		} catch (Throwable e) {
			// Failures are only printed. The filter below is still stored as current, so the same
			// filter will not be retried unless forced.
			e.printStackTrace();
		}
		
		this.filterString = filter;
		this.curFilterData = new FilterData(filter, this);
		return true;
	}

	/**
	 * Same lookup as the public getFilter.
	 */
	private String getDataSourceFilter(String dataSource) {
		if (this.filterMap.containsKey(dataSource)) {
			return (String) this.filterMap.get(dataSource);
		}
		return "1=1";
	}

	/**
	 * Depth-first over every child level and every layer item in it. Each sub-loader is linked to
	 * its parent and registered by layer key, so a key that appears twice keeps the last loader.
	 * The ready flag is set only after all descendants are built, so a loader already marked ready
	 * is not expanded again.
	 */
	private void loadChildLayers(LayerLoader loader) throws SQLException {
		LayerMetaItem layerItem = loader.layerItem;
		if (loader.ready) {
			return;
		}
		for (Iterator iterator = layerItem.childLayerLevels.values().iterator(); iterator.hasNext();) {
			LayerMetaLevel layerMetaLevel = (LayerMetaLevel) iterator.next();
			for (LayerMetaItem subItem : layerMetaLevel.layerItems.values()) {
				String where = getDataSourceFilter(subItem.DataSource) + " and " + subItem.getFilter();
				LayerLoader subLayerLoader = new LayerLoader(this.env, this.itemKey, subItem, where);
				subLayerLoader.parentLayer = loader;
				loader.addSubLayer(subLayerLoader);
				nodeCache.put(subItem.getKey(), subLayerLoader);

				this.loadChildLayers(subLayerLoader);
			}
		}
		loader.ready = true;
	}

	/**
	 * A null parent is a no-op. The filter object is reduced to a string, with null or empty
	 * becoming "1=1". applyFilter is not forced, so an unchanged filter causes no rebuild. Item
	 * versions are refreshed only when the parent's own ID is 0 or below. Example: filter null
	 * while "1=1" is current gives applyFilter false, and the loader loads children without a
	 * refresh.
	 */
	private void ensureChildrenLoaded(IItemData parentItem, IFilterData filter, EnumItemMatchMask match) {
		if (parentItem == null) {
			return;
		}
		
		String filterString = "";
		if (filter != null) {
			filterString = filter.getFilterString();
		}
		if (filterString == null || filterString.length() <= 0) {
			filterString = "1=1";
		}
		String key = parentItem.getKey();
			
		boolean refreshVersion = this.applyFilter(parentItem, filterString, false, parentItem.getID()<=0);
		try {
			// A parent key missing from nodeCache ends in an exception that is caught and printed
			// below.
			LayerLoader layerLoader = (LayerLoader) this.nodeCache.get(key);
			String where = this.getDataSourceFilter(layerLoader.layerItem.DataSource) + " and " + layerLoader.layerItem.getFilter();
			layerLoader.loadChildren(parentItem, where, match, this, refreshVersion);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		
		// Stores the caller's object itself, null included, whereas applyFilter stores a new
		// FilterData.
		this.curFilterData = filter;
	}

	@Override
	public BillMetaLinkedTable getMetaTable() {
		return null;
	}

	@Override
	public String getItemKey() {
		return itemKey;
	}

	@Override
	public String getDSN() {
		return null;
	}

	@Override
	public Integer[] getChildren(int pID, IFilterData filter, EnumItemMatchMask match) {
		IItemData parentItem = this.findItemData(pID);
		this.ensureChildrenLoaded(parentItem, filter, match);
		if (parentItem != null) {
			return parentItem.transChild2Array();
		}
		return new Integer[0];
	}

	@Override
	public Object getCtlValue(int ID, String controls) {
		return null;
	}

	@Override
	public Object getFieldValue(int ID, String fields) {
		return null;
	}

	@Override
	public String getPrimaryTableKey() {
		return null;
	}

	@Override
	public ChainDictionaryBase getTreePolicy() {
		return null;
	}

	@Override
	public Env getEnv() {
		return env;
	}

	@Override
	public String getDBRightReplace(boolean noright) {
		return null;
	}

	@Override
	public IDicField getPropField(String booFragment) {
		return null;
	}

	@Override
	public IDicField getPropFieldNoCheckExclusion(String booFragment) {
		return null;
	}

	@Override
	public int getTLeft(int itemID, IFilterData filter, EnumItemMatchMask matchMask) {
		return 0;
	}

	@Override
	public int getTLeft(int itemID) {
		return 0;
	}

	@Override
	public int allocOneClue() {
		return 0;
	}

	@Override
	public ICache getCache() {
		return null;
	}

	@Override
	public void loadChildren(Item parentItem) {
	}

	@Override
	public int getChildSize(int parentID) {
		IItemData item = this.findItemData(parentID);
		this.ensureChildrenLoaded(item, this.getCurFilter(), EnumItemMatchMask.eimmAll);
		// Uses the current filter and matches all items.
		return item.getChildCount();
	}

	@Override
	public Item getItemByID(int itemID) {
		IItemData itemData = this.findItemData(itemID);
		LayerLoader layerLoader = (LayerLoader)this.nodeCache.get(itemData.getKey());
		if (layerLoader.dictionary == null) {
			return null;
		}
		return layerLoader.dictionary.getItemByID(itemData.getID());
	}

	@Override
	public int moveFirstChild(int parentID) {
		// getCurMask always returns null here, so the delegate receives a null mask.
		return this.moveFirstChild(parentID, this.getCurFilter(), this.getCurMask());
	}

	@Override
	public int moveFirstChild(Item parentItem) {
		return 0;
	}

	@Override
	public int moveNext(Item item) {
		return 0;
	}

	@Override
	public int setID(int ID) {
		return 0;
	}

	@Override
	public int getID() {
		return 0;
	}

	@Override
	public String getCaption() {
		LayerMetaLinkedRelation layerRelation = BillUIHelp.getLayerRelation(itemKey);
		return layerRelation.Caption;
	}

	@Override
	public ArrayList blurQuery(String fieldsWhere, String filter, String idFilter, String currentFilter, EnumItemMatchMask matchMask, boolean virtural) {
		return null;
	}

	@Override
	public ArrayList blurQuery(String fieldsWhere, String idFilter, boolean virtural) {
		return null;
	}

	@Override
	public String getShowText(Object IDs, IFilterData filterData, EnumItemMatchMask matchFilter, IExpEvaluate ee, boolean isLong) {
		String displayText = "";
		if (IDs instanceof Integer) {
			displayText = this.getItemText(IDs, filterData, matchFilter, ee, isLong);
		} else if (IDs instanceof Integer[]) {
			Integer[] intArray = VariantConvertor.toIntArray(IDs);
			for (int id : intArray) {
				displayText += ";" + this.getItemText(id, filterData, matchFilter, ee, isLong);
			}
			if (displayText != null && displayText.length() > 0) {
				displayText = StringUtil.mid(displayText, 1);
			}
		}
		return displayText;
	}

	private String getItemText(Object ID, IFilterData filterData, EnumItemMatchMask matchFilter, IExpEvaluate ee, boolean isLong) {
		// Returns null for an unknown ID; otherwise the node's layer loader formats the text.
		IItemData itemData = this.findItemData(VariantConvertor.toInt(ID));
		if (itemData == null) {
			return null;
		}
		LayerLoader layer = (LayerLoader) this.nodeCache.get(itemData.getKey());
		return layer.getDisplayText(itemData, ee, isLong);
	}

	@Override
	public String getShowText(Object IDs, IFilterData filterData, IExpEvaluate ee, boolean isLong) {
		return this.getShowText(IDs, filterData, EnumItemMatchMask.eimmAll, ee, isLong);
	}

	@Override
	public String getShowText(Object IDs, IExpEvaluate ee, boolean isLong) {
		return this.getShowText(IDs, null, EnumItemMatchMask.eimmAll, ee, isLong);
	}

	@Override
	public Icon getIcon(int ID) {

		if (rootIcon == null) {
			rootIcon = ImageLoader.getRootIcon();
			branchIcon = ImageLoader.getBranchIcon();
			initIcon = ImageLoader.getInitIcon();
			forUseIcon = ImageLoader.getForUseIcon();
			inUseIcon = ImageLoader.getInUseIcon();
			deletedIcon = ImageLoader.DELETED();
		}

		Icon selectedIcon = null;
		// IDs 0 and below are root aliases. Non-leaf types get the branch icon, and leaves get an
		// icon by their dictionary record status. A status outside the four handled ones leaves
		// the result null.
		if (ID <= 0) {
			selectedIcon = rootIcon;
		} else if (this.getNodeType(ID) != NodeType.LEAF) {
			selectedIcon = branchIcon;
		} else {
			// 叶子节点,直接ID能找到记录
			Item item = this.getItemByID(ID);
			if (item == null) {
				// Without a dictionary record, the icon depends only on whether the node has
				// loaded children.
				IItemData itemData = this.findItemData(ID);
				if (itemData.hasChildren()) {
					return branchIcon;
				} else {
					return forUseIcon;
				}
			}
			EDictRecStatus status = item.status;
			if (status == EDictRecStatus.edrsINIT) {
				selectedIcon = initIcon;
			} else if (status == EDictRecStatus.edrsFORUSE) {
				selectedIcon = forUseIcon;
			} else if (status == EDictRecStatus.edrsINUSE) {
				selectedIcon = inUseIcon;
			} else if (status == EDictRecStatus.edrsDELETED) {
				selectedIcon = deletedIcon;
			}
		}
		return selectedIcon;
	}

	@Override
	public boolean existsItem(int ID, IFilterData filter, EnumItemMatchMask matchMask) {
		return false;
	}

	@Override
	public int locateBy(String fieldExpression, String control, String filter, EnumItemMatchMask matchFilter) {
		return 0;
	}

	@Override
	public boolean checkID(int ID, IFilterData filterData, EnumItemMatchMask matchFilter) {
		if (this.primaryLayerItem == null) {
			return true;
		}
		LayerLoader primaryLayerLoader = this.getNodeByKey(primaryLayerItem.Key);
		IItemData itemData = this.findItemData(ID);
		LayerMetaLinkedRelation layerRelation = BillUIHelp.getLayerRelation(primaryLayerLoader.rootKey);
		if (layerRelation.getPrimaryLayerItem() == null) {
			return true;
		}
		if (primaryLayerLoader.isDictSource()) {
			return primaryLayerLoader.dictionary.checkID(itemData.getID(), filterData, matchFilter);
		} else {
			return primaryLayerLoader.layerItem.IsPrimary;
		}
	}

	@Override
	public Integer[] rootToID(Integer ID, IFilterData filter, EnumItemMatchMask matchMask) {
		IItemData item = this.findItemData(ID);
		if (item == null) {
			return new Integer[0];
		}
		Integer[] path = new Integer[item.getLevel() + 1];
		for (; item.getLevel() != 0; item = item.getParent()) {
			path[item.getLevel()] = item.getPrimaryID();
			if (!(item.getParent() != null && item.getParent().getID() > 0)) {
				break;
			}
		}
		path[0] = -1;
		return path;
	}

	@Override
	public IFilterData getCurFilter() {
		return curFilterData;
	}

	@Override
	public void setCurFilter(IFilterData newFilter) {
		this.curFilterData = newFilter;
	}

	@Override
	public IFilterData newFilter(String filter) {
		return this.newFilter(filter, true);
	}

	@Override
	public IFilterData newFilter(String filter, boolean ignoreDBRight) {
		return new FilterData(filter, this);
	}

	@Override
	public EnumItemMatchMask getCurMask() {
		return null;
	}

	@Override
	public int getStampID() {
		return 0;
	}

	@Override
	public boolean getIfRefreshDicCombo() {
		return false;
	}

	@Override
	public boolean isNeedClearDicTree() {
		return false;
	}

	@Override
	public void setNeedClearDicTree(boolean newflag) {
	}

	@Override
	public NodeType getNodeType(int itemID) {
		IItemData itemData = this.findItemData(itemID);
		NodeType nodeType = NodeType.BRANCH;
		if (itemData == null) {
			return nodeType;
		}
		this.ensureChildrenLoaded(itemData, this.getCurFilter(), EnumItemMatchMask.eimmAll);
		if (!itemData.hasChildren()) {
			if (itemData.getLayerIndex2() == this.lastLayerItem.getLevelIndex()) {
				nodeType = NodeType.LEAF;
			} else {
				nodeType = NodeType.ROOT;
			}
		} else {
			nodeType = NodeType.BRANCH;
		}
		return nodeType;
	}

	@Override
	public Integer[] getRootToCur(int ID, IFilterData filter, EnumItemMatchMask matchFilter) {
		IItemData item = this.findItemData(ID);
		Integer[] path = new Integer[item.getLevel()];
		for (int i = path.length - 1; i >= 0; i--) {
			path[i] = ID;
			ID = VarUtil.toInt(this.getParentID(ID));
		}
		return path;
	}

	public String getDictWhereClauseByIDs(Integer[] IDs) {
		// Produces the same "dataSource:condition;..." shape that applyFilter parses, so the
		// result can be fed back as a filter.
		HashMap whereMap = new HashMap();
		for (Integer ID : IDs) {
			collectDictWhere(ID, whereMap);
		}
		return buildWhereClause(whereMap);
	}

	public String getDictWhereClauseByID(Integer ID) {
		HashMap whereMap = new HashMap();
		collectDictWhere(ID, whereMap);
		return buildWhereClause(whereMap);
	}

	private static String buildWhereClause(HashMap whereMap) {
		// Example: {A:"12,15"} gives "A:id in (12,15)". With several sources, their order follows
		// HashMap iteration and is not stable.
		String returnStr = "";
		for (Map.Entry entry : (Set<Map.Entry>) whereMap.entrySet()) {
			String where = (String) entry.getKey();
			String ids = (String) entry.getValue();
			returnStr += ";" + where + ":id in (" + ids + ")";
		}

		if (returnStr.length() > 0) {
			returnStr = StringUtil.mid(returnStr, 1);
		}
		return returnStr;
	}

	/**
	 * Walks the root path and collects the own ID of each node on a dictionary-backed layer under
	 * that layer's data source; other layers are skipped. Duplicates are not removed, so a shared
	 * ancestor reached from two IDs is listed twice.
	 */
	private void collectDictWhere(int ID, HashMap whereMap) {
		Integer[] path = this.getRootToCur(ID, this.getCurFilter(), this.getCurMask());
		for (Integer nodeID : path) {
			IItemData nodeData = this.findItemData(nodeID);
			String key = nodeData.getKey();
			LayerLoader layerLoader = this.getNodeByKey(key);
			if (!layerLoader.isDictSource()) {
				continue;
			}
			layerLoader = this.getNodeByKey(key);
			String where = layerLoader.layerItem.DataSource;
			if (whereMap.containsKey(where)) {
				whereMap.put(where, (String) whereMap.get(where) + "," + nodeData.getID());
			} else {
				whereMap.put(where, "" + nodeData.getID());
			}
		}
	}

	@Override
	public int locate(String formulaCode, String tableKey) {
		return 0;
	}

	@Override
	public int locate(String formulaCode, String tableKey, IFilterData filter, EnumItemMatchMask matchFilter) {
		return 0;
	}

	@Override
	public boolean haveTLeftTRight() {
		return false;
	}

	@Override
	public IFilterData setFilter(String filterString, boolean ignoreDBRight) {
		if ("1=1".equals(this.filterString) && StringUtil.isBlankOrNull(filterString)) {
			return this.curFilterData;
		}
		if (!this.filterString.equalsIgnoreCase(filterString)) {
			this.applyFilter(null, filterString, true, true);
		}
		return this.curFilterData;
	}

	@Override
	public void releaseData() {
	}

	@Override
	public void releaseData(int versionID) {
	}

	@Override
	public boolean isMultiDict() {
		return true;
	}

	@Override
	public boolean existsItem(int itemID) {
		return false;
	}

	@Override
	public Object getFieldDefValue(int itemID, String metaField) {
		return null;
	}

	@Override
	public Vector getLeftRightValue(boolean isLeft, Object startValue) {
		return null;
	}

	@Override
	public Object getFieldValue(int itemID, String fieldName, IFilterData filter) {
		if (itemID == 0) {
			return "";
		}
		if (StringUtil.instr(",LEVEL,PARENTID,NODETYPE,", fieldName.toUpperCase(), ",")) {
			if (fieldName.equalsIgnoreCase("LEVEL")) {
				return this.getLevel(itemID);
			} else if (fieldName.equalsIgnoreCase("PARENTID")) {
				return this.getParentID(itemID);
			} else if (fieldName.equalsIgnoreCase("NODETYPE")) {
				return this.getNodeType(itemID);
			}
			return "";
		}
		IItemData itemData = this.findItemData(itemID);
		this.ensureChildrenLoaded(itemData, filter, EnumItemMatchMask.eimmAll);
		this.nodeCache.get(itemData.getKey());
		return itemData.getPrimaryID() + "";
	}

	@Override
	public String getItemCaptionConfig() {
		return null;
	}

	@Override
	public void setItemCaptionConfig(String itemCaptionConfig) {
	}

	@Override
	public boolean hasChild(int parentID) {
		// getCurMask returns null, so the mask passed on is null.
		return this.hasChild(parentID, this.getCurFilter(), this.getCurMask());
	}

	@Override
	public boolean hasChild(int itemID, IFilterData filter, EnumItemMatchMask matchMask) {
		IItemData parentItem = this.findItemData(itemID);
		if (parentItem == null) {
			return false;
		}
		this.ensureChildrenLoaded(parentItem, filter, matchMask);
		return parentItem.hasChildren();
	}

	@Override
	public String getItemCaption(int itemID, IFilterData filter, EnumItemMatchMask matchMask, IExpEvaluate ee) {
		return null;
	}

	@Override
	public String getItemCaption(int itemId, IExpEvaluate ee) {
		IItemData item = this.findItemData(itemId);
		// Only triggers child loading; the caption is always null.
		this.ensureChildrenLoaded(item, this.getCurFilter(), this.getCurMask());
		return null;
	}

	@Override
	public String getAllCacheID() {
		return null;
	}

	@Override
	public boolean isChainDataItem() {
		return false;
	}

	@Override
	public boolean isNewChainDataItem() {
		return false;
	}

	@Override
	public EDictRecStatus getStatus(int itemID) {
		return null;
	}

	@Override
	public Object getCtlDefValue(int ID, String control, boolean isForUI) {
		return null;
	}

	@Override
	public boolean isCacheAll() {
		return false;
	}

	@Override
	public void batchLoading(ArrayList idsToLoad) {
	}

	@Override
	public String getWhereclause() {
		return null;
	}

	@Override
	public int getLevel(int itemID) {
		// 0 and -1 are both root aliases and report level 0.
		if (itemID == 0 || itemID == -1) {
			return 0;
		}
		IItemData item = this.findItemData(itemID);
		return item.getLevel();
	}

	@Override
	public void setCacheAll(Boolean cacheAll) {
	}

	@Override
	public boolean refresh(int id) {
		IItemData parentItem = this.findItemData(id);
		parentItem.setChildLoaded(false);
		this.ensureChildrenLoaded(parentItem, this.getCurFilter(), this.getCurMask());
		return true;
	}

	@Override
	public boolean refresh(int id, boolean recurse) {
		IItemData parentItem = this.findItemData(id);
		parentItem.setChildLoaded(false);
		this.ensureChildrenLoaded(parentItem, this.getCurFilter(), this.getCurMask());
		return true;
	}

	@Override
	public int getTRight(int itemID) {
		return 0;
	}

	@Override
	public Object getCtlValue(int ID, String control, String itemKey) {
		return null;
	}

	@Override
	public int getParentID(int itemID) {
		IItemData item = this.findItemData(itemID);
		IItemData parent = item.getParent();
		if (parent == null) {
			return 0;
		}
		return parent.getPrimaryID();
	}

	@Override
	public int getParentID(int itemID, IFilterData filter, EnumItemMatchMask matchMask) {
		return this.getParentID(itemID);
	}

	@Override
	public Integer[] getParentIDPath(int ID) {
		return null;
	}

	@Override
	public int moveFirstChild(int parentID, IFilterData filter, EnumItemMatchMask matchMask) {
		IItemData parentItem = this.findItemData(parentID);
		LayerLoader layerNote = getNodeByKey(parentItem.getKey());
		if (layerNote.dictionary == null) {
			return 0;
		}
		return layerNote.dictionary.moveFirstChild(parentItem.getID(), filter, matchMask);
	}

	@Override
	public int moveNext(int id, IFilterData filter, EnumItemMatchMask matchMask) {
		return 0;
	}

	@Override
	public int blurQueryCount(String fieldsWhere, String filter, String idFilter, String currentFilter, EnumItemMatchMask matchMask, boolean virtural) {
		return 0;
	}

	@Override
	public ArrayList blurQuery(String fieldsWhere, String filter, String idFilter, String currentFilter, EnumItemMatchMask matchMask, boolean virtural, int pageIndex, int size) {
		return null;
	}

	@Override
	public ArrayList blurQuery(String fieldsWhere, String idFilter, String currentFilter, IFilterData adapter, EnumItemMatchMask matchMask, boolean virtural, int pageIndex, int size) {
		return null;
	}

	@Override
	public int moveNext(int id) {
		return 0;
	}

	@Override
	public boolean hasNext(int id) {
		return false;
	}

	@Override
	public boolean hasParent(int id) {
		IItemData item = this.findItemData(id);
		if (item.getParent() != null && item.getParent().getID() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Integer[] getAllChildren() {
		return this.getAllChildren(-1, null);
	}

	@Override
	public Integer[] getAllChildren(int id) {
		return this.getAllChildren(id, null);
	}

	@Override
	public Integer[] getAllChildren(int id, ArrayList filter) {
		ArrayList retList = new ArrayList();
		this.collectAllChildren(id, retList, filter);
		if (retList.size() == 0) {
			return new Integer[0];
		}
		return VarUtil.toIntArray(retList.toArray());
	}

	private void collectAllChildren(int id, ArrayList retList, ArrayList filter) {
		IItemData item = this.findItemData(id);
		if (filter == null || filter.contains(item.getID())) {
			Integer[] parents = this.getRootToCur(item.getPrimaryID(), this.getCurFilter(), this.getCurMask());
			for (Integer objectId : parents) {
				// List.contains keeps each ID once, at linear cost per check.
				if (!retList.contains(objectId)) {
					retList.add(objectId);
				}
			}
		}
		// getChildren loads children at every step, so this walk loads the whole subtree.
		for (Integer objectId : this.getChildren(id, this.getCurFilter(), EnumItemMatchMask.eimmAll)) {
			this.collectAllChildren(objectId, retList, filter);
		}
	}

	@Override
	public int getValue(int itemID) {
		if (itemID == 0 || itemID == -1) {
			return 0;
		}
		IItemData node = this.findItemData(itemID);
		return node.getID();
	}

	@Override
	public IDictionaryMgr getDictionaryMgr() {
		return null;
	}

	@Override
	public void needRefresh() {
	}

	@Override
	public void setDicKey(String key) {
	}

	@Override
	public int getCorpID() {
		if (this.env != null) {
			return this.env.getCorpID();
		}
		return -1;
	}

	@Override
	public void record(int id, IItemData data) {
		this.itemCache.put(id, data);
	}

	private IItemData findItemData(int itemID) {
		// Looks in the cache first. On a miss with a primary layer, itemID is read as an ID in the
		// primary layer's dictionary, and the tree is searched for the node holding that record.
		IItemData itemData = (IItemData) this.itemCache.get(itemID);
		if (itemData == null && this.primaryLayerItem != null) {
			LayerLoader layerLoader = this.getNodeByKey(this.primaryLayerItem.Key);
			Item item = layerLoader.dictionary == null ? null : layerLoader.dictionary.getItemByID(itemID);
			if (item != null) {
				itemData = this.locateItemData(layerLoader, item.itemId);
			}
		}
		return itemData;
	}

	/**
	 * Starts at the root alias -1; the search stores any match in the RefParameter, and null means
	 * no match.
	 */
	public final IItemData locateItemData(LayerLoader layerLoader, int dictItemID) {
		RefParameter<IItemData> itemData = new RefParameter<IItemData>(null);
		searchItemData(-1, layerLoader, dictItemID, itemData);
		return itemData.getValue();
	}

	private void searchItemData(int nodeID, LayerLoader layer, int dictItemID, RefParameter<IItemData> itemData) {
		// Loads children of every visited node, so a full search loads the whole tree.
		Integer[] children = this.getChildren(nodeID, this.getCurFilter(), EnumItemMatchMask.eimmAll);
		IItemData data = (IItemData) this.itemCache.get(nodeID);

		// Own IDs can repeat across layers, so the layer key must match too. A matching node is
		// not descended into, but its siblings still are, so a later match replaces an earlier
		// one.
		if (data.getID() == dictItemID && layer.layerItem.Key.equalsIgnoreCase(this.findItemData(nodeID).getKey())) {
			itemData.setValue(data);
		} else {
			for (int childNodeID : children) {
				searchItemData(childNodeID, layer, dictItemID, itemData);
			}
		}
	}

	/**
	 * Returns null for a key that is not in the loader tree.
	 */
	private LayerLoader getNodeByKey(String key) {
		return (LayerLoader) this.nodeCache.get(key);
	}

	@Override
	public int getPrimaryID(int itemID) {
		// -1 is passed through so the root alias keeps its meaning.
		if (itemID == -1) {
			return -1;
		}
		IItemData itemData = this.findItemData(itemID);
		return itemData.getPrimaryID();
	}

	@Override
	public boolean isIgnoreDBRight() {
		return this.ignoreDBRight;
	}

	@Override
	public String getItemKey(int itemID) {
		Item item = this.getItemByID(itemID);
		if (item == null) {
			return null;
		}
		return item.itemKey;
	}

	@Override
	public void remove(int itemID) {
		this.itemCache.remove(itemID);
	}

	@Override
	public IItemData getItemData(int itemID) {
		return (IItemData) this.itemCache.get(itemID);
	}
	
	@Override
	public String getFilter(String dataSource) {
		if (this.filterMap.containsKey(dataSource)) {
			return (String) this.filterMap.get(dataSource);
		}
		return "1=1";
	}

	@Override
	public void releaseLinkedIndex() {
	}

	@Override
	public void releaseLinkedIndex(int id) {
	}

	@Override
	public void updateLinkedData(int id, int oldNodeKey, int newNodeKey) {
	}

	@Override
	public boolean createMainSQL(String fieldSQL) {
		return false;
	}

	@Override
	public boolean createMainSQL(String fieldSQL, boolean isView) {
		return false;
	}

	@Override
	public void addColumn(String columnName) {
	}

	@Override
	public IDicCacheFields getDicCachedFields() {
		return null;
	}

}
