package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillDocDatacache;
import com.vellelia.myerp.common.intf.IBillDocWorkFlow;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.intf.IGenNewID;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.RowSet2XML;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.expand.DimensionDataLoader;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.RowSetMetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {

	private static final long serialVersionUID = 1L;
	private static String METANAME = "BillDocument";
	public boolean IsSaveOneDtl = false;
	public IBillDocDatacache dataCache = null;
	private static final RowSet2XML convertor = new RowSet2XML();
	private int m_lTableIndex = 0;
	private String[] vFilter = null;
	private BKRowSet[] vRst = null;
	private ArrayList<BKRowSet> vSubRst = null;
	private BillMetaLinkedTable metaTable;
	private IBillDocWorkFlow billDocWorkFlow;
	private boolean[] unUpdateDBHasSerialed = null;
	public int LockNum;
	public int DtlLockNum;
	public HashMap<Integer, Integer> LockNumMap = new HashMap<Integer, Integer>();
	public HashMapKeyIgnoreCase<Integer> DimensionDictMap = new HashMapKeyIgnoreCase<Integer>();
	public HashMapKeyIgnoreCase<String> DimensionTableMap = new HashMapKeyIgnoreCase<String>();
	private int[] pageCount = null;
	public BKRowSet GridTblBkmks;
	public ParaCollection paraDictionary = new ParaCollection();
	private ParaCollection headValue;
	public boolean ToUpdateStatus = false;
	public String Log;
	public String GroupSortFldKeys;
	public String Sorts;
	public int WebResultCode = 0;
	public int ResultCode = 0;
	private int m_tableIndex = 0;
	private int m_gridIndex = 0;
	private boolean m_bHookBaseBill;
	private String m_sLeftBillKeys;
	private String m_sRightBillKeys;
	private String m_sLeftBillKeysFilters;
	private String m_sRightBillKeysFilters;
	private boolean m_IsSingleBill = true;
	public Boolean SwitchOff = false;
	private HashMapKeyIgnoreCase<Object> switchObject = null;
	public BKRowSet rstMapData;
	public BKRowSet rstMapTree;
	private MapData mapRelationData = null;
	public BKRowSet rstGridTblBkmks;
	public BKRowSet rstMapFixedFld;
	public BKRowSet rstWorkflowData;
	private int workitemID = -1;
	public BillExternalWorkflowEntry workflowEntry;
	public BillMetaWFSplitVar WFSplitVar;
	private Boolean isNewBill = null;
	public static int INIT = 0;
	public static int NEW = 1;
	public static int MODIFY = 2;
	public static int DELETE = 3;
	private int billStatus = BillDocument.INIT;
	private int billID = 0;
	private static IGenNewID genNewID = null;
	private Env env;
	private String m_SaveAgain;
	private Integer m_ExcuteNum;
	private Boolean m_SqlUpdate = true;
	private boolean m_ReverseValue = false;
	private String msMapFocusKeys;
	private boolean mbInitedMapFocus = false;
	public HashMap<String, Object> MapCanPushValueDic;
	public HashMap<String, Object> MapPushedValueDic;
	public HashMap<String, String> colVFld2TableFld;
	public BKBookmark vFindBkmk = null;
	public TreeMap<BillMetaField, BKRowSet> ExpandFldSourceData = new TreeMap<BillMetaField, BKRowSet>();
	private int workflowDocType = 0;
	private int workflowEntityID = -1;
	private String[] m_asNeedSortSQL;
	private String[] m_asLoadSortSQL;
	private boolean isWriteAll = false;
	private String _metaKey = null;
	private String _subWorkFlowBillKey = null;
	private String _subWorkFlowKey = null;
	private int _parentInstanceID = -1;
	private int _commitWorkItem = -1;
	private int _committedWorkItem = -1;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public BillDocument() {
	}

	public BillDocument(Env env) {
		vFilter = null;
		vRst = null;
		vSubRst = null;
		this.env = env;
	}

	public BillDocument(Env env, BillMetaLinkedTable metaTable) {
		this.env = env;
		initByMetaTable(metaTable);
	}

	/**
	 * Table indexes start at 1, so every per-table array gets tableCount + 1 slots. Slot 0 of
	 * vFilter holds the main filter that reset clears first; slot 0 of m_asNeedSortSQL stays null.
	 */
	private void initByMetaTable(BillMetaLinkedTable metaTable) {
		if (metaTable == null) {
			throw new RuntimeException("表配置对象为空，请检查该表配置文件是否存在");
		}
		DebugUtil.debug(">BillDocument.initByMetaTable. " + metaTable.Key);
		this._metaKey = metaTable.Key;
		int tableCount = metaTable.GetTableExCount();
		int gridCount = metaTable.GetGridCount();
		this.metaTable = metaTable;
		// Each filter starts as "" rather than null, so isEmptyFilter is true for a new document.
		vFilter = new String[tableCount + 1];
		for (int lIndex = 0; lIndex <= tableCount; lIndex++) {
			vFilter[lIndex] = "";
		}
		vRst = new BKRowSet[tableCount + 1];
		pageCount = new int[tableCount + 1];
		unUpdateDBHasSerialed = new boolean[tableCount + 1];
		if (gridCount > 0) {
			if (vSubRst == null) {
				vSubRst = new ArrayList<BKRowSet>();
			}
			// Pads with nulls up to the grid count and keeps entries already present, so later
			// vSubRst.set(gridIndex, ...) calls stay in range.
			for (int i = vSubRst.size(); i < gridCount; i++) {
				vSubRst.add(null);
			}
		}
		m_asNeedSortSQL = new String[tableCount + 1];
		for (int lIndex = 1; lIndex <= tableCount; lIndex++) {
			m_asNeedSortSQL[lIndex] = metaTable.getTablePropItemEx(lIndex).OrderBy;
		}
		m_asLoadSortSQL = new String[tableCount + 1];
		headValue = new ParaCollection();
		msMapFocusKeys = "";
		this.setParentItem(metaTable.getParentMetaData());
	}

	public void removePara(String key) {
		paraDictionary.remove(key);
	}

	public void setPara(String key, Object value) {
		paraDictionary.set(key, value);
	}

	public Object getPara(String key) {
		return paraDictionary.getObject(key);
	}

	public Boolean getBooleanPara(String key) {
		return paraDictionary.getBooleanPara(key);
	}

	public String getStringPara(String key) {
		return paraDictionary.get(key);
	}

	public String[] getFilters() {
		return vFilter;
	}

	/**
	 * A null filter array also counts as empty.
	 */
	public boolean isEmptyFilter() {
		if (vFilter != null) {
			for (int i = 0; i < vFilter.length; i++) {
				if (!StringUtil.isEmpty(vFilter[i])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies into a new array, so later edits here do not change the source document. A source
	 * with no filters leaves this document's filters as they are.
	 */
	public void cloneFilter(BillDocument srcDocument) {
		String[] vTmpFilter = srcDocument.getFilters();
		if (vTmpFilter != null) {
			int length = vTmpFilter.length;
			vFilter = new String[length];
			for (int i = 0; i < length; i++) {
				vFilter[i] = vTmpFilter[i];
			}
		}
	}

	/**
	 * Clears only slots 0..GetTableCount(); extension table slots beyond that keep their filters.
	 */
	public void clearFilters() {
		int tableCount = metaTable.GetTableCount();
		vFilter[0] = "";
		for (int l = 1; l <= tableCount; l++) {
			vFilter[l] = "";
		}
	}

	/**
	 * Tables that are not written to the database and have already been serialized keep their rows
	 * and filter, unless they load data every time.
	 */
	public void reset() throws Throwable {
		int tableCount = metaTable.GetTableCount();
		boolean bLoadDataEveryTime = false;
		// 主信息重置
		this.billID = 0;
		vFilter[0] = "";
		this.billStatus = INIT;
		for (int l = 1; l <= tableCount; l++) {
			boolean bUpdateDB = metaTable.PropItems.Item(l).ForUpdateDB;
			bLoadDataEveryTime = metaTable.PropItems.Item(l).LoadDataEveryTime;
			if (bUpdateDB || (!bUpdateDB && bLoadDataEveryTime)) {
				vFilter[l] = "";
			}
		}
		// When neither of the first two row sets exists, every table gets a fresh row set.
		// Otherwise the existing row sets are emptied in place.
		if ((getRst(2) == null) && getRst(1) == null) {
			for (int l = 1; l <= tableCount; l++) {
				vRst[l] = genEmptyRst(l);
				pReset_AddNewTableDtl(l);
			}
			headValue = new ParaCollection();
		} else {
			for (int l = 1; l <= tableCount; l++) {
				boolean bUpdateDB = metaTable.PropItems.Item(l).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(l).LoadDataEveryTime;
				if (bUpdateDB || (!bUpdateDB && (!this.getUnUpdateDBHasSerialed(l) || bLoadDataEveryTime))) {
					if (vRst[l] == null) {
						vRst[l] = metaTable.adoRst(l);
					} else if (vRst[l].bkSize() > 0) {
						// Only runs when the row set has rows, so the first bkFirst lands on a
						// row. Each row is marked deleted, then bkUpdateBatch applies the
						// deletions together.
						Boolean bHasNext = true;
						vRst[l].bkFirst();
						for (; bHasNext; bHasNext = vRst[l].bkNext()) {
							vRst[l].bkDeleteRow();
						}
						vRst[l].bkUpdateBatch();
					}
					pReset_AddNewTableDtl(l);
				}
			}
			int tableExCount = metaTable.GetTableExCount();
			// Extension tables past GetTableCount are always dropped and rebuilt on the next load.
			for (int l = tableCount + 1; l <= tableExCount; l++) {
				vRst[l] = null;
			}
			headValue.clear();
		}
		rstMapData = ModCommon.createMapDataRst();
		rstMapTree = ModCommon.createMapTreeRst();
		mapRelationData = null;
		rstMapFixedFld = null;
		// For dictionary tables grid 0 is skipped, so its cached row set survives a reset.
		int lFrom = metaTable.TableType == EBillTableType.ebttDictionary ? 1 : 0;
		for (int l = lFrom; l < metaTable.GetGridCount(); l++) {
			int nTableIndex = metaTable.GetTableIndexByGridIndex(l);
			boolean bUpdateDB;
			if ((1 <= nTableIndex && nTableIndex <= tableCount)) {
				bUpdateDB = metaTable.PropItems.Item(nTableIndex).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime;
			} else {
				// A grid with no ordinary table behind it is treated as updatable, so its cached
				// row set is always cleared.
				bUpdateDB = true;
			}

			if (bUpdateDB || (!isUnUpdateDB()) || bLoadDataEveryTime) {
				vSubRst.set(l, null);
			}
		}
		if (this.paraDictionary.exists("ChangeMode")) {
			this.paraDictionary.set("ChangeMode", "");
		}
		LockNum = 0;
		LockNumMap = new HashMap<Integer, Integer>();
		mbInitedMapFocus = true;
		m_IsSingleBill = true;
		isNewBill = null;
		if (billDocWorkFlow != null) {
			billDocWorkFlow.clear();
		}
	}

	/**
	 * Dimension tables take their column layout from DimensionDataLoader and are made writable.
	 * Other tables come from the meta table.
	 */
	private BKRowSet genEmptyRst(int tableIndex) throws Throwable {
		if (metaTable.isDimensionTable(tableIndex)) {
			BKRowSet rst = new BKRowSet();
			rst.setMetaData((RowSetMetaData) DimensionDataLoader.getTableStructure(metaTable.TableName(tableIndex), env)
					.getMetaData());
			rst.setReadOnly(false);
			return rst;
		}
		return metaTable.adoRst(tableIndex);
	}

	private void pReset_AddNewTableDtl(int lTableIndex) throws Throwable {
		if (shouldAddDtlInReset(lTableIndex)) {
			this.addNewRowWithDefaultValue(lTableIndex);
		}
	}

	private boolean shouldAddDtlInReset(int tableIndex) {
		return shouldAddDtlInReset(metaTable, tableIndex);
	}

	/**
	 * Only multi-row tables can get a blank starting row. Grids that already define data or expand
	 * rows, or fixed rows with bookmarks, get none, and neither do column-row or dimension tables.
	 */
	public static boolean shouldAddDtlInReset(BillMetaLinkedTable metaTable, int tableIndex) {
		if (!metaTable.IsSingleTable(tableIndex)) {
			int lGridIndex = metaTable.GetGridIndexByTableIndex(tableIndex);
			boolean bAddDtl;
			if (lGridIndex == -1) {
				bAddDtl = true;
			} else {
				BillMetaUIGrid grid = metaTable.MetaGrids.Item(lGridIndex);
				bAddDtl = !(grid.existDataRowORExpandRow() || grid.isFixRowHasBookmark());
			}
			return bAddDtl && (!metaTable.isColumnRowTable(tableIndex)) && (!metaTable.isDimensionTable(tableIndex));
		}
		return false;
	}

	/**
	 * Defaults are written to the current row of the table's row set, which insertRow has just
	 * moved to.
	 */
	public BKBookmark addNewRowWithDefaultValue(int lTblIndex) throws Throwable {
		BKBookmark result = insertRow(lTblIndex);
		BKRowSet rst = this.getRst(lTblIndex);
		pSetDefaultValue(rst, lTblIndex);
		return result;
	}

	public void addNewRowWithDefaultValue(BKRowSet rst, int lTblIndex) throws Throwable {
		rst.bkInsertRow();
		pSetDefaultValue(rst, lTblIndex);
	}

	private void pSetDefaultValue(BKRowSet rst, int lTableIndex) throws Throwable {
		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			if (oFld.getDBLocation() == lTableIndex) {
				// A declared default wins. An item ID field with no default is set to -1, and an
				// empty default string leaves the column untouched.
				if (oFld.HasDefaultValue || oFld.FieldType == EBillFieldType.ebftItemID) {
					int lColumnIndex = rst.findColumn(oFld.DBColumnName);
					int Type = rst.getMetaData().getColumnType(lColumnIndex);
					int scale = rst.getMetaData().getScale(lColumnIndex);
					if (oFld.HasDefaultValue) {
						if (oFld.DefaultValue.length() > 0) {
							// The default text is converted to the column's SQL type and scale,
							// e.g. "1.5" into a DECIMAL column with scale 2.
							Object o = convertor.value2Object(oFld.DefaultValue, Type, scale);
							rst.bkUpdateObject(lColumnIndex, o);
						}
					} else {
						rst.bkUpdateObject(lColumnIndex, java.lang.Integer.valueOf(-1));
					}
				}
			}
		}
	}

	public BKRowSet readRst(Document doc, Element element, int flag, String rstName) throws SQLException {
		BKRowSet rst = null;
		// The status is stored in a sibling element named rstName + "rowSetStatus".
		String rowSetStatus = XMLPropertyBag.readElementNoCache(element, rstName + "rowSetStatus", "");
		String rstContent = XMLPropertyBag.readElementNoCache(element, rstName, "");
		// A missing element or the literal "Nothing" gives a null row set.
		if (rstContent == null || rstContent.equalsIgnoreCase("Nothing")) {
			return rst;
		} else {
			rst = convertor.XML2BKRowSet(rstContent);
			if (rst!=null){
			rst.setRowSetStatus(rowSetStatus);
			}
		}
		return rst;
	}

	public void readMapData(Document doc, Element element, int flag) throws SQLException {
		// Defaults to "True", so without this element nothing is read and existing map data is
		// kept.
		String result = XMLPropertyBag.readElementNoCache(element, "MapDataIsNull", "True");
		if (!VariantConvertor.toBoolean(result)) {
			MapData newMap = new MapData();
			newMap.ReadProperties(doc, element, flag);
			if (mapRelationData == null) {
				mapRelationData = newMap;
			} else {
				MapItem mapItem = null;
				Set<Map.Entry<Integer, MapItem>> sets = newMap.entrySet();
				for (Map.Entry<Integer, MapItem> entry : sets) {
					mapItem = entry.getValue();
					//如果mapDataRelation不存在，该主键对应的mapItem，就把这个mapItem添加进去
					if (!mapRelationData.containsPriamryID(mapItem.getPrimaryID())) {
						mapRelationData.addMapItem(mapItem, false);
					}
				}
			}
		}
	}
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		ReadProperties(doc, element, flag, false);
	}
}
