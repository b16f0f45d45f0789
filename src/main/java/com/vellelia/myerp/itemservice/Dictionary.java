/*
 * Serves a tree-shaped data dictionary described by bill metadata, whose items carry id, parent,
 * level, left/right bounds and status. Rows are loaded from the database on demand into a
 * per-instance cache, which then answers lookups, tree navigation, captions and searches. The
 * constructor picks a tree policy from the metadata and builds id SQL templates through it;
 * resetCache then has createMainSQL build one SQL template per cache table and optionally loads
 * everything. createMainSQL rewrites templates under the cache's write lock, while each loader
 * formats them under the read lock. Many methods share the current item, the current filter and a
 * per-thread match mask.
 */
package com.vellelia.myerp.itemservice;

import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.EnumKeyMode;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.globalformula.ParseDependVisitor;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.LinkedHashMapKeyIgnoreCase;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IDicCacheFields;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.core.MultiLanguage;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.Exp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

import javax.swing.Icon;

import org.apache.commons.lang.StringUtils;

import unnamed.ChainDictionaryBase;
import unnamed.DicCacheTable;
import unnamed.DicValueDependFinder;
import unnamed.DictCache;
import unnamed.DictItemCache;
import unnamed.ItemFilterData;
import unnamed.ItemTreeAccessor;
import unnamed.Singleton;
import unnamed.TreeQueryBuilder;

public class Dictionary implements IDictionary {
	/**
	 * Aliases of the two NodeType values; getIcon compares against LEAF and getShowText against
	 * BRANCH_WITH_CHILD.
	 */
	public final static NodeType LEAF = NodeType.LEAF;
	public final static NodeType BRANCH_WITH_CHILD = NodeType.BRANCH;

	/**
	 * Only stored and returned by the setNeedClearDicTree/isNeedClearDicTree pair.
	 */
	private boolean needClearDicTree = false;

	protected Env env;
	private String itemKey;
	private final String whereClause;
	private BillMetaLinkedTable metaTable;
	private ICache cache;

	/**
	 * Built once in the constructor by the tree policy. It is formatted with a single item id in
	 * loadItem; its "%s" is filled by String.format.
	 */
	private String itemIdSQL;
	/**
	 * Built by the tree policy; loadMissingIds fills it with a comma-separated list of ids.
	 */
	private String idListSQL;
	/**
	 * Id-selecting SQL for the whole dictionary; loadAllData feeds it into every template.
	 */
	private String allIdSQL;
	/**
	 * Rebuilt by createMainSQL. It holds a "<whereclause>" placeholder and usually a "%s" slot,
	 * and it wraps an id subquery so that the detail-table templates and buildBlurSQL can select
	 * ids through the same joins and cluster condition as the primary table.
	 */
	private String idInSQL;

	/**
	 * Set once the first tree level or all data is in the cache; navigation methods load level one
	 * while it is false.
	 */
	private boolean dataLoaded = false;

	/**
	 * Both created lazily in buildBlurSQL, which stores the generated SQL in them.
	 */
	private HashMap locateSqlCache;
	private HashMap blurSqlCache;
	private String itemCaptionExpr;
	/**
	 * Filters keyed case-insensitively by their normalized text. The map is cleared when it
	 * already holds more than three entries before an insert, so it never holds more than four.
	 */
	private LinkedHashMapKeyIgnoreCase filterCache;
	private ChainDictionaryBase treePolicy;
	private IDictionaryMgr dictMgr;
	/**
	 * Handed out by allocOneClue with post-increment, so the first call returns 0.
	 */
	private int clueCounter = 0;
	/**
	 * Per-thread match mask written by setMaskContext at the start of lookups and read by
	 * getCurMask. A thread that never set one reads null.
	 */
	private ThreadLocal maskHolder = new ThreadLocal();
	private IFilterData curFilter;
	/**
	 * Starts at -1 and is reset to -1 by resetCache. Every load passes the current value to
	 * loadSuperItemData and stores the value it returns.
	 */
	private volatile int stampID = -1;
	/**
	 * Recorded by refresh(int, boolean) in cache-all mode and reported by getIfRefreshDicCombo.
	 */
	private boolean refreshDicCombo = false;
	private final boolean ignoreDBRight;
	private boolean captionParsed = false; // 防止下面的 captionField 解析多次.
	private String captionField = null; // Item 的 Caption 属性所使用的字段, 这里需要提供出来供外部参考.

	/**
	 * Null means no override, so isCacheAll falls back to the metadata's DicCacheAll.
	 */
	private Boolean cacheAllFlag = null;
	/**
	 * Memoizes, per property name, the column name that resolveItemValue resolved it to. This
	 * avoids repeating the metadata lookup and table qualification.
	 */
	private HashMap realFieldMap = new HashMap();
	/**
	 * Static and shared by every instance; getIcon loads all six on the first call that finds
	 * rootIcon null.
	 */
	private static Icon rootIcon;
	private static Icon branchIcon;
	private static Icon deletedIcon;
	private static Icon initIcon;
	private static Icon inUseIcon;
	private static Icon forUseIcon;
	/**
	 * Cursor item. loadItem checks it before the cache, and setCurrentItem returns -2 when it is
	 * cleared.
	 */
	private transient Item currentItem;

	@Override
	public IDictionaryMgr getDictionaryMgr() {
		return this.dictMgr;
	}

	/**
	 * The order of steps matters. The tree policy must exist before loadChildren and before the
	 * three id SQL templates it builds. resetCache runs last because createMainSQL needs
	 * metaTable, whereClause and the policy. dictMgr is still null while this runs, since the
	 * public constructor assigns it afterwards.
	 */
	private Dictionary(Env env, String itemKey, String whereClause,
					   boolean ignoreDBRight) {
		this.env = env;
		this.ignoreDBRight = ignoreDBRight;

		// Only logs the missing DSN; construction continues.
		if (StringUtil.isEmpty(this.getEnv().getDSNWithNoPrefix())) {
			DebugUtil.error("这个地方的dsn不应该为null",
					new RuntimeException("dsn is null"));
		}

		// An unknown item key aborts construction with a RuntimeException.
		BillMetaTable tempMetaTable = BillUIHelp.getBillMetaData().MetaTables
				.Item(itemKey);
		if (tempMetaTable == null) {
			throw new RuntimeException("字典不存在: key=" + itemKey);
		}

		this.metaTable = tempMetaTable.getLinkedTable();

		// A DicTreePolicy of 1 selects TreeQueryBuilder; any other value selects ItemTreeAccessor.
		switch(this.metaTable.DicTreePolicy){
			case 1:
				this.treePolicy = new TreeQueryBuilder(this, this.metaTable);
				break;
			default:
				this.treePolicy = new ItemTreeAccessor(this, this.metaTable, ignoreDBRight);
		}

		String primaryTable = this.metaTable.PropItems
				.Item(this.metaTable.getDictPrimaryTableIndex()).TableName;
		treePolicy.loadChildren(primaryTable, ignoreDBRight);

		// The cluster filter arguments always come from table index 1: whether it has a corp id
		// and its cluster column name. The env's cluster id is passed as a string.
		boolean dicHasCorpID = this.metaTable.DicHasCorpID(1);
		String corpIDStr = VarUtil.toString(Integer.valueOf(this.getEnv().getClusterID()));
		String dicHasCorpID1 = this.metaTable.getClusterColumnName(1);
		this.itemIdSQL = treePolicy.getSelectSql(corpIDStr, primaryTable,
				ignoreDBRight, dicHasCorpID, dicHasCorpID1);
		this.idListSQL = treePolicy.getCountSql(corpIDStr, primaryTable,
				ignoreDBRight, dicHasCorpID, dicHasCorpID1);
		this.allIdSQL = treePolicy.buildIdSelectSql(primaryTable,
				ignoreDBRight);

		this.itemKey = itemKey;
		this.whereClause = whereClause;

		// The caption expression is chosen in priority order: the user's saved favorite, then the
		// metadata's DictShowCaption, then a default of code and name. For key MATERIAL whose
		// metadata has a MODEL field, Model is appended to that default.
		itemCaptionExpr = FavoriteTool.getInstance(this.getEnv()).getFavorite(
				"DictItemCaptionGroup", this.itemKey);
		if (StringUtil.isBlankOrNull(itemCaptionExpr)) {
			this.itemCaptionExpr = this.metaTable.DictShowCaption;
			if (StringUtil.isBlankOrNull(this.itemCaptionExpr)) {
				if (this.itemKey.equalsIgnoreCase("MATERIAL")) {
					boolean isProduct = this.metaTable.MetaFields
							.exists("MODEL");// 产品信息处理过 Model 字段.
					if (isProduct) {
						this.itemCaptionExpr = "DicValue(CODE)&\" \"&DicValue(NAME)&\" \"&DicValue(Model)";
					} else {
						this.itemCaptionExpr = "DicValue(CODE)&\" \"&DicValue(NAME)";
					}

				} else {
					this.itemCaptionExpr = "DicValue(CODE)&\" \"&DicValue(NAME)";
				}
			}
		}

		// Creates the cache and builds the main SQL for the default column set; a null field means
		// no extra column is requested.
		this.resetCache(null, false);
	}

	public Dictionary(Env sender, String itemKey, String whereClause,
			IDictionaryMgr dictMgr, boolean ignoreDBRight) {
		// dictMgr is assigned only after the private constructor, including its resetCache call,
		// has finished.
		this(sender, itemKey, whereClause, ignoreDBRight);
		this.dictMgr = dictMgr;
	}

	/*
	 * 这里没有 synchronized,保证单线程调用是可靠的,
	 * 如果 多线程使用 本方法,请自己注意多线程同步问题
	 *
	 * @see com.vellelia.myerp.itemservice.IDictionary#getDicCachedFields()
	 */
	@Override
	public IDicCacheFields getDicCachedFields() {
		return this.cache.getDicCachedFields();
	}

	@Override
	public ChainDictionaryBase getTreePolicy() {
		return this.treePolicy;
	}

	@Override
	public String getDBRightReplace(boolean enterpriseLevel) {
		// Enterprise level gets an always-true " 1=1 " condition. Otherwise it gets the
		// "<dbrights>" token that appears in the SQL built here.
		String replace;
		if (enterpriseLevel) {
			replace = " 1=1 ";
		} else {
			replace = " <dbrights> ";
		}
		return replace;
	}

	/**
	 * Releases each cached filter's loaded data but keeps the entries, so newFilter can still
	 * return them.
	 */
	private void releaseFilters() {
		if (this.filterCache == null) {
			return;
		}
		Iterator iterator = this.filterCache.values().iterator();
		while (iterator.hasNext()) {
			IFilterData ifd = (IFilterData) iterator
					.next();
			ifd.releaseData();
		}
	}

	@Override
	public IFilterData newFilter(String filterString) {
		return newFilter(filterString, true);
	}

	@Override
	public IFilterData newFilter(String filterString, boolean tempPara) {

		if (StringUtil.isBlankOrNull(filterString)) {
			return null;
		}
		String sFilter = filterString.trim();
		String lSP = StringUtil.left(sFilter, 4);
		if (lSP.equalsIgnoreCase("AND")) {
			lSP = sFilter.substring(4);
		}

		lSP = StringUtil.left(sFilter, 3);
		if (lSP.equalsIgnoreCase("OR")) {
			lSP = sFilter.substring(3);
		}

		// References to the uppercased group table are rewritten to the table at index 1. For
		// example, with group table "grp" and table name "T1", "GRP.X=1" becomes "T1.X=1"; the
		// replace is case-sensitive, so a lowercase "grp." is left alone.
		if (this.metaTable.getDicGroupTable().length() > 0) {
			sFilter = sFilter.replace(this.metaTable.getDicGroupTable().toUpperCase() + ".", //
					this.metaTable.getTableName(Integer.valueOf(1)) + ".");
		}

		if (sFilter.trim().length() <= 0) {
			return null;
		}

		// 缓存下的过滤条件不重新执行查询
		IFilterData cacheFilterData = this.getCurFilter();
		// Reusing the current filter avoids building a new filter object and rerunning its query.
		if (cacheFilterData != null
				&& sFilter.equalsIgnoreCase(cacheFilterData.getFilterString())) {
			return cacheFilterData;
		}
		if (this.filterCache == null) {
			this.filterCache = new LinkedHashMapKeyIgnoreCase();
		}

		IFilterData fd = null;
		if (this.filterCache.containsKey(sFilter)) {
			fd = (IFilterData) this.filterCache.get(sFilter);
		} else {
			if (StringUtil.left(sFilter, 1).equalsIgnoreCase("#")) {
				fd = new ItemFilterData(this.metaTable, sFilter, this.whereClause, this);
			} else {
				fd = new FilterData(this.metaTable, sFilter, this.whereClause, this);
			}
			// The clear happens before the insert, so the map never exceeds four entries.
			if (this.filterCache.size() > 3) {
				this.filterCache.clear();
			}
			if (tempPara) {
				this.filterCache.put(sFilter, fd);
			}
		}

		return fd;
	}

	/**
	 * 句柄的显示文本配置
	 *
	 * @return String
	 */
	@Override
	public String getItemCaptionConfig() {
		return this.itemCaptionExpr;
	}

	@Override
	public void setItemCaptionConfig(String captionExpression) {
		this.itemCaptionExpr = captionExpression;
		// Saved under the same favorite group and key that the constructor reads, so the
		// expression applies to dictionaries built later.
		FavoriteTool.getInstance(this.getEnv()).setFavorite(
				"DictItemCaptionGroup", this.itemKey, this.itemCaptionExpr);
	}

	@Override
	public String getItemKey() {
		return this.itemKey;
	}

	@Override
	public String getWhereclause() {
		return this.whereClause;
	}

	private DicCacheTable loadCacheTable(ArrayList fields, int tableIndex) {
		// Maps each DB column name to its position inside the cached row. Table 0 skips its first
		// seven fields and shifts positions down by seven; for example, field 9 of table 0 gets
		// column index 2. A repeated column name keeps its first position.
		DicCacheTable cTable = this.cache.getCacheTable(tableIndex);
		int size = fields.size();
		// 第一张表的前 7 个字段不进入列索引
		int offset = tableIndex == 0 ? 7 : 0;
		for (int i = offset; i < size; i++) {
			BillMetaField fld = (BillMetaField) fields.get(i);
			String colName = fld.DBColumnName;
			if (!cTable.getCols().containsKey(colName)) {
				cTable.getCols().put(colName, Integer.valueOf(i - offset));
			}
		}
		return cTable;
	}

	private String buildSelectColumns(ArrayList flds, boolean englishEffect) {
		// Every column is emitted with a leading comma, and substring(1) drops the first one.
		// Callers must pass at least one field, because substring(1) on an empty string throws.
		// Columns whose text repeats, ignoring case, are emitted once.
		String sb = "";
		int size = flds.size();
		// 用此hashSet来过滤重复的列
		HashSet sortSet = new HashSet();
		for (int i = 0; i < size; i++) {
			BillMetaField fld = (BillMetaField) flds.get(i);
			int billLoc = fld.getDBLocation();
			String tableName = this.metaTable.getTableName(billLoc);

			// The tree policy may supply its own column expression; a null return means a plain
			// column is built below.
			String column = this.treePolicy.getNodeTypeColumnSql(tableName, fld,
					this.metaTable.getDicHasParentID());
			if (column == null) {
				// Table names that contain a space are alias forms and get no prefix.
				String prx = tableName.contains(" ") ? "" : tableName + ".";
				String sourceColumnName = UtilSQL.SQLFormatName(
						this.getEnv(), fld.DBColumnName);
				if (englishEffect) {
					BillMetaField fTempFld = this.metaTable.MetaFields
							.GetFieldByDBColumn("FOREIGN" + sourceColumnName,
									billLoc);
					// In a non-default language a FOREIGN column falls back to the base column
					// when empty. For CODE in table T this yields ",case when T.FOREIGNCODE=''
					// then T.CODE else T.FOREIGNCODE end as CODE".
					if (fTempFld != null) {
						// 英文环境下, 有英文字段的, 使用英文. 没有的, 用中文.
						column = ",case when "
								+ prx
								+ "FOREIGN"
								+ sourceColumnName
								+ "=''"
								+ " then "
								+ prx + sourceColumnName + " else "
								+ prx + "FOREIGN" + sourceColumnName + " end"
								+ " as " + sourceColumnName;
					} else {
						column = "," + prx + sourceColumnName;
					}
				} else {
					column = "," + prx + sourceColumnName;
				}
			}

			if (!sortSet.contains(column.toLowerCase())) {
				sortSet.add(column.toLowerCase());
				sb = sb + column;
			}
		}

		return sb.substring(1);
	}

	private String buildJoinClause() {
		// 主表
		String tABName = this.metaTable.PropItems.Item(
				this.metaTable.getDictPrimaryTableIndex()).TableName;
		String ret = tABName;
		int tableCount = this.metaTable.GetTableCount();
		for (int i = this.metaTable.getDictPrimaryTableIndex() + 1; i <= tableCount; i++) {
			if (isSingleTableAt(i)) {
				// 明细表
				BillMetaTablePropItem pi = this.metaTable.PropItems.Item(i);
				String detailaTABName = pi.TableName;
				// 主表和明细表连接的字段
				String IdName = new StringBuilder()
						.append(tABName)
						.append(".ID=")
						.append(detailaTABName)
						.append(".")
						.append(this.metaTable.PropItems.Item(i).BillIDField.DBColumnName)
						.append(" ").toString();

				ret = ret + " left join " + detailaTABName + " on "
						+ IdName;
			}
		}
		return ret;
	}

	private boolean isSingleTableAt(int i) {
		// Tests against this instance's metadata and where clause.
		return isSingleTable(metaTable, i, whereClause);
	}

	/**
	 * A table counts as single when the metadata says so, or when the where clause mentions its
	 * name ignoring case. A null or empty clause adds nothing.
	 */
	public static boolean isSingleTable(BillMetaLinkedTable tabl, int i, String cls) {
		if (tabl.IsSingleTable(i)) {
			return true;
		}
		if (cls == null || cls.length() == 0)
			return false;
		// 这里只简单判断 whereClause 中是否包含该表名.
		else {
			return StringUtils.containsIgnoreCase(cls,
					tabl.PropItems.Item(i).TableName);
		}
	}

	private String buildClusterCondition() {

		String ret = this.metaTable.DicGroupFilter;
		if (ret != null && ret.length() > 0 && ret.length() > 3
				&& !StringUtil.left(ret.trim(), 4).equalsIgnoreCase("AND ")
				&& !StringUtil.left(ret.trim(), 3).equalsIgnoreCase("OR ")) {
			ret = " and " + ret;
		}

		int tableCount = this.metaTable.PropItems.Count();
		for (int i = 1; i <= tableCount; i++) {
			if (isSingleTableAt(i) && //
					this.metaTable.DicHasCorpID(i)) {

				if (ret == null)
					ret = "";
				String dicHasCorpID1 = this.metaTable.getClusterColumnName(i).toUpperCase();
				String tableName = this.metaTable.PropItems.Item(i).TableName.toUpperCase();
				ret += " and (" + tableName + "." + dicHasCorpID1 + "=" + this.getEnv().getClusterID() + " or "
						+ tableName + "." + dicHasCorpID1 + "=-1)";
				break;
			}
		}
		return ret == null ? "" : ret;
	}

	@Override
	public BillMetaLinkedTable getMetaTable() {
		return this.metaTable;
	}

	@Override
	public int getStampID() {
		return this.stampID;
	}

	private void loadSubLevel(Integer nodeId, Integer targetLevel, IFilterData tempFilter) throws SQLException
	{
		ReadWriteLock lock = this.cache.getSQLCacheLock();
		Lock rLock = lock.readLock();

		try {
			rLock.lock();
			String extra = buildExtraWhere();
			String selectClause = this.treePolicy.buildChildQuery(extra, targetLevel, nodeId);
			// The extra where text is injected before formatting, so "<whereclause>" is replaced
			// first and then "%s" receives the child query.
			String inClause = String.format(injectWhereClause(this.idInSQL, extra), selectClause);

			String[] sqlTemplates = this.cache.getMainSQL();
			int sqlSize = sqlTemplates.length;
			String[] builtSql = new String[sqlSize];
			builtSql[0] = String.format(injectWhereClause(sqlTemplates[0], extra), selectClause);
			for (int i = 1; i < sqlSize; i++) {
				builtSql[i] = String.format(sqlTemplates[i], inClause);
			}

			RefParameter rowsOut = new RefParameter();
			RefParameter tranion = new RefParameter();

			// The stamp is sent with the request and replaced by the returned one; tranion carries
			// change parameters back.
			this.stampID = BKMItemDBProcess.loadSuperItemData(this.itemKey, builtSql, rowsOut, this.stampID, tranion,
					this.metaTable.getTableName(1), this.getEnv());

			Integer[] changeParams = (Integer[]) tranion.refValue;
			// Exactly three integers mean the cache must be updated with them first. Afterwards,
			// dataLoaded is cleared and the cursor dropped, because cached rows may no longer
			// match.
			if (changeParams != null && changeParams.length == 3) {
				this.cache.updateData(changeParams[0], changeParams[1], changeParams[2]);
				this.dataLoaded = false;
				setCurrentItem(null);
			} else {
				BKRowSet[] arrayTemp = (BKRowSet[]) rowsOut.refValue;
				// An empty first row set means there are no children to append, so the method
				// returns without marking the parent loaded.
				if (arrayTemp.length > 0 && arrayTemp[0].bkSize() == 0) {
					return;
				}
			}

			this.cache.appendData((BKRowSet[]) rowsOut.refValue, this.treePolicy);
			refreshCurrentItem();

			// Node 0 is the root, which has no cached item to mark as loaded.
			if (nodeId.intValue() > 0) {
				Item p = this.cache.getItem(nodeId, null, EnumItemMatchMask.eimmAll,
						this.treePolicy);
				p.setLoaded(this.getTreePolicy(), true);
			}

		} finally {
			try {
				rLock.unlock();
			} catch (Throwable e) {
				DebugUtil.error("pGetSubLevel时解锁失败", e);
			}
		}
	}

	private void resetCache(String newLoadingField, boolean autoRefreshCurrent) {

		if (this.cache == null) {
			synchronized (this) {
				if (this.cache == null) {
					if (this.metaTable.isNewChainItem()) {
						this.cache = new DictItemCache(this);
					} else {
						this.cache = new DictCache(this);
					}
				}
			}
		}

		boolean succ = createMainSQL(newLoadingField, false);
		if (!succ) {
			return;
		}

		this.stampID = -1;
		this.cache.releaseAll(true);

		if (this.isCacheAll()) {
			// 所有数据一次性读入Data中
			loadAllData();
			this.dataLoaded = true;
		} else {
			this.dataLoaded = false;
		}

		if (autoRefreshCurrent && this.currentItem != null) {
			int tID = this.currentItem.itemId;
			// Clearing the cursor first stops loadItem from answering with the stale current item.
			setCurrentItem(null);
			setCurrentItem(this.loadItem(tID, null, null, false));
		}

	}

	@Override
	public void addColumn(String billMetaColumn) {
		resetCache(billMetaColumn, true);
	}

	/**
	 * Used when an item returns the Singleton marker for a column that is not loaded. The SQL is
	 * rebuilt to include the column, and the manager is told so that linked dictionaries add it
	 * and release their data. The cursor is then re-fetched.
	 */
	private void addColumnAndReload(String DBColumn) {
		resetCache(DBColumn, false);
		if (this.dictMgr != null) {
			this.dictMgr.addColumn(this, DBColumn);
			this.dictMgr.releaseLinkedDict(this);
		}
		if (this.currentItem != null) {
			int tID = this.currentItem.itemId;
			setCurrentItem(null);
			setCurrentItem(this.loadItem(tID, null, null, false));
		}
	}

	@Override
	public boolean createMainSQL(String newLoadingField) {
		// This overload throws when the field does not exist.
		return createMainSQL(newLoadingField, true);
	}

	@Override
	public boolean createMainSQL(String newLoadingField,
			boolean throwErrorWhenNotExist) {

		if (newLoadingField != null) {
			BillMetaField field = this.metaTable
					.GetFldByDicProp(newLoadingField, this.getWhereclause());
			if (field == null) {
				if (throwErrorWhenNotExist) {
					throw new RuntimeException("在定义的配置" + this.itemKey
							+ " WhereClause:" + this.getWhereclause()
							+ "中不存在字段:" + newLoadingField);
				}
				return false;
			}
		}

		boolean containsFieldSQL = this.cache
				.containsFieldSQL(newLoadingField);
		if (containsFieldSQL) {
			return true;
		}
		ReadWriteLock lock = this.cache.getSQLCacheLock();
		Lock wLock = lock.writeLock();

		try {
			wLock.lock();
			containsFieldSQL = this.cache.containsFieldSQL(newLoadingField);
			if (containsFieldSQL) {
				return true;
			}

			this.cache.pGetLoadingColumns(newLoadingField);
			int tableCount = this.cache.tableSize(); // 分表规则个数
			this.cache.initMainSQL(tableCount);

			for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
				// 加载数据库字段对象
				IDicCacheFields dcfs = this.cache.getDicCachedFields();

				// 取得字段为tableIndex条件下排过序的字段
				ArrayList fields = dcfs.getTableFields(tableIndex);

				// Fewer than two fields for any table is treated as a configuration error.
				if (fields.size() < 2) {
					throw new RuntimeException(App.translate("系统错误,字段配置错误."));
				}

				// Only table 0 can take the joined form for dictionaries with several single
				// tables.
				boolean specIDDict = tableIndex == 0 ? dcfs.hasMultiSingleTable() : false;

				// 取得指定表的索引,因为可能存在多表公用情况,返回真实索引.
				int realTableIndex = this.cache.getDicCachedFields()
						.getTableIndex(tableIndex);
				BillMetaTablePropItem prop = this.metaTable
						.getTablePropItem(realTableIndex);
				String tableName = prop.TableName;
				String idFieldName = prop.BillIDField.DBColumnName;
				// A non-default language switches buildSelectColumns to FOREIGN columns where they
				// exist.
				boolean englishEffect = this.getEnv().getLangID() != DataConstant.DEFAULT_LANGID;

				String sql;
				// Joined form: the "%s" slot takes the id list or subquery, and "<whereclause>" is
				// left for injectWhereClause.
				if (specIDDict) {
					String fromClause = this.buildJoinClause();
					sql = "select "
							+ this.buildSelectColumns(fields, englishEffect)
							+ " from " + fromClause + " where " + tableName + "."
							+ idFieldName + " in (%s)"
							+ this.buildClusterCondition()
							+ " <whereclause> " + " order by " + tableName + "."
							+ idFieldName;

					this.idInSQL = "select " + tableName + ".id from "
							+ fromClause + " where " + tableName
							+ ".id in (%s)" + this.buildClusterCondition() + " <whereclause>";
				} else {
					// Detail tables are read alone, ordered by their id field and then their
					// primary field, so rows of one item are adjacent.
					if (realTableIndex != this.metaTable.getDictPrimaryTableIndex()) {
						sql = "select "
								+ this.buildSelectColumns(fields, englishEffect)
								+ " from " + tableName + " where "
								+ idFieldName + " in (%s)" + " order by "
								+ idFieldName + "," + tableName + "."
								+ prop.GetPrimaryField().DBColumnName;
					} else {
						String fromClause = this.buildJoinClause();
						String prefix = tableName.contains(" ") ? "" : tableName
								+ ".";
						sql = "select "
								+ this.buildSelectColumns(fields, englishEffect)
								+ " from " + fromClause + " where "
								+ prefix + idFieldName + " in (%s)"
								+ this.buildClusterCondition()
								+ " <whereclause> " + " order by " + prefix
								+ idFieldName;
						// Without a rights filter, a new-chain item gets an idInSQL with no "%s".
						// String.format then ignores any argument passed to it, so callers get
						// every id above zero.
						if (StringUtil.isBlankOrNull(this.metaTable.getDBRightsFilter())
								&& this.isNewChainDataItem()) {
							this.idInSQL = "select " + prefix + "id from "
									+ fromClause + " where " + prefix
									+ "id > 0 " + this.buildClusterCondition() + " <whereclause>";
						} else {
							this.idInSQL = "select " + tableName + ".id from "
									+ fromClause + " where " + tableName
									+ ".id in (%s)" + this.buildClusterCondition() + " <whereclause>";
						}
					}
				}

				this.cache.setMainSQL(tableIndex, sql);
				String tableWithAlias = dcfs.getTableName(tableIndex);
				String tabKey;
				// The cache table key is the alias after the last space; for "T_MAT m" the key is
				// "m".
				if (tableWithAlias.indexOf(" ") >= 0) {
					tabKey = tableWithAlias.substring(tableWithAlias
							.lastIndexOf(" ") + 1);
				} else {
					tabKey = tableWithAlias;
				}

				DicCacheTable table = this.loadCacheTable(fields, tableIndex);
				table.setKey(tabKey);
				this.cache.setCacheTable(tableIndex, table);
			}

			// Bumping the version and recording the field happen inside the lock, so readers see
			// them together with the templates.
			this.cache.addTableVersion();
			this.cache.setFieldInSQL(newLoadingField);
		} finally{
			try {
				wLock.unlock();
			} catch (Throwable e) {
				DebugUtil.error("createMainSQL时解锁失败", e);
			}
		}
		return true;
	}

	private String[] createSQLs(String whereClause, String idSql, String idList) {

		ReadWriteLock lock = this.cache.getSQLCacheLock();
		Lock rLock = lock.readLock();

		try {
			rLock.lock();

			String[] cloneSQL = this.cache.getMainSQL();
			int sqlCount = cloneSQL.length;
			String[] calls = new String[sqlCount];

			calls[0] = String.format(injectWhereClause(cloneSQL[0], whereClause), idSql);

			for (int i = 1; i < sqlCount; i++) {
				calls[i] = String.format(cloneSQL[i], idList);
			}
			return calls;
		} finally {
			try {
				rLock.unlock();
			} catch (Throwable e) {
				DebugUtil.error("createSQLs时解锁失败", e);
			}
		}
	}

	@Override
	public int moveNext(int itemId) {
		return moveNext(getItemByID(itemId));
	}

	@Override
	public int moveNext(Item node) {
		return moveNextInternal(node, this.getCurFilter(), getCurMask());
	}

	@Override
	public int moveNext(int itemId, IFilterData moveFilterData, EnumItemMatchMask mask) {
		if (moveFilterData == null) {
			moveFilterData = this.getCurFilter();
		}
		if (mask == null) {
			mask = this.getCurMask();
		}
		Item node = getItemByID(itemId);
		return moveNextInternal(node, moveFilterData, mask);
	}

	private int moveNextInternal(Item node, IFilterData data, EnumItemMatchMask mask) {
		// Returns the new cursor id, or -2 when there is no next item, because
		// setCurrentItem(null) returns -2; hasNext relies on that. A null or root node starts from
		// the beginning, first loading level one if nothing is loaded and the dictionary is not
		// chain data. A top-level node also triggers that load and is then re-fetched.
		try {
			setMaskContext(mask);
			if (node == null || node.itemId <= 0) {
				if (!this.dataLoaded && !this.isChainDataItem()) {
					loadSubLevel(0, 1, null);
					this.dataLoaded = true;
				}
				return this.setCurrentItem(this.cache.locateNext(null, data, mask, true, this.treePolicy));
			}
			if (node.parentId == 0 && !isChainDataItem() && !this.dataLoaded) {
				this.dataLoaded = true; // 告诉后面的代码已经加载数据了
				loadSubLevel(0, 1, null);
				// The node is re-fetched so that navigation uses the item object now held in the
				// cache.
				node = getItemByID(node.itemId);
			}
			return this.setCurrentItem(this.cache.locateNext(node, data, mask, false, this.treePolicy));
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	public int moveFirstChild(int itemId) {
		return moveFirstChildInternal(
				this.getItemByID(itemId), this.getCurFilter(), this.getCurMask());
	}

	@Override
	public int moveFirstChild(Item node) {
		// Unlike the id overload, this one passes no filter.
		return moveFirstChildInternal(node, null, this.getCurMask());
	}

	@Override
	public int moveFirstChild(int itemId, IFilterData data, EnumItemMatchMask mask) {
		// The start item is found with the given filter, which is also used to select the child.
		return moveFirstChildInternal(getItemWithFilter(VarUtil.toInt(itemId), data), data, mask);
	}

	private int moveFirstChildInternal(Item current, IFilterData filter, EnumItemMatchMask mask) {
		// A null mask falls back to the current one. The root case matches moveNextInternal. When
		// current.matches(treePolicy) is false, the next level under current is loaded and current
		// is re-fetched before locating.
		try {
			if (mask == null) {
				mask = this.getCurMask();
			}
			setMaskContext(mask);

			if (current == null || current.itemId <= 0) {
				if (!this.dataLoaded && !this.isChainDataItem()) {
					loadSubLevel(0, 1, null);
					this.dataLoaded = true;
				}
				return this.setCurrentItem(this.cache.locateNext(null, filter, mask, true, this.treePolicy));
			}

			if (!current.matches(this.treePolicy)) {
				loadSubLevel(current.itemId, current.level + 1, null);
				current = this.getItemByID(current.itemId);
			}
			return this.setCurrentItem(this.cache.locateNext(current, filter, mask, true, this.treePolicy));

		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	public Object getFieldValue(int itemId, String propName) {
		// Uses the current filter for the value lookup.
		Item currentNode = getItemByID(itemId);
		return resolveItemValue(currentNode, propName, getCurFilter());
	}

	@Override
	public Object getFieldValue(int itemId, String propOrColumn,
			IFilterData tmpFilter) {
		Item node = getItemWithFilter(itemId, tmpFilter);
		return resolveItemValue(node, propOrColumn, tmpFilter);
	}

	private Object getItemValue(Item node, String propName) {
		return resolveItemValue(node, propName, getCurFilter());
	}

	private Object resolveItemValue(Item node, String propName, IFilterData filter) {
		// With no node, returns the field's converted null, or null for an unknown property. Names
		// without ".<ID>" are mapped once to a real column and memoized in realFieldMap. Tree
		// attributes map to their uppercase names, and fields on tables that are not single are
		// qualified as "TABLE.COLUMN". An unknown property throws BKError.
		BillMetaField fld;
		if (node == null) {
			fld = this.metaTable.GetFldByDicProp(propName,
					this.getWhereclause());
			if (fld != null) {
				return BillHelper.ConvertValue(null, fld);
			}
			return null;
		}

		if (!propName.contains(".<ID>")) {
			String nm = propName;
			String realColumn = null;
			if (this.realFieldMap.containsKey(nm)) {
				if (this.realFieldMap.get(nm) != null) {
					realColumn = (String) this.realFieldMap.get(nm);
				} else {
					DebugUtil.error("error realFields");
				}
			}
			if (realColumn == null) {
				IDicField fi = this.getPropField(nm);

				if (fi != null) {
					fld = fi.getField();
				} else {
					fld = null;
				}

				String ret;
				if (fld == null) {
					if (nm.equalsIgnoreCase("TLeft")
							|| nm.equalsIgnoreCase("TRight")
							|| nm.equalsIgnoreCase("ParentID")
							|| nm.equalsIgnoreCase("Level")
							|| nm.equalsIgnoreCase("NodeType")) {
						ret = nm.toUpperCase();
					} else {
						throw new BKError("字典" + this.metaTable.Key
								+ "中不存在属性" + nm + ",请检查配置.");
					}
				} else {
					int tableIdx = fld.getDBLocation();
					if (this.isSingleTableAt(tableIdx)) {
						ret = fld.DBColumnName;
					} else {
						ret = (this.metaTable.PropItems
								.Item(tableIdx).TableName
								+ "." + fld.DBColumnName);
					}
				}
				this.realFieldMap.put(nm, ret);
				realColumn = ret;
			}
			propName = realColumn;
		}

		// These names are read straight from the node's fields, not from loaded columns.
		if (StringUtil.instr(",ID,TLEFT,TRIGHT,LEVEL,PARENTID,NODETYPE,STATUS,",
				propName, ",")) {
			// 这些都不是真正的数据字段, 直接从节点上取.
			if (propName.equalsIgnoreCase("ID")) {
				return node.itemId;
			}
			if (propName.equalsIgnoreCase("TLEFT")) {
				return node.tLeft;
			}
			if (propName.equalsIgnoreCase("TRIGHT")) {
				return node.tRight;
			}
			if (propName.equalsIgnoreCase("LEVEL")) {
				return node.level;
			}
			if (propName.equalsIgnoreCase("PARENTID")) {
				return node.parentId;
			} else if (propName.equalsIgnoreCase("NODETYPE")) {
				return node.getNodeTypeCode();
			} else if (propName.equalsIgnoreCase("STATUS")) {
				return node.status;
			}
			assert false;
			return null;
		} else if (propName == null) {
			return null;
		} else {
			Object fieldValue = node.getValue(propName);
			// The Singleton marker means the column is not in the cache. It is added, and the item
			// is reloaded under the same filter before the value is read again.
			if (fieldValue == Singleton.getInstance()) {
				DebugUtil.debug("Dictionary FieldColumn Auto Append: "
						+ itemKey + "|" + propName);
				addColumnAndReload(propName);
				Item itemNode = loadItem(node.itemId, filter, EnumItemMatchMask.eimmAll, false);
				if (itemNode != null) {
					fieldValue = itemNode.getValue(propName);
				} else {
					fieldValue = null;
				}
			}
			// Text of multi-language fields is localized before it is returned.
			if (fieldValue != null && fieldValue instanceof String) {
				fld = this.metaTable.GetFldByDicProp(propName,
						this.getWhereclause());
				if (fld.EnableMultiLang) {
					fieldValue = MultiLanguage.INSTANCE
							.getLocalizedText(fieldValue.toString(), true);
				}
			}
			return fieldValue;
		}
	}

	@Override
	public Object getFieldDefValue(int item, String fieldName) {
		String tableName;
		Item itemNode;
		String fieldName2;
		int ix;
		int cat;
		Object ret = null;
		itemNode = this.getItemByID(item);
		if (itemNode == null) {
			return null;
		}

		ix = fieldName.indexOf(".");
		if (ix >= 0) {
			fieldName2 = fieldName.substring(ix + 1);
			tableName = fieldName.substring(0, ix);
		}

		else {
			fieldName2 = "";
			tableName = fieldName;
		}

		cat = this.metaTable.PropItems.GetTableIndexByAlias(tableName);
		String realTableName = null;
		// The real table name is set only for tables that are not single; otherwise it stays null.
		if (cat > 0 && !isSingleTableAt(cat)) {
			BillMetaTablePropItem tempItem = this.metaTable.PropItems.Item(cat);
			realTableName = tempItem.TableName;
		}

		Object[] bakID = new Object[2];
		Object defaultValue = itemNode.getValue(realTableName + ".ISDEFAULT");
		// The Singleton marker means ISDEFAULT is not loaded, so the column is added and the item
		// re-fetched.
		if (defaultValue != null && defaultValue.equals(Singleton.getInstance())) {
			DebugUtil.debug("Dictionary FieldColumn Auto Append: " + itemKey
					+ "|" + realTableName + ".ISDEFAULT");
			int tID = itemNode.itemId;
			addColumnAndReload(realTableName + ".ISDEFAULT");
			itemNode = this.getItemByID(tID);
		}

		if (itemNode == null) {
			return null;
		}

		bakID[0] = itemNode.getValue(realTableName + ".<ID>");
		bakID[1] = itemNode.getValue(realTableName + ".ISDEFAULT");

		if (bakID[1] == null) {
			return null;
		}

		if (bakID[1] instanceof Singleton) {
			return null;
		}

		Object[] tmpID = (Object[]) bakID[0];
		Object[] isDefaultID = (Object[]) bakID[1];
		Integer r = Integer.valueOf(-1);

		Object id = null;
		for (int i = 0; i < isDefaultID.length; i++) {
			if (isDefaultID[i].toString().equalsIgnoreCase("1")) {
				id = tmpID[i];
				r = Integer.valueOf(i);
				break;
			}
		}
		// 尝试找到的都不是default的
		if (r.intValue() == -1 && tmpID.length > 0) {
			id = tmpID[0];
			r = Integer.valueOf(0);
		}

		if (fieldName2.length() > 0) {
			tableName = realTableName + "." + fieldName2;
			Object fieldValue = itemNode.getValue(tableName);
			if (fieldValue == Singleton.getInstance()) {
				int reloadID = itemNode.itemId;
				addColumnAndReload(tableName);
				itemNode = this.getItemByID(reloadID);
				if (itemNode == null) {
					return null;
				}
				fieldValue = itemNode.getValue(tableName);
			}
			Object tmp[] = (Object[]) fieldValue;
			id = tmp[r.intValue()];
		}

		ret = id;
		return ret;
	}

	@Override
	public int getLevel(int itemId) {
		Item currentNode = this.getItemByID(itemId);
		// Returns 0 for a missing item.
		return currentNode != null ? currentNode.level : 0;
	}

	@Override
	public NodeType getNodeType(int itemId) {
		Item currentNode = this.getItemByID(itemId);
		return this.treePolicy.resolveNodeType(currentNode,
				this.metaTable.getDicHasParentID());
	}

	@Override
	public int setID(int itemID) {
		Item item = this.findItem(itemID, this.getCurFilter(), getCurMask());
		setCurrentItem(item);
		return this.currentItem == null ? 0 : this.currentItem.itemId;
	}

	@Override
	public int getID() {
		return this.currentItem == null ? 0 : this.currentItem.itemId;
	}

	@Override
	public boolean existsItem(int itemID) {
		Item node = this.getItemByID(itemID);
		// Items are valid only with a positive id.
		return node != null && node.itemId > 0;
	}

	@Override
	public boolean existsItem(int itemID, IFilterData filter,
			EnumItemMatchMask mask) {
		Item node = this.findItem(itemID, filter, mask);
		return node != null && node.itemId > 0;
	}

	@Override
	public Item getItemByID(int itemId) {
		// No filter and the default all-items mask.
		return loadItem(itemId, (IFilterData) null, (EnumItemMatchMask) null, false);
	}

	public final Item getItemWithFilter(int itemId, IFilterData filter) {
		return loadItem(itemId, filter, null, false);
	}

	private Item findItem(int itemID, IFilterData filter,
			EnumItemMatchMask mask) {
		return loadItem(itemID, filter, mask, false);
	}

	private Item loadItem(int itemID, IFilterData dictFilter, EnumItemMatchMask mask, boolean isGpt) {
		// Order of checks: the cursor item if it passes the filter, then the cache, then the
		// database. A null mask becomes eimmAll and is stored for this thread. A non-positive id
		// returns null. In cache-all mode a cache miss means the item does not exist, so no query
		// runs.
		if (mask == null) {
			mask = EnumItemMatchMask.eimmAll;
		}
		this.setMaskContext(mask);
		Item ret;
		if (itemID <= 0) {
			return null;
		}

		// 优先查看当前的CurrentNode
		if (this.currentItem != null && this.currentItem.itemId == itemID) {
			if (this.cache.checkItem(this.currentItem, dictFilter, mask, this.treePolicy)) {
				return this.currentItem;
			}
		}

		if (this.cache.containsItem(itemID)) {
			return this.cache.getItem(itemID, dictFilter, mask, this.treePolicy);
		}

		if (this.isCacheAll()) {
			return null;
		}

		try {
			if (!treePolicy.isNewChainItem()) {
				String extra = buildExtraWhere();
				// The id fills itemIdSQL after the where text is injected; that select then fills
				// idInSQL for the detail templates.
				String selectClause = String.format(injectWhereClause(itemIdSQL, extra), Integer.valueOf(itemID));
				String inClause = String.format(injectWhereClause(idInSQL, extra), selectClause);

				RefParameter rowsOut = new RefParameter();
				RefParameter tranion = new RefParameter();

				String[] calls = this.createSQLs(extra, selectClause, inClause);

				stampID = BKMItemDBProcess.loadSuperItemData(this.itemKey, calls, rowsOut, this.stampID, tranion,
						metaTable.getTableName(metaTable.getDictPrimaryTableIndex()), this.getEnv());

				Integer[] changeParams = (Integer[]) tranion.refValue;

				boolean loaded;
				// Change parameters force a cache update and cursor reset before the new rows are
				// appended.
				if (changeParams != null && changeParams.length == 3) {
					this.cache.updateData(changeParams[0], changeParams[1], changeParams[2]);
					this.dataLoaded = false;
					this.setCurrentItem(null);

					this.cache.appendData((BKRowSet[]) rowsOut.refValue, this.treePolicy);
					refreshCurrentItem();
					loaded = true;
				} else {
					BKRowSet[] arrayTemp = (BKRowSet[]) rowsOut.refValue;
					if (arrayTemp.length > 0 && arrayTemp[0].bkSize() == 0) {
						loaded = false;
					} else {
						this.cache.appendData(arrayTemp, this.treePolicy);
						refreshCurrentItem();
						loaded = true;
					}
				}

				ret = this.cache.getItem(itemID, dictFilter, mask, this.treePolicy);
				// If the rows loaded but the filter rejects the item, the filter's data may be
				// stale. It is released and the lookup retried once.
				if (loaded && ret == null) {
					if (dictFilter != null && dictFilter.checkByID(itemID) == false) {
						dictFilter.releaseData();
						ret = this.cache.getItem(itemID, dictFilter, mask, this.treePolicy);
					}
				}
				return ret;
			}

			if (!treePolicy.isNewChainItem()) {
				ret = null;
			} else {
				// New-chain items are built from the rows with createOneItem rather than appended
				// to the cache. The new item becomes the cursor only when a cursor already exists.
				String extra = buildExtraWhere();
				String selectClause = String.format(injectWhereClause(itemIdSQL, extra), Integer.valueOf(itemID));
				String inClause = String.format(injectWhereClause(idInSQL, extra), selectClause);

				RefParameter rowsOut = new RefParameter();
				RefParameter tranion = new RefParameter();

				String[] calls = this.createSQLs(extra, selectClause, inClause);

				this.stampID = BKMItemDBProcess.loadSuperItemData(this.itemKey, calls, rowsOut, this.stampID, tranion,
						metaTable.getTableName(metaTable.getDictPrimaryTableIndex()), this.getEnv());

				Integer[] changeParams = (Integer[]) tranion.refValue;
				boolean emptyResult = false;
				if (changeParams != null && changeParams.length == 3) {
					this.cache.updateData(changeParams[0], changeParams[1], changeParams[2]);
					this.dataLoaded = false;
					setCurrentItem(null);
				} else {
					BKRowSet[] arrayTemp = (BKRowSet[]) rowsOut.refValue;
					emptyResult = arrayTemp.length > 0 && arrayTemp[0].bkSize() == 0;
				}

				ret = null;
				if (!emptyResult) {
					Item tempItem = this.cache.createOneItem((BKRowSet[]) rowsOut.refValue, this.treePolicy);
					if (tempItem != null && this.currentItem != null) {
						this.setCurrentItem(tempItem);
					}
					ret = tempItem;
				}
			}

			// The final item must still pass the filter and mask.
			if (this.cache.checkItem(ret, dictFilter, mask, this.treePolicy)) {
				return ret;
			}
			return null;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	public boolean getIfRefreshDicCombo() {
		return this.refreshDicCombo;
	}

	@Override
	public boolean refresh(int nodeID, boolean tempPara) {
		boolean ret = false;
		releaseData(nodeID);
		if (this.dictMgr != null) {
			this.dictMgr.releaseLinkedDict(this, nodeID);
		}
		setCurrentItem(null);
		releaseFilters();

		if (this.isCacheAll()) {
			loadAllData();
			this.refreshDicCombo = tempPara;
			ret = this.cache.containsItem(nodeID);

		} else {
			Item item = this.getItemByID(nodeID);
			if (nodeID != 0 && this.cache.containsItem(nodeID) == false) {
				if (item != null) {
					ret = item.itemId == nodeID;
				} else {
					ret = true;
				}
			} else {
				this.cache.deleteSubs(item);
				int id = item != null ? item.itemId : 0;
				if (id > 0) {
					ret = this.setID(id) == id;
				} else {
					this.dataLoaded = false;
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public boolean refresh(int nodeID) {
		boolean refreshed = this.refresh(nodeID, this.refreshDicCombo);
		return refreshed;
	}

	@Override
	public void releaseData() {
		setCurrentItem(null);
		releaseFilters();

		// In cache-all mode the data is reloaded at once rather than left empty.
		if (this.isCacheAll()) {
			loadAllData();
		} else {
			if (this.cache != null) {
				this.cache.releaseAll(true);
			}
			this.dataLoaded = false;
		}
	}

	@Override
	public void releaseData(int id) {

		// An id of -1 releases everything.
		if (id == -1) {
			this.releaseData();
			return;
		}
		if (this.currentItem != null && this.currentItem.itemId == id) {
			setCurrentItem(null);
		}

		if (this.cache != null) {
			this.cache.releaseData(id);
		}

	}

	@Override
	public void releaseLinkedIndex() {
		if (this.dictMgr != null) {
			this.dictMgr.releaseLinkedDictIndex(this);
		}
	}

	@Override
	public void releaseLinkedIndex(int id) {
		if (this.dictMgr != null) {
			this.dictMgr.releaseLinkedDictIndex(this, id);
		}
	}

	@Override
	public void updateLinkedData(int id, int tleft, int tright) {
		if (this.dictMgr != null) {
			this.dictMgr.updateLinkedDictData(this, id, tleft, tright);
		}
	}

	/**
	 * 在字典中定位 propName=searchValue 的 itemNode.成功定位返回 ID,失败返回 -1
	 *
	 * @param searchValue
	 * @param propName
	 * @return
	 */
	@Override
	public int locate(String searchValue, String propName) {
		// Uses the current filter and mask.
		int i = this.locate(searchValue, propName, this.getCurFilter(),
				this.getCurMask());
		return i;
	}

	@Override
	public int locateBy(String searchValue, String propName,
			String filterString, EnumItemMatchMask mask) {
		// A blank filter string means no filter.
		IFilterData filter;
		if (StringUtil.isBlankOrNull(filterString)) {
			filter = null;
		} else {
			filter = this.newFilter(filterString);
		}
		return this.locate(searchValue, propName, filter, mask);
	}

	public final int locateByCaption(String searchValue,
			IFilterData filter, EnumItemMatchMask mask) {
		String caption = null;
		try {
			if (!this.captionParsed) {
				ASTRoot root = (ASTRoot) Exp.getParseNode(
						this.getItemCaptionConfig()).jjtGetParent();
				root.jjtAccept(new ParseDependVisitor(), new DicValueDependFinder(this));
				this.captionParsed = true;
			}
			caption = this.captionField;

		} catch (Throwable e) {
			e.printStackTrace();
		}

		int ret = -1;

		if (caption != null) {
			ret = this.locate(searchValue, caption, filter, mask);
			if (ret != -1) {
				return ret;
			}
		}

		if (caption != null && caption.equalsIgnoreCase("Code")) {
			return ret;
		} else {
			return this.locate(searchValue, "Code", filter, mask);
		}
	}

	@Override
	public int locate(String fldValue, String fldName, IFilterData usefilter,
			EnumItemMatchMask mask) {
		this.setMaskContext(mask);
		try {
			String c = fldName;
			if (StringUtil.isBlankOrNull(c)) {
				c = "CODE";
			}
			c = c.toUpperCase();
			String sql;
			int ret = this.cache.locateByValue(usefilter, mask, fldValue, c,
					this.treePolicy);
			if (ret > 0)
				return ret;

			// A cache result of -2 means the column is not loaded, so it is added before the
			// database search.
			if (ret == -2) {
				this.addColumnAndReload(c);
			}
			// MySQL string literals treat backslash as an escape, so backslashes are doubled
			// there.
			if (this.env != null && getEnv().getDBType() == EnumDBType.edbtMySQL_V) {
				fldValue = fldValue.replace("\\", "\\\\");
			}
			// The value is uppercased and its quotes doubled, so "O'K" becomes "O''K".
			sql = buildBlurSQL(c, true, true, false).replace(//
					"<value>", fldValue.toUpperCase().replace("'", "''"));

			String szWhereClause = this.whereClause;
			if (usefilter != null) {
				szWhereClause = this.whereClause + " and "
						+ usefilter.getSQLFilter();
			}
			sql = injectWhereClause(sql, szWhereClause);

			BKRowSet rs = BKMItemDBProcess.CForItemService_LoadItemData(
					this.itemKey, sql, 0, 1, this.getEnv());

			if (rs.bkSize() == 0) {
				return -1;
			}

			int id = 0;
			// Only the first row's id is used.
			if (rs.bkFirst()) {
				id = rs.bkGetInt("id");
			}

			if (this.setID(id) == id) {
				return id;
			}
			return -1;

		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	private String buildBlurSQL(String searchFieldName, boolean returnIDOnly,
			boolean isCodeOnly, boolean orderByTLeft) {

		if (this.locateSqlCache == null) {
			this.locateSqlCache = new HashMap();
		}
		if (this.blurSqlCache == null) {
			this.blurSqlCache = new HashMap();
		}
		String key = searchFieldName + "_" + orderByTLeft;
		if (returnIDOnly) {
			if (this.locateSqlCache.containsKey(key)) {
				return (String) this.locateSqlCache.get(key);
			}
		} else {
			if (this.blurSqlCache.containsKey(key)) {
				return (String) this.blurSqlCache.get(key);
			}
		}

		String selectPart = "select id from "
				+ this.metaTable.getDictPrimaryTable().TableName
				+ " where <dbrights>";
		String sql = String.format(this.idInSQL, selectPart);
		String[] fields = searchFieldName.split(",");

		if (returnIDOnly) {
			sql = sql.replace("<whereclause>", "and upper("
					+ fields[0].toLowerCase() + ") = '<value>' <whereclause>");
			sql = sql.replace("upper(code)", "code"); // 这样可以使用code索引.
			this.locateSqlCache.put(searchFieldName, sql);
			return sql;
		}

		String condition = "";

		for (String f : fields) {
			BillMetaField metaField = this.metaTable
					.GetFldByDicProp(f, this.getWhereclause());
			// Each blur field must exist and lie on a single table, or this throws.
			if (metaField == null
					|| !this.isSingleTableAt(metaField.getDBLocation())) {
				throw new RuntimeException("在字典 [" + this.itemKey
						+ "] 中不存在数据库字段 [" + f + "]");
			}
			String tableName = this.metaTable.PropItems.Item(
					metaField.getDBLocation()).TableName;
			String prefix = tableName.contains(" ") ? "" : tableName + ".";
			String column = prefix + metaField.DBColumnName;
			if (condition.length() > 0) {
				condition += " or ";
			}

			if (isCodeOnly) {
				if (this.env != null && getEnv().getDBType() == EnumDBType.edbtMySQL_V) {
					condition += " upper(" + column + ") like '%<value>%' escape '\\\\'";
				} else {
					condition += " upper(" + column + ") like '%<value>%' escape '\\'";
				}
			} else {
				if (this.env != null && getEnv().getDBType() == EnumDBType.edbtMySQL_V) {
					condition += " upper(" + column + ") like '<value>%' escape '\\\\' ";
				} else {
					condition += " upper(" + column + ") like '<value>%' escape '\\' ";
				}
			}
		}
		condition = " and (" + condition + ") <whereclause> ";

		// Sorting uses the metadata's sort SQL for chain items, otherwise the primary table's
		// tleft.
		if (orderByTLeft) {
			String clause = null;
			if (this.treePolicy.isDicChainItem()) {
				clause = this.metaTable.getDicSortSQL();
			}

			if (clause == null || clause.length() == 0) {
				String tl = this.metaTable.getDictPrimaryTable().TableName;
				tl = tl.contains(" ") ? "" : tl + ".";
				clause = tl + "tleft";
			}
			condition += " order by " + clause;
		}
		sql = sql.replace("<whereclause>", condition);
		this.blurSqlCache.put(searchFieldName, sql);
		return sql;
	}

	@Override
	public ICache getCache() {
		return this.cache;
	}

	@Override
	public boolean isCacheAll() {
		// An explicit setCacheAll value overrides the metadata.
		if (this.cacheAllFlag != null) // 优先使用调用 IDictionary 接口setCacheAll指定的
			return this.cacheAllFlag;
		return this.metaTable.DicCacheAll;
	}

	@Override
	public void setCacheAll(Boolean newValue) {
		this.cacheAllFlag = newValue;
	}

	// whereClause 加上主表配置的过滤条件
	private String buildExtraWhere() {
		String extra = metaTable.getTablePropItem(1).getWhereClause();
		String filter = this.whereClause;
		if (!StringUtil.isBlankOrNull(extra)) {
			if (StringUtil.isBlankOrNull(filter)) {
				filter = " and (" + extra + ")";
			} else {
				filter += " and (" + extra + ")";
			}
		}
		return filter;
	}

	private void loadAllData() {
		// Loads every item through allIdSQL under the read lock. Existing cache contents are
		// released first so the full set replaces them, and dataLoaded is then set.
		ReadWriteLock lock = cache.getSQLCacheLock();
		Lock rLock = lock.readLock();

		try {
			rLock.lock();

			String extra  = buildExtraWhere();
			String inSqlArg = String.format(injectWhereClause(this.idInSQL, extra), allIdSQL);
			String[] templates =  cache.getMainSQL();
			String[] builtCalls = new String[templates.length];
			builtCalls[0] = String.format(injectWhereClause(templates[0], extra), allIdSQL);
			for (int i = 1; i < builtCalls.length; i++) {
				builtCalls[i] = String.format(templates[i], inSqlArg);
			}

			RefParameter rowsOut = new RefParameter();
			RefParameter tranion = new RefParameter();

			stampID = BKMItemDBProcess.loadSuperItemData(this.itemKey, builtCalls, rowsOut, stampID, tranion, metaTable.getTableName(1), this.getEnv());

			if (this.cache.getItemRoomUsed() > 0) {
				this.cache.releaseAll(true);
			}
			this.cache.appendData((BKRowSet[]) rowsOut.refValue, this.treePolicy);
			refreshCurrentItem();
			dataLoaded = true;
		} finally {
			try {
				rLock.unlock();
			} catch (Throwable e) {
				DebugUtil.error("pCacheAllData时解锁失败", e);
			}
		}
	}

	@Override
	public boolean isChainDataItem() {

		return this.metaTable.DicChainDataItem;
	}

	@Override
	public IDicField getPropField(String propName) {
		// A field on a table that is neither primary nor single is allowed only when whereClause
		// is empty or mentions that table. Otherwise it throws BKError, because the cached rows
		// were loaded without that table's rows for this scope.
		IDicField nodeField = this.cache.getPropField(propName);
		if (nodeField == null) {
			return null;
		}
		BillMetaField field = nodeField.getField();
		int tableIndex = field.getDBLocation();

		boolean notInKeyClausePool = this.metaTable
				.getDictPrimaryTableIndex() != tableIndex
				&& !this.metaTable.IsSingleTable(tableIndex);
		if (notInKeyClausePool) {
			String tabName = this.metaTable.getTableName(tableIndex);
			if (this.whereClause != null && this.whereClause.length() != 0) {
				boolean notInClause = !StringUtils.containsIgnoreCase(
						this.whereClause, tabName);
				if (notInClause) {
					throw new BKError(
							"这个属性在当前组织字典缓冲中不能访问,请修改配置.");
				}
			}
		}

		return nodeField;
	}

	@Override
	public IDicField getPropFieldNoCheckExclusion(String propName) {
		// Same lookup without the table scope check.
		return this.cache.getPropField(propName);
	}

	@Override
	public String getCaption() {
		return this.metaTable.Caption;
	}

	private String buildItemCaption(Item item, IExpEvaluate eval) {
		// For an existing item, the dictionary is made current on BKDictionarys and the item made
		// the cursor, so that the caption expression resolves against them. The previous
		// dictionary is restored in finally. A non-string result, or no evaluator, gives code and
		// name, for example "A01 Steel". Missing items get the dictionary caption.
		Object captionValue = null;
		String name;
		if (item != null && item.itemId > 0) {
			IDictionary currentDic = BKDictionarys.INSTANCE.getCurDic();
			try {
				BKDictionarys.INSTANCE.setCurDic(this);

				if (eval != null && !StringUtil.isBlankOrNull(this.itemCaptionExpr)) {
					setCurrentItem(item);
					captionValue = eval.evaluate(this.itemCaptionExpr, "getItemCaption");
					if (captionValue instanceof String) {
						name = (String) captionValue;
					} else {
						name = getItemValue(item, "Code") + " " + getItemValue(item, "Name");
					}
				} else {
					name = getItemValue(item, "Code") + " " + getItemValue(item, "Name");
				}
			} catch (Throwable ex) {
				throw BKException.dealEx(ex);
			} finally {
				BKDictionarys.INSTANCE.setCurDic(currentDic);
			}
		} else {
			name = this.getCaption();
		}
		return name;
	}

	@Override
	public String getItemCaption(int itemID, IExpEvaluate eval) {
		Item node = this.getItemByID(itemID);
		return buildItemCaption(node, eval);
	}

	@Override
	public String getItemCaption(int itemID, IFilterData filter,
			EnumItemMatchMask mask, IExpEvaluate eval) {

		String caption;
		IFilterData oldFilter = this.getCurFilter();
		this.setCurFilter(filter);

		if (filter == null && mask == null) {
			caption = this.getItemCaption(itemID, eval);
		} else {
			Item node = this.findItem(itemID, filter, mask);
			if (node != null && node.itemId > 0) {
				caption = buildItemCaption(node, eval);
			} else {
				caption = this.getCaption();
			}
		}
		this.setCurFilter(oldFilter);
		return caption;
	}

	@Override
	public Integer[] getChildren(int itemID, IFilterData filter,
			EnumItemMatchMask mask) {
		try {
			Item pNode = null;
			if (itemID == -1 || itemID == 0) {
				if (!this.dataLoaded && !this.isChainDataItem()) {
					if (this.metaTable.IsFlatDict) {
						this.setCacheAll(Boolean.valueOf(true));
						this.refresh(-1, this.refreshDicCombo);
					} else {
						loadSubLevel(0, 1, null);
						this.dataLoaded = true;
					}
				}
			} else {
				pNode = this.findItem(itemID, filter, mask);
				if (pNode != null && !pNode.matches(this.treePolicy)) {
					loadSubLevel(pNode.itemId, pNode.level + 1, null);
					pNode = this.findItem(pNode.itemId, filter, mask);
				}
			}
			return this.cache.getChildren(pNode, filter, mask, this.treePolicy);

		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	public Integer[] getRootToCur(int itemID, IFilterData filter,
			EnumItemMatchMask mask) {
		Item item = this.findItem(itemID, filter, mask);
		if (item == null) {
			return new Integer[] { -1 };
		}
		Integer[] roots = null;

		if (!this.getMetaTable().IsFlatDict) {
			roots = new Integer[item.level + 1];
			do {
				if (item.level == 0) {
					break;
				}

				roots[item.level] = item.itemId;
				int parentID = item.parentId;
				item = this.findItem(item.parentId, filter, mask);
				if (parentID <= 0 || item != null) {
				} else {
					return null;
				}
			} while (item != null);
		} else {
			roots = new Integer[2];
			roots[1] = item.itemId;
		}
		roots[0] = -1;
		return roots;
	}

	@Override
	public int getParentID(int itemID) {
		return this.getParentID(itemID, null, null);
	}

	@Override
	public int getParentID(int itemID, IFilterData filter, EnumItemMatchMask mask) {
		// Returns 0 when the item is missing.
		Item item = this.findItem(itemID, filter, mask);
		if (item == null) {
			return 0;
		}
		return item.parentId;
	}

	@Override
	public Integer[] getParentIDPath(int item) {
		Integer[] path = new Integer[this.getLevel(item)];
		for (int i = path.length - 1; i >= 0; i--) {
			item = VarUtil.toInt(this.getParentID(item));
			path[i] = item;
		}
		return path;
	}

	@Override
	public int getTLeft(int itemID, IFilterData filter,
			EnumItemMatchMask mask) {
		Item item = this.findItem(itemID, filter, mask);
		if (item == null)
			return 0;
		return item.tLeft;
	}

	@Override
	public int getTLeft(int itemID) {
		Item item = this.getItemByID(itemID);
		if (item == null)
			return 0;
		return item.tLeft;
	}

	@Override
	public int getTRight(int itemID) {
		Item item = this.getItemByID(itemID);
		if (item == null)
			return 0;
		return item.tRight;
	}

	@Override
	public EDictRecStatus getStatus(int itemID) {
		Item item = this.getItemByID(itemID);
		return item != null ? item.status : EDictRecStatus.edrsDELETED;
	}

	@Override
	public boolean checkID(int itemID, IFilterData filter,
			EnumItemMatchMask mask) {
		if (mask == null) {
			mask = EnumItemMatchMask.eimmAll;
		}
		Item item = this.findItem(itemID, filter, mask);
		return this.cache.checkItem(item, filter, mask, this.treePolicy);
	}

	/**
	 * Equality and hashing use the item key together with the where clause.
	 */
	private String buildIdentityKey() {
		return this.itemKey + ";" + this.whereClause;
	}

	@Override
	public String getShowText(Object oValue, IExpEvaluate eval, boolean isBigNode) {
		return this.getShowText(oValue, null, null, eval, isBigNode);

	}

	@Override
	public String getShowText(Object oValue, IFilterData filter, IExpEvaluate eval, boolean isBigNode) {
		return this.getShowText(oValue, filter, EnumItemMatchMask.eimmAll, eval, isBigNode);
	}

	@Override
	public String getShowText(Object value, IFilterData filter,
			EnumItemMatchMask mask, IExpEvaluate eval, boolean isBigNode) {
		if (value == null) {
			return null;
		}
		String sText;
		if (value instanceof Integer) {
			sText = this.getItemCaption(VarUtil.toInt(value), filter, mask,
					eval);
		} else if (value instanceof Object[]) {
			Integer[] iro = VarUtil.toIntArray(value);
			sText = "";
			for (int itemId : iro) {
				if (sText.length() > 0) {
					sText += ";";
				}
				String caption = getItemCaption(itemId, filter, mask, eval);
				sText += caption;
				if (isBigNode && getNodeType(itemId) == BRANCH_WITH_CHILD) {
					sText += "-" + caption;
				}
			}
		} else {
			// 对于字符串类型依然支持.
			if (StringUtil.isNumeric(value)) {
				sText = this.getItemCaption(VarUtil.toInt(value), filter, mask,
						eval);
			} else {
				throw new RuntimeException("not support dictionary type: "
						+ value.getClass());
			}
		}
		return sText;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares key and where clause ignoring case.
		if (obj instanceof Dictionary) {
			Dictionary other = (Dictionary) obj;
			if (this.buildIdentityKey().equalsIgnoreCase(other.buildIdentityKey())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.buildIdentityKey().hashCode();
	}

	@Override
	public String toString() {
		String nodeInfo;
		if (this.getEnv() != null) {
			nodeInfo = "[DSN:" + this.getEnv().getDSNWithNoPrefix() + ";"
					+ "RoleID :" + this.getEnv().getRoleID() + ";"
					+ "ItemKey:" + this.itemKey + ";"
					+ "WhereClause:" + this.whereClause + "]";
		} else {
			nodeInfo = "[DSN:;" + "ItemKey:" + this.itemKey + ";"
					+ "WhereClause:" + this.whereClause + "]";
		}
		return nodeInfo;

	}

	@Override
	public int getChildSize(int itemID) {
		return this.treePolicy.getLevelValue(itemID);
	}

	@Override
	public boolean hasChild(int itemID) {
		Item item = this.getItemByID(itemID);
		return this.treePolicy.isLeafItem(item);
	}

	@Override
	public boolean hasChild(int item, IFilterData fd, EnumItemMatchMask emp) {
		Item node = this.getItemByID(item);
		return this.treePolicy.isRootItem(node);
	}

	@Override
	public boolean hasNext(int item) {
		int ret = VarUtil.toInt(Integer.valueOf(this.moveNext(item)));
		if (ret == -2) {
			return false;
		}
		return true;
	}

	@Override
	public Icon getIcon(int itemId) {
		if (rootIcon == null) {
			rootIcon = ImageLoader.getRootIcon();
			branchIcon = ImageLoader.getBranchIcon();
			initIcon = ImageLoader.getInitIcon();
			forUseIcon = ImageLoader.getForUseIcon();
			inUseIcon = ImageLoader.getInUseIcon();
			deletedIcon = ImageLoader.DELETED();
		}

		Icon icon = null;
		if (itemId <= 0) {
			icon = rootIcon;
		} else {
			NodeType type = this.getNodeType(itemId);
			if (type != LEAF) {
				icon = branchIcon;
			} else {
				EDictRecStatus docState = this.getStatus(itemId);
				if (docState == EDictRecStatus.edrsINIT) {
					icon = initIcon;
				} else if (docState == EDictRecStatus.edrsFORUSE) {
					icon = forUseIcon;
				} else if (docState == EDictRecStatus.edrsINUSE) {
					icon = inUseIcon;
				} else if (docState == EDictRecStatus.edrsDELETED) {
					icon = deletedIcon;
				}
			}
		}

		return icon;
	}

	@Override
	public Object getCtlValue(int itemID, String propName) {
		return this.getCtlValue(itemID, propName, "NAME");
	}

	@Override
	public Object getCtlValue(int itemID, String propName, String nameColumn) {
		Item item = this.getItemByID(itemID);
		return this.getCtlValueOf(item, propName, nameColumn);
	}

	private Object getCtlValueOf(Item item, String propName,
			String nameColumn) {
		String realPropName = propName.toUpperCase();
		nameColumn = nameColumn.toUpperCase();
		// Only the part after a dot is used, so "X.NAME" becomes "NAME".
		int x = nameColumn.indexOf(".");
		if (x != -1) {
			nameColumn = nameColumn.substring(x + 1);
		}
		try {
			switch (this.getKeyMode(realPropName).get()) {
			case 0:
				return this.getItemValue(item, realPropName);
			case 1:
				if (item.itemId > 0) {
					Object tmpPropNames = this.getItemValue(item,
							"CP_MTLPROP.FIELDNAME");
					if (tmpPropNames instanceof Object[]) {
						Object[] tempPropNames = (Object[]) tmpPropNames;
						int ix = -1;
						for (int i = 0; i < tempPropNames.length; i++) {
							if (("" + tempPropNames[i])
									.equalsIgnoreCase(realPropName)) {
								ix = i;
								break;
							}
						}

						if (ix >= 0) {
							Integer[] tmpPropNameCodes = (Integer[]) this
									.getItemValue(item,
											"CP_MTLPROP.PROPNAME");
							Object[] vlz = (Object[]) this
									.getItemValue(item, "CP_MTLPROP.SOURCE");
							switch (tmpPropNameCodes[ix]) {
							case 0:
								return vlz[ix];
							case 1:
								return vlz[ix].toString().replace(";",
										String.valueOf(new char[] { 0x17 }));
							default:
								break;
							}
						}
					}
				}
				break;
			case 2:
				break;
			default:
				return null;
			}

			int cat = this.metaTable.PropItems
					.GetTableIndexByAlias(realPropName);
			String realTableName = "";
			if (cat > 0 && !isSingleTableAt(cat)) {
				BillMetaTablePropItem tempItem = this.metaTable.PropItems
						.Item(cat);
				realTableName = tempItem.TableName;

			}

			Object[] fieldName = new Object[2]; // [0] 字段Id, [1] 具体的值
			if (item.itemId > 0 && cat > 0) {
				fieldName[1] = this.getItemValue(item,
						realTableName + "." + nameColumn);
				fieldName[0] = this.getItemValue(item, realTableName + "."
						+ "<ID>");
			}

			return fieldName;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	@Override
	public Object getCtlDefValue(int itemID, String propName, boolean returnIndex) {
		String suffix = "ISDEFAULT";
		Item item = this.getItemByID(itemID);
		EnumKeyMode mode = this.getKeyMode(propName);

		switch (mode.get()) {
		case 1: {
			Object tmpPropNames = this.getItemValue(item, "CP_MTLPROP.FIELDNAME");
			if (tmpPropNames instanceof Object[]) {
				Object[] tempPropNames = (Object[]) tmpPropNames;
				int ix = -1;
				for (int i = 0; i < tempPropNames.length; i++) {
					if (("" + tempPropNames[i]).equalsIgnoreCase(propName)) {
						ix = i;
						break;
					}
				}
				if (ix >= 0) {
					Object[] defValues = (Object[]) this.getItemValue(item, "CP_MTLPROP.DEFVALUE");
					return defValues[ix];
				}
			}
			break;
		}
		case 2: {
			String fieldName2 = ""; // 属性名 例如PARENTID.NAME则为NAME
			String tableAlias;
			// The search starts at position 1, so a leading dot is not taken as the separator.
			int dot = propName.indexOf(".", 1);
			if (dot != -1) {
				fieldName2 = propName.substring(dot + 1);
				tableAlias = propName.substring(0, dot);
			} else {
				tableAlias = propName;
			}
			int cat = this.metaTable.PropItems.GetTableIndexByAlias(tableAlias);
			String realTableName = ""; // 属性对应的具体表名
			if (cat > 0 && !isSingleTableAt(cat)) {
				BillMetaTablePropItem pi = this.metaTable.PropItems
						.Item(cat);
				realTableName = pi.TableName;
			}
			if (realTableName == null || realTableName.isEmpty())
				return null;

			Object[] fieldName = new Object[2]; // fieldName[0]为选中的Id, fieldName[1]为是否默认
			Object fieldValue = null;
			int index = -1; // 默认选中的索引
			if (item != null && item.getID() > 0) {
				fieldName[0] = this.getItemValue(item, realTableName + "."
						+ "<ID>");
				fieldName[1] = this.getItemValue(item, realTableName + "."
						+ suffix);
			}

			if (fieldName[1] == null) {
				break;
			}

			Object[] idArray = (Object[]) fieldName[0];
			Object[] fieldId = (Object[]) fieldName[1];
			// 获取默认值主循环
			for (int k = 0; k < fieldId.length; k++) {
				// ISDEFAULT 可能为 1 或 "Y"
				if (fieldId[k].equals(1)
						|| fieldId[k].toString().equalsIgnoreCase("Y")) {
					fieldValue = idArray[k];
					index = k;
					break;
				}
			}

			// 取值
			if (index == -1 && fieldId.length > 0) {
				index = 0;
				fieldValue = idArray[0];
			}

			if (fieldName2.trim().length() != 0) {
				Object oVaule = this.getItemValue(item, realTableName + "."
						+ fieldName2);
				if (oVaule instanceof Object[]) {
					Object[] values = (Object[]) oVaule;
					if (index >= 0 && values.length > index) {
						fieldValue = values[index];
					}
				}
			}

			if (returnIndex) {
				return index;
			}
			return fieldValue;
		}
		default:
			throw new RuntimeException("此方法不能被调用");
		}

		return null;
	}

	private EnumKeyMode getKeyMode(String propName) {
		// Strips everything from the first ";" and then from the first "."; "ADDR.CITY;x" becomes
		// "ADDR". A leading "_" gives eExProp, an alias with a positive table index gives
		// eOnetoMultiProp, and anything else gives eCommonProp.
		String key = propName;
		int p = propName.indexOf(";");
		if (p > 0) {
			key = StringUtil.left(key, p);
		}
		p = key.indexOf(".");
		if (p > 0) {
			key = StringUtil.left(key, p);
		}
		if ("_".equals(StringUtil.left(key, 1))) {
			return EnumKeyMode.eExProp;
		}
		int cat = this.metaTable.getTableIndexByAlias(key);
		return cat > 0 ? EnumKeyMode.eOnetoMultiProp
				: EnumKeyMode.eCommonProp;
	}

	@Override
	public String getAllCacheID() {
		if (this.cache != null) {
			return this.cache.getAllCacheID();
		}
		return "";
	}

	@Override
	public ArrayList blurQuery(String value, String field, boolean bForward) {
		// Uses the default where clause, the current filter and the first 500 rows.
		return this.blurQuery(value, field, this.getWhereclause(),
				this.getCurFilter(), EnumItemMatchMask.eimmNormalSelect,
				bForward, 0, 500);
	}

	public final ArrayList quickBlurQuery(String value, String field,
			String whereClause, String filter, boolean bForward) {
		return this.blurQuery(value, field, whereClause, filter,
				EnumItemMatchMask.eimmNormalSelect, true, 0, 500);
	}

	@Override
	public ArrayList blurQuery(String value, String field, String WhereClause,
			String filterString, EnumItemMatchMask mask, boolean bForward) {
		IFilterData qFilter = this.newFilter(filterString);
		ArrayList arr = this.blurQuery(value, field, WhereClause, qFilter,
				mask, bForward, 0, 500);
		return arr;
	}

	@Override
	public ArrayList blurQuery(String value, String field, String WhereClause,
			String filterString, EnumItemMatchMask mask, boolean bForward,
			int from, int count) {
		IFilterData qFilter = this.newFilter(filterString);
		ArrayList arr = this.blurQuery(value, field, WhereClause, qFilter,
				mask, bForward, from, count);
		return arr;
	}

	/**
	 * 模糊搜索
	 * String value:表示输入的关键字
	 * String field:表示在哪个字段里面进行搜索
	 * String whereClause: 该字典的搜索条件
	 * String filter:搜索当前单据卡片的条件
	 */
	@Override
	public ArrayList blurQuery(String value, String field,
			String WhereClause, IFilterData filter, EnumItemMatchMask mask,
			boolean bForward, int from, int count) {
		try {

			String realvalue = value;
			if (realvalue != null && !realvalue.isEmpty()) { // '_'在模糊匹配的时候表示单个字符,需要转义
				realvalue = realvalue.replace("\\", "\\\\");
				realvalue = realvalue.replace("_", "\\_");
				realvalue = realvalue.replace("%", "\\%");
			}

			this.setMaskContext(mask);
			this.setCurrentItem(null);
			String sql = buildBlurSQL(field, false, bForward, true).replace(
					"<value>",
					realvalue.toUpperCase().replace("'", "''"));
			String szWhereClause = WhereClause;
			if (filter != null) {
				szWhereClause = WhereClause + " and "
						+ filter.getSQLFilter();
			}

			sql = injectWhereClause(sql, szWhereClause);

			DebugUtil.debug("dic.loadsql:" + sql);
			BKRowSet rs = BKMItemDBProcess.CForItemService_LoadItemData(
					this.itemKey, sql, from, count, this.getEnv());

			rs.bkSort("code");

			if (rs.bkSize() == 0) {
				return new ArrayList();
			}

			ArrayList<Integer> rt = new ArrayList();
			rs.bkFirst();
			while (!rs.bkIsAfterLast()) {
				rt.add(Integer.valueOf(rs.bkGetInt(1)));
				rs.bkNext();
			}

			if (rt.size() == 0) {
				return rt;
			}

			DebugUtil.debug("为了增加其他字段做的checkid");
			// Checking the first id can make the cache add columns before the batch load.
			this.checkID(rt.get(0), filter, mask);
			this.batchLoading(rt);
			ArrayList<Integer> rt2 = new ArrayList();
			rs.bkFirst();

			while (!rs.bkIsAfterLast()) {

				int id = rs.bkGetInt(1);
				if (this.treePolicy.isNewChainItem() || this.checkID(id, filter, mask)) {
					rt2.add(Integer.valueOf(id));
					if (this.treePolicy.isNewChainItem() && rt2.size() >= 200) {
						return rt2;
					}
				}
				rs.bkNext();
			}

			return rt2;
		} catch (Throwable ex) {
			// Rethrows the original exception without wrapping, even when it is checked.
			throw sneakyThrow(ex);
		}
	}

	@Override
	public int blurQueryCount(String value, String field, String WhereClause,
			String filterString, EnumItemMatchMask mask, boolean bForward) {
		IFilterData qFilter = this.newFilter(filterString);
		String realvalue = value.replace("\\", "\\\\"); // 此处value是当前请求的值

		this.setMaskContext(mask);
		this.setCurrentItem(null);
		String sql = buildBlurSQL(field, false, bForward, false).replace(
				"<value>",
				realvalue.toUpperCase().replace("'", "''"));
		String szWhereClause = WhereClause;
		if (qFilter != null) {
			szWhereClause = WhereClause + " and "
					+ qFilter.getSQLFilter();
		}

		sql = injectWhereClause(sql, szWhereClause);

		DebugUtil.debug("dic.loadsql:" + sql);

		Env env = this.getEnv();
		// Debug printing is switched on only for the Employee dictionary.
		BKMItemDBProcess.debugPrint("Employee".equalsIgnoreCase(this.itemKey));
		Request req = new Request(MidClassName.BKMItemDBProcess_CForItemService,
				MidMethodName.GetItemDataCount, env);
		req.addPara(0, this.itemKey);
		req.addPara(1, sql);
		req.addReturnObject();
		req.request();
		int ret = (Integer) req.getReturnValue();
		return ret;
	}

	private static String injectWhereClause(String sql, String whereClause) {
		// Prefixes " and " unless the clause already starts with "and " in any case; "x=1" becomes
		// " and x=1". Every "<whereclause>" is replaced. replaceAll interprets "$" and "\" in the
		// replacement text.
		if (whereClause != null && whereClause.length() > 0) {
			if (!StringUtils.startsWithIgnoreCase(whereClause.trim(), "and ")) {
				whereClause = " and " + whereClause;
			}
		}

		return sql.replaceAll("<whereclause>", whereClause);
	}

	@Override
	public void batchLoading(ArrayList iterable) throws SQLException {
		Integer[] ids = (Integer[]) iterable.toArray(new Integer[0]);
		Integer[] rt = this.cache.getNotExistIDs(ids);
		int count = rt.length;
		if (count > 0) {
			int pageSize = 2000;
			String szID = "";
			List<String> szIDs = new ArrayList();
			for (int i = 0; i < count; i++) {
				Integer id = rt[i];
				if (id.intValue() > 0) {
					szID = szID + "," + id;
					if (szID.length() > pageSize) {
						szIDs.add(szID.substring(1));
						szID = "";
					}
				}
			}
			if (!szID.isEmpty()) {
				szIDs.add(szID.substring(1));
			}
			for (int i = 0; i < szIDs.size(); i++) {
				szID = szIDs.get(i);
				this.loadMissingIds(szID);
			}
		}
	}

	private void loadMissingIds(String missingIds) throws SQLException {

		if (this.isCacheAll()) {
			return;
		}
		ReadWriteLock lock = this.cache.getSQLCacheLock();
		Lock rLock = lock.readLock();

		try {
			rLock.lock();

			String joinedIds = String.format(this.idListSQL, missingIds);
			String extra = buildExtraWhere();
			String inSqlArg = String.format(injectWhereClause(this.idInSQL, extra), joinedIds);
			String[] calls = new String[this.cache.getMainSQL().length];
			calls[0] = String.format(injectWhereClause(this.cache.getMainSQL()[0], extra), joinedIds);
			for (int i = 1; i < calls.length; i++) {
				if (this.whereClause.length() > 0) {
					calls[i] = String.format(this.cache.getMainSQL()[i], inSqlArg);
				} else {
					calls[i] = String.format(this.cache.getMainSQL()[i], missingIds);
				}
			}

			RefParameter rowsOut = new RefParameter();
			RefParameter tranion = new RefParameter();
			this.stampID = BKMItemDBProcess.loadSuperItemData(this.itemKey, calls, rowsOut, this.stampID, tranion, metaTable.getTableName(1), this.getEnv());

			Integer[] changeParams = (Integer[]) tranion.refValue;

			if (changeParams != null && changeParams.length == 3) {
				this.cache.updateData(changeParams[0], changeParams[1], changeParams[2]);
				this.dataLoaded = false;
				setCurrentItem(null);
			} else {
				BKRowSet[] arrayTemp = (BKRowSet[]) rowsOut.refValue;
				// An empty first row set means none of the ids exist, so nothing is appended.
				if (arrayTemp.length > 0 && arrayTemp[0].bkSize() == 0) {
					return;
				}
			}
			this.cache.appendData((BKRowSet[]) rowsOut.refValue, this.treePolicy);
			refreshCurrentItem();
		} finally {
			try {
				rLock.unlock();
			} catch (Throwable e) {
				DebugUtil.error("pBatchLoading时解锁失败", e);
			}
		}

	}

	private void refreshCurrentItem() {

		if (this.currentItem != null) {
			int curId = this.currentItem.itemId;
			setCurrentItem(null);
			setCurrentItem(this.getItemByID(curId));
		}
	}

	@Override
	public int allocOneClue() {
		return this.clueCounter++;
	}

	@Override
	public String getPrimaryTableKey() {
		return this.metaTable.getTableName(this.metaTable
				.getDictPrimaryTableIndex());
	}

	@Override
	public boolean haveTLeftTRight() {
		return this.treePolicy.isSingleLevel();
	}

	@Override
	public void loadChildren(Item node) {
		this.getChildren(node.itemId, (IFilterData) null,
				EnumItemMatchMask.eimmAll);
	}

	@Override
	public Vector getLeftRightValue(boolean isSimple, Object o) {
		Vector ls = new Vector();
		if (o == null) {
			return null;
		}
		if (!isSimple) {
			Integer[] id;
			if (o instanceof Object[]) {
				id = (Integer[]) o;
			} else if (o instanceof Integer) {
				id = new Integer[1];
				id[0] = VarUtil.toInt(o);
			} else {
				return null;
			}

			for (Integer item : id) {
				int tleft = this.getTLeft(item);
				int tright = this.getTRight(item);
				ls.add(new Integer[] { Integer.valueOf(tleft),
						Integer.valueOf(tright) });
			}
		} else {
			int item = VarUtil.toInt(o);
			int tleft = this.getTLeft(item);
			int tright = this.getTRight(item);
			ls.add(new Integer[] { Integer.valueOf(tleft),
					Integer.valueOf(tright) });
		}
		return ls;
	}

	@Override
	public IFilterData setFilter(String filterString, boolean setCurrent) {
		IFilterData ft = this.newFilter(filterString, true);
		if (setCurrent) {
			this.setCurFilter(ft);
		}
		return ft;
	}

	@Override
	public void setCurFilter(IFilterData filterData) {
		this.curFilter = filterData;
	}

	@Override
	public IFilterData getCurFilter() {
		return this.curFilter;
	}

	private void setMaskContext(EnumItemMatchMask m) {

		if (m == null) {
			this.maskHolder.remove();
		}
		this.maskHolder.set(m);
		return;
	}

	@Override
	public EnumItemMatchMask getCurMask() {
		EnumItemMatchMask m = (EnumItemMatchMask) this.maskHolder
				.get();
		return m;
	}

	private int setCurrentItem(Item node) {
		// Returns -2 when the cursor is cleared, otherwise the item's id; navigation methods
		// return this value directly.
		if (node == null) {
			this.currentItem = null;
			return -2;
		}
		this.currentItem = node;
		return node.itemId;
	}

	@Override
	public String getDSN() {
		return this.getEnv().getDSNWithNoPrefix();
	}

	@Override
	public Env getEnv() {
		Env tmpEnv;
		tmpEnv = App.getGlobalEnv();
		if (tmpEnv != null) {
			return tmpEnv;
		}

		return this.env;
	}

	/**
	 * 砍掉根节点, 从上往下, 获取给 定ID 的 Level 路径.
	 *
	 * @param itemID
	 * @param usefilter
	 * @param mask
	 * @return
	 */
	@Override
	public Integer[] rootToID(Integer itemID, IFilterData usefilter, EnumItemMatchMask mask) {
		Item item = this.findItem(itemID.intValue(), usefilter, mask);
		if (item == null) {
			return new Integer[0];
		} else {
			Integer[] ids = new Integer[item.getLevel() + 1];
			while (item.getLevel() != 0) {
				ids[item.getLevel()] = item.getID();
				item = this.findItem(item.getParentID(), usefilter, mask);

				if (item == null) {
					break;
				}

			}

			ids[0] = Integer.valueOf(-1);

			return ids;
		}
	}

	@Override
	public boolean isNeedClearDicTree() {
		return this.needClearDicTree;
	}

	@Override
	public void setNeedClearDicTree(boolean needClearDicTree) {
		this.needClearDicTree = needClearDicTree;
	}

	@Override
	public boolean isMultiDict() {
		return false;
	}

	final public ICache getCacheImpl() {
		return this.cache;
	}

	@Override
	public boolean hasParent(int id) {
		Item item = this.getItemByID(id);
		if (item == null) {
			return false;
		}
		if (item.parentId > 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getValue(int id) {
		return id;
	}

	@Override
	public Integer[] getAllChildren() {
		if (!this.dataLoaded) {
			this.loadAllData();
		}
		String allIds = this.getCache().getAllCacheIDSortByTLeft();
		Integer[] items = VarUtil.toIntArray(StringUtil.split(allIds, ";"));

		ArrayList<Integer> list = new ArrayList();
		for (Integer id : items) {
			if (this.getCurFilter() == null) {
				list.add(id);
			} else {
				if (this.getCurFilter().checkByID(id)) {
					list.add(id);
				}
			}
		}
		return VarUtil.toIntArray(list.toArray());
	}

	@Override
	public Integer[] getAllChildren(int item) {
		try {
			Item pNode = this.getItemByID(item);

			ArrayList<Integer> ids = this.blurQuery("", "CODE", "", "TLEFT>=" + pNode.tLeft + " and "
					+ "TRIGHT<=" + pNode.tRight, null, true);

			return ids.toArray(new Integer[0]);
		} catch (Throwable ex) {
			throw BKException.dealBKEx(ex);
		}
	}

	/**
	 * 取出所有节点中在 filterIdChecks 里的节点, 连同它们的上级节点.
	 *
	 * @param item
	 * 父ID
	 * @param filterIdChecks
	 * 是用来过滤用的.
	 * @return
	 */
	@Override
	public Integer[] getAllChildren(int item, ArrayList filterIdChecks) {
		Integer[] all = this.getAllChildren();
		if (filterIdChecks == null) {
			return all;
		}
		ArrayList<Integer> filteredIds = new ArrayList();
		for (Integer id : all) {
			if (filterIdChecks.contains(id)) {
				filteredIds.add(id);
			}
		}

		LinkedHashMap<Integer, Integer> ids = new LinkedHashMap();
		int size = filteredIds.size();
		for (int i = 0; i < size; i++) {
			addAncestors(filteredIds.get(i), ids);
		}

		int index = 0;
		Integer[] items = new Integer[ids.size()];
		Iterator iter = ids.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			items[index] = (Integer) entry.getValue();

			index++;
		}

		return items;
	}

	private void addAncestors(int item, LinkedHashMap<Integer, Integer> areas) {

		if (hasParent(item)) {
			addAncestors(getParentID(item), areas);
		}

		areas.put(Integer.valueOf(item), Integer.valueOf(item));

	}

	@Override
	public void setDicKey(String key) {

	}

	@Override
	public void needRefresh() {
		this.dataLoaded = false;
	}

	@Override
	public int getCorpID() {
		// Returns -1 unless there is an env and the metadata requires a corp id.
		if (this.getEnv() != null && this.metaTable.NeedCorpID) {
			return this.getEnv().getClusterID();
		}

		return -1;
	}

	@Override
	public boolean isNewChainDataItem() {
		return this.metaTable.isNewChainItem();
	}

	@Override
	public int getPrimaryID(int itemID) {
		return itemID;
	}

	/**
	 * 作为数据字典, 应该尽可能的提供所有的功能, 但是对权限另算.
	 *
	 * @return whether ignore the DB right.
	 */
	@Override
	public boolean isIgnoreDBRight() {
		return this.ignoreDBRight;
	}

	@Override
	public String getItemKey(int id) {
		Item node = this.getItemByID(id);
		return node.itemKey;
	}

	/**
	 * Static accessors for captionField, which locateByCaption reads.
	 */
	public static String getCaptionField(Dictionary instance) {
		return instance.captionField;
	}

	public static String setCaptionField(Dictionary instance,
			String newValue) {
		instance.captionField = newValue;
		return newValue;
	}

	// 不经包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
