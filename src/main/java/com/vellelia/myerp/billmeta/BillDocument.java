/*
 * Keeps one bill's working data in memory: a row set per table index of a BillMetaLinkedTable
 * (vRst), a subtotal row set per grid (vSubRst), a filter per table index with slot 0 for the
 * whole bill (vFilter), a string cache of head values (headValue), push-mapping data and workflow
 * state. initByMetaTable sizes every per-table array; the constructors, ReadProperties and
 * readExternal run it before anything else. GetFieldValueByObject and SetFieldValueByObject route
 * each field to a row set, an expanded-grid virtual row set or headValue, chosen by DB location,
 * span count and grid. The XML form and the binary form each read items in their writer's exact
 * order.
 */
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

import com.vellelia.myerp.workflow.common.InstanceState;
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
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.BillMidLib;
import java.sql.Date;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.om.BillOmLib.CSort;
import com.vellelia.myerp.om.BillOmLib.CSubTotals;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import java.util.HashSet;
import com.vellelia.myerp.billmeta.billdocument.CopyBillDocument;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.RefParameter;
import java.math.BigDecimal;
import java.util.Collection;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import com.vellelia.myerp.om.CommonExpContext;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expand.FieldMatrix;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * Extends XMLPropertyBagObject for XML persistence and implements Externalizable for binary
 * transfer. Both load paths rebuild the metadata-sized arrays through initByMetaTable before
 * filling them, so arrays from an earlier table layout do not survive a load.
 */
public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {

	private static final long serialVersionUID = 1L;
	private static String METANAME = "BillDocument";
	/**
	 * When true, getOneDtlForSave and its companions report the first multi-row table that holds
	 * rows; when false they return null or -1.
	 */
	public boolean IsSaveOneDtl = false;
	/**
	 * Source of values for master-data fields in GetFieldValueByObject, reached through
	 * pGetItemValue; it must be assigned before such a field is read, and clear() drops it.
	 */
	public IBillDocDatacache dataCache = null;
	/**
	 * Shared converter for XML row-set text and for turning default-value strings into column
	 * objects; it is static, so every document uses the same instance.
	 */
	private static final RowSet2XML convertor = new RowSet2XML();
	/**
	 * Current table index: addNewDtl falls back to it when no grid is given, setBookmark switches
	 * it, and the detail stream methods position rows in it.
	 */
	private int m_lTableIndex = 0;
	/**
	 * One filter string per table index, sized tableExCount + 1 by initByMetaTable; slot 0 holds
	 * the bill-level filter that getTableFilter joins onto each table's own filter.
	 */
	private String[] vFilter = null;
	/**
	 * Row sets by table index. The loaders and reset shown here work on 1..GetTableCount, and
	 * reset also clears the extension slots above that; slot 0 is not filled by them.
	 */
	private BKRowSet[] vRst = null;
	/**
	 * Subtotal row sets by grid; initByMetaTable pads the list with nulls up to the grid count, so
	 * set(i, ...) works for every grid index.
	 */
	private ArrayList<BKRowSet> vSubRst = null;
	private BillMetaLinkedTable metaTable;
	private IBillDocWorkFlow billDocWorkFlow;
	/**
	 * Per table index, true when a table that is neither ForUpdateDB nor LoadDataEveryTime has
	 * already gone out with its data. While any entry is true, the writers skip such tables and
	 * the readers leave them null, so writer and reader must hold the same flags.
	 */
	private boolean[] unUpdateDBHasSerialed = null;
	public int LockNum;
	public int DtlLockNum;
	public HashMap<Integer, Integer> LockNumMap = new HashMap<Integer, Integer>();
	public HashMapKeyIgnoreCase<Integer> DimensionDictMap = new HashMapKeyIgnoreCase<Integer>();
	public HashMapKeyIgnoreCase<String> DimensionTableMap = new HashMapKeyIgnoreCase<String>();
	/**
	 * Page count per table index; the XML form writes it with default 1 and reads it back with
	 * default 1, and the binary form carries it as text.
	 */
	private int[] pageCount = null;
	public BKRowSet GridTblBkmks;
	public ParaCollection paraDictionary = new ParaCollection();
	/**
	 * Head field values as strings keyed by field key. GetFieldValueByObject fills it on the first
	 * read and SetFieldValueByObject on writes; it is read back when a multi-row table has no rows
	 * yet.
	 */
	private ParaCollection headValue;
	public boolean ToUpdateStatus = false;
	public String Log;
	public String GroupSortFldKeys;
	public String Sorts;
	public int WebResultCode = 0;
	public int ResultCode = 0;
	private int m_tableIndex = 0;
	/**
	 * Grid used by getAllBkmkByTableIndex, getDtlFields and the detail stream methods; getAllBkmk
	 * and setTableIndexByGridIndex overwrite it.
	 */
	private int m_gridIndex = 0;
	private boolean m_bHookBaseBill;
	private String m_sLeftBillKeys;
	private String m_sRightBillKeys;
	private String m_sLeftBillKeysFilters;
	private String m_sRightBillKeysFilters;
	/**
	 * While true, SetFieldValueByObject mirrors head values set on a multi-row table into
	 * headValue; setTableFilter and reset set it back to true.
	 */
	private boolean m_IsSingleBill = true;
	/**
	 * When true, the XML writer and writeExternalRst leave out the data row sets, and writeAllRst
	 * writes nulls in their place.
	 */
	public Boolean SwitchOff = false;
	private HashMapKeyIgnoreCase<Object> switchObject = null;
	public BKRowSet rstMapData;
	public BKRowSet rstMapTree;
	/**
	 * Push relation items used by the N-N mapping checks. They are loaded through MapDataLoader
	 * when null, and readMapData merges into them instead of replacing them.
	 */
	private MapData mapRelationData = null;
	public BKRowSet rstGridTblBkmks;
	public BKRowSet rstMapFixedFld;
	public BKRowSet rstWorkflowData;
	private int workitemID = -1;
	public BillExternalWorkflowEntry workflowEntry;
	public BillMetaWFSplitVar WFSplitVar;
	/**
	 * Holds the last getIsNewBill result; getIsNewBill recomputes it on each call, and loads,
	 * reset and updateStatus set it back to null.
	 */
	private Boolean isNewBill = null;
	public static int INIT = 0;
	public static int NEW = 1;
	public static int MODIFY = 2;
	public static int DELETE = 3;
	/**
	 * One of INIT, NEW, MODIFY or DELETE as set by callers; within this class it is only compared
	 * with NEW, by isNewBillStatus.
	 */
	private int billStatus = BillDocument.INIT;
	/**
	 * Cached bill ID; 0 means not known yet, and getBillID then derives or allocates it.
	 */
	private int billID = 0;
	/**
	 * Static ID generator shared by every document. insertRow, setTableStream and getBillID draw
	 * new BillID, BillDtlID and dimension id values from it, so setGenNewID must run before new
	 * rows are added.
	 */
	private static IGenNewID genNewID = null;
	private Env env;
	private String m_SaveAgain;
	private Integer m_ExcuteNum;
	private Boolean m_SqlUpdate = true;
	private boolean m_ReverseValue = false;
	/**
	 * Field keys wrapped as ';key;' and concatenated, so isMapFocusFld can test membership with a
	 * substring search; e.g. ';Qty;;Price;' matches 'Qty' but not 'Q'.
	 */
	private String msMapFocusKeys;
	/**
	 * True once msMapFocusKeys has been built from rstMapData. reset sets it true, and loads set
	 * it false so the keys are rebuilt from the loaded data.
	 */
	private boolean mbInitedMapFocus = false;
	public HashMap<String, Object> MapCanPushValueDic;
	/**
	 * Optional cache of pushed amounts, keyed by the filter string built in updateMapData; it is
	 * used only when a caller has created it.
	 */
	public HashMap<String, Object> MapPushedValueDic;
	/**
	 * Maps a virtual-table key, made of TblExIdx followed by the upper-cased field key, to the
	 * source table column that receives the same value.
	 */
	public HashMap<String, String> colVFld2TableFld;
	/**
	 * Row used for field keys ending in '@' on detail-virtual tables.
	 */
	public BKBookmark vFindBkmk = null;
	public TreeMap<BillMetaField, BKRowSet> ExpandFldSourceData = new TreeMap<BillMetaField, BKRowSet>();
	private int workflowDocType = 0;
	private int workflowEntityID = -1;
	/**
	 * Sort SQL per table index. The Need array starts from each table's OrderBy; the Load array
	 * starts empty and is what getBillID4View and getAllBkmkByTableIndex pass when sorting.
	 */
	private String[] m_asNeedSortSQL;
	private String[] m_asLoadSortSQL;
	/**
	 * Chooses writeAllRst over writeExternalRst in writeExternal; readExternal follows the flag
	 * written into the stream, not this field.
	 */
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

	/**
	 * Externalizable creates the object through a public no-argument constructor before
	 * readExternal runs; the arrays stay null until a load calls initByMetaTable.
	 */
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
	 * Rebuilds all per-table state from the metadata, so any row sets, filters and head values
	 * held before are dropped. Arrays get tableExCount + 1 slots so that table indexes can be used
	 * directly as positions; e.g. with 3 extended tables, indexes 1..3 are valid and slot 0 is
	 * kept for the bill-level filter.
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
			// Only appends nulls, so an existing list keeps its entries and is not shortened.
			for (int i = vSubRst.size(); i < gridCount; i++) {
				vSubRst.add(null);
			}
		}
		// Need-sort SQL starts from each table's configured OrderBy; slot 0 stays null.
		m_asNeedSortSQL = new String[tableCount + 1];
		for (int lIndex = 1; lIndex <= tableCount; lIndex++) {
			m_asNeedSortSQL[lIndex] = metaTable.getTablePropItemEx(lIndex).OrderBy;
		}
		m_asLoadSortSQL = new String[tableCount + 1];
		headValue = new ParaCollection();
		msMapFocusKeys = "";
		// Ties the document to the metadata that owns the table, so ReadProperties and
		// readExternal can look tables up by key.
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
	 * A null array and an array holding only empty or null strings both count as empty.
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
	 * Copies the entries into a fresh array, so later setTableFilter calls on either document do
	 * not change the other; a null source array leaves this document's filters unchanged.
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
	 * Clears slots 0..GetTableCount; extension slots above the table count keep their filters.
	 */
	public void clearFilters() {
		int tableCount = metaTable.GetTableCount();
		vFilter[0] = "";
		for (int l = 1; l <= tableCount; l++) {
			vFilter[l] = "";
		}
	}

	/**
	 * Returns the document to a blank bill, but keeps tables that are neither ForUpdateDB nor
	 * LoadDataEveryTime once they have been serialized with data. When tables 1 and 2 are both
	 * null, every table gets a fresh empty row set; otherwise existing row sets are emptied in
	 * place. Tables that qualify then receive a default row through pReset_AddNewTableDtl.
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
			// Amounts to ForUpdateDB or LoadDataEveryTime: only these tables lose their filters.
			if (bUpdateDB || (!bUpdateDB && bLoadDataEveryTime)) {
				vFilter[l] = "";
			}
		}
		// getRst may load a delay-load table here, so a bill whose first two tables are lazily
		// loaded is treated as already holding data.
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
				// Rebuilds updatable tables, load-every-time tables, and read-only tables not yet
				// marked as serialized; read-only tables that are marked keep their rows.
				if (bUpdateDB || (!bUpdateDB && (!this.getUnUpdateDBHasSerialed(l) || bLoadDataEveryTime))) {
					if (vRst[l] == null) {
						vRst[l] = metaTable.adoRst(l);
					} else if (vRst[l].bkSize() > 0) {
						Boolean bHasNext = true;
						vRst[l].bkFirst();
						// Deletes the current row, then steps forward until bkNext reports no more
						// rows; bkUpdateBatch then runs on the emptied set, as updateStatus does
						// for loaded tables.
						for (; bHasNext; bHasNext = vRst[l].bkNext()) {
							vRst[l].bkDeleteRow();
						}
						vRst[l].bkUpdateBatch();
					}
					pReset_AddNewTableDtl(l);
				}
			}
			int tableExCount = metaTable.GetTableExCount();
			// Extension tables above the base table count are dropped here and built again on
			// demand.
			for (int l = tableCount + 1; l <= tableExCount; l++) {
				vRst[l] = null;
			}
			headValue.clear();
		}
		rstMapData = ModCommon.createMapDataRst();
		rstMapTree = ModCommon.createMapTreeRst();
		mapRelationData = null;
		rstMapFixedFld = null;
		// Dictionary bills skip grid 0, so its subtotal set survives the reset.
		int lFrom = metaTable.TableType == EBillTableType.ebttDictionary ? 1 : 0;
		for (int l = lFrom; l < metaTable.GetGridCount(); l++) {
			int nTableIndex = metaTable.GetTableIndexByGridIndex(l);
			boolean bUpdateDB;
			// Grids bound to a table outside 1..tableCount count as updatable, so their subtotal
			// sets are cleared.
			if ((1 <= nTableIndex && nTableIndex <= tableCount)) {
				bUpdateDB = metaTable.PropItems.Item(nTableIndex).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime;
			} else {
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
		// Marks the focus keys as built, so isMapFocusFld does not rebuild them from the fresh,
		// empty rstMapData.
		mbInitedMapFocus = true;
		m_IsSingleBill = true;
		isNewBill = null;
		if (billDocWorkFlow != null) {
			billDocWorkFlow.clear();
		}
	}

	/**
	 * Dimension tables take their column layout from DimensionDataLoader and are made writable;
	 * other tables use the empty row set that adoRst builds from metadata.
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
	 * Decides whether a blank detail row belongs in a freshly reset table. Only multi-row tables
	 * qualify, only when they have no grid or a grid with neither data/expand rows nor bookmarked
	 * fixed rows, and only when the table is neither a column-row nor a dimension table.
	 * setTableStream uses the same rule to fill that blank row instead of inserting another.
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
	 * insertRow assigns the IDs and leaves the cursor on the new record's first row, which
	 * pSetDefaultValue then fills.
	 */
	public BKBookmark addNewRowWithDefaultValue(int lTblIndex) throws Throwable {
		BKBookmark result = insertRow(lTblIndex);
		BKRowSet rst = this.getRst(lTblIndex);
		pSetDefaultValue(rst, lTblIndex);
		return result;
	}

	/**
	 * Unlike the single-argument form, this inserts through the row set directly, so no BillID,
	 * BillDtlID or Version_Number values are written.
	 */
	public void addNewRowWithDefaultValue(BKRowSet rst, int lTblIndex) throws Throwable {
		rst.bkInsertRow();
		pSetDefaultValue(rst, lTblIndex);
	}

	/**
	 * Writes defaults for each field stored in this table. A non-empty default string is converted
	 * to the column's SQL type and scale, an empty default writes nothing, and an item-ID field
	 * without a default receives -1.
	 */
	private void pSetDefaultValue(BKRowSet rst, int lTableIndex) throws Throwable {
		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			if (oFld.getDBLocation() == lTableIndex) {
				if (oFld.HasDefaultValue || oFld.FieldType == EBillFieldType.ebftItemID) {
					int lColumnIndex = rst.findColumn(oFld.DBColumnName);
					int Type = rst.getMetaData().getColumnType(lColumnIndex);
					int scale = rst.getMetaData().getScale(lColumnIndex);
					if (oFld.HasDefaultValue) {
						if (oFld.DefaultValue.length() > 0) {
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

	/**
	 * Reverses writeRst: the literal 'Nothing' stands for a null row set, and the row-set status
	 * stored under the name plus 'rowSetStatus' is applied again after parsing.
	 */
	public BKRowSet readRst(Document doc, Element element, int flag, String rstName) throws SQLException {
		BKRowSet rst = null;
		String rowSetStatus = XMLPropertyBag.readElementNoCache(element, rstName + "rowSetStatus", "");
		String rstContent = XMLPropertyBag.readElementNoCache(element, rstName, "");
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

	/**
	 * A missing MapDataIsNull element defaults to 'True', so documents written without map data
	 * load none. When map data is already held, items from the XML are added only for primary IDs
	 * not yet present, so existing items win.
	 */
	public void readMapData(Document doc, Element element, int flag) throws SQLException {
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

	/**
	 * Loads the state written by WriteProperties, using the same element names. bIgnoreUnUpdateDB,
	 * passed from loadFromStr, reads every table whatever its update flags. Any failure is wrapped
	 * by BKException.dealEx and rethrown.
	 */
	private void ReadProperties(Document doc, Element element, int toServer, boolean bIgnoreUnUpdateDB) {
		try{
			String key = XMLPropertyBag.readElementNoCache(element, "m_sObjectKey", "");
			// Switches tables when no metadata is attached yet or when the stored key names a
			// different table; an empty or missing key keeps the current one.
			if (this.metaTable == null || !(key == null || key.isEmpty() || this.metaTable.Key.equals(key)))
	        {
		    	BillMetaTable bmt = this.getParentMetaData().MetaTables.Item(key);

		    	if(bmt == null) {
		    		throw new BKError(12345, "Doc.ReadProp", "配置读取错误 key=" + key);
		    	}

		    	BillMetaLinkedTable bmlt = bmt.getLinkedTable();
	    		initByMetaTable(bmlt);
	    	}
			else
			{
				// Re-initializes even for the same table, which discards the arrays and row sets
				// before they are refilled below.
				initByMetaTable(metaTable);
			}

			billStatus = XMLPropertyBag.readElement(element, "BillStatus", BillDocument.INIT);
			billID = XMLPropertyBag.readElement(element, "BillID", 0);

			LockNum = XMLPropertyBag.<Integer> readElement(element, "LockNum", 0);
			DtlLockNum = XMLPropertyBag.<Integer> readElement(element, "DtlLockNum", 0);

			LockNumMap = SerializeUtil.loadFromString(XMLPropertyBag.readElement(element, "LockNumMap", "")); // LockNumMap readhashMap

			int tableCount = this.metaTable.GetTableCount();
			for (int i = 1; i <= tableCount; i++) {
				// Restored before the row sets, because isUnUpdateDB below depends on these
				// writer-side flags.
				unUpdateDBHasSerialed[i] =  XMLPropertyBag.<Boolean> readAttribute(element, "UnUpdateDBHasSerialed" + i, false);
			}

			//读取pageCount
			String filter = "";
			for(int i = 0; i <= tableCount; i++){
				pageCount[i] = XMLPropertyBag.<Integer> readAttributeInt(element, "pageCount" + i, 1);
				filter = XMLPropertyBag.readAttributeNoCache(element, "Filter" + i, "");
				vFilter[i] = filter;
				if (i != 0)
				{
					m_asNeedSortSQL[i] = XMLPropertyBag.readAttributeNoCache(element, "NeedSortSQL" + i, "");
					m_asLoadSortSQL[i] = XMLPropertyBag.readAttributeNoCache(element, "LoadSortSQL" + i, "");
				}
			}

			//读取datastructlist
			for(int i = 1; i <= tableCount; i++){
				if (bIgnoreUnUpdateDB || this.metaTable.PropItems.Item(i).ForUpdateDB)
				{
					vRst[i] = readRst(doc, element, toServer, "rstData" + i);
				}
				else
				{
					// Mirrors the writer: when a serialized read-only table is present and this
					// table has no reload flag, its data was not written, so the slot is left null
					// to be loaded again.
					if(isUnUpdateDB() && !this.metaTable.PropItems.Item(i).LoadDataEveryTime) // 允许再次取
		            {
						vRst[i] = null; // 再次读取
		            }
					else
					{
						vRst[i] = readRst(doc, element, toServer, "rstData" + i);
					}
				}
			}

			Boolean bUpdateDB = false;
			Boolean bLoadDataEveryTime = false;
            int gridCount = this.metaTable.GetGridCount();
			for(int i = 0; i < gridCount; i++){
				int tableIndex = this.metaTable.MetaGrids.Item(i).TableIndex;
				if (1 <= tableIndex && tableIndex <= tableCount)
				{
					bUpdateDB = this.metaTable.PropItems.Item(tableIndex).ForUpdateDB;
					bLoadDataEveryTime = this.metaTable.PropItems.Item(tableIndex).LoadDataEveryTime;
				}
				else
				{
					bUpdateDB = true;
				}
				if (bIgnoreUnUpdateDB || bUpdateDB)
				{
					vSubRst.set(i, readRst(doc, element, toServer, "rstSubData" + i));
				}
				else
				{
					if(!isUnUpdateDB() || bLoadDataEveryTime)
					{
						vSubRst.set(i, readRst(doc, element, toServer, "rstSubData" + i));
					}
				}
			}
			// Recomputes the flags from what was actually loaded; a table left null above is no
			// longer marked as serialized.
			markUnUpdateDBHasSerialed();

			if (this.metaTable.TableType == EBillTableType.ebttBill) //只有单据表需要读输出结构
			{
				rstGridTblBkmks = readRst(doc, element, toServer, "rstGridTblBkmks");

				rstMapData = readRst(doc, element, toServer, "rstMapData");

				rstMapTree = readRst(doc, element, toServer, "rstMapTree");
				// The writer leaves out an empty tree, so a missing tree is recreated empty here.
				if (rstMapTree == null)
				{
					rstMapTree = ModCommon.createMapTreeRst();
				}
			}

			paraDictionary = ParaCollection.loadFromString(XMLPropertyBag.readElementNoCache(element, "paraDictionary", "")); // 读取字典
			this.ToUpdateStatus = XMLPropertyBag.readElement(element, "ToUpdateStatus", Boolean.FALSE);
			this.Log = XMLPropertyBag.readElementNoCache(element, "Log", "");
			this.ResultCode = XMLPropertyBag.readElement(element, "ResultCode", 0);
			this.GroupSortFldKeys = XMLPropertyBag.readElementNoCache(element, "GroupSortFldKeys", "");
			this.Sorts = XMLPropertyBag.readElementNoCache(element, "Sorts", "");

			this.headValue = ParaCollection.loadFromString(XMLPropertyBag.readElementNoCache(element, "m_dHeadValue", ""));
			m_tableIndex = XMLPropertyBag.readElement(element, "TableIndex", 0);
			m_gridIndex = XMLPropertyBag.readElement(element, "GridIndex", 0);
			m_bHookBaseBill = XMLPropertyBag.readElement(element, "m_bHookBaseBill", Boolean.FALSE);
			m_sLeftBillKeys = XMLPropertyBag.readElementNoCache(element, "m_sLeftBillKeys", "");
			m_sRightBillKeys = XMLPropertyBag.readElementNoCache(element, "m_sRightBillKeys", "");
			m_sLeftBillKeysFilters = XMLPropertyBag.readElementNoCache(element, "m_sLeftBillKeysFilters", "");
			m_sRightBillKeysFilters = XMLPropertyBag.readElementNoCache(element, "m_sRightBillKeysFilters", "");
			m_SqlUpdate = XMLPropertyBag.readElement(element, "m_SqlUpdate", Boolean.valueOf(false));
			// Focus keys and the new-bill flag are derived data, so they are rebuilt on demand
			// after a load.
			this.mbInitedMapFocus = false;
			this.isNewBill = null;

			this.rstWorkflowData =  readRst(doc, element, toServer, "rstWorkflowData"); // 流程明细数据
			workitemID = XMLPropertyBag.readElement(element, "WorkItemID", -1);

			_metaKey = XMLPropertyBag.readElementNoCache(element, "MetaKey", "");
			_subWorkFlowBillKey = XMLPropertyBag.readElementNoCache(element, "SubWorkFlowBillKey", "");
			_subWorkFlowKey = XMLPropertyBag.readElementNoCache(element, "SubWorkFlowKey", "");
			_parentInstanceID = XMLPropertyBag.readElement(element, "ParentInstanceID", -1);
			_commitWorkItem = XMLPropertyBag.readElement(element, "CommitWorkItem", -1);
			_committedWorkItem = XMLPropertyBag.readElement(element, "CommittedWorkItem", -1);

			boolean hasBillDocWorkFlow = XMLPropertyBag.readAttribute(element, "HasBillDocWorkFlow", Boolean.valueOf(false));
			// The entry is written whenever it exists, with or without a workflow object; its
			// workflowKey attribute shows that one was written.
			if(hasBillDocWorkFlow || element.hasAttribute("workflowKey"))
			{
				this.workflowEntry = new BillExternalWorkflowEntry();
				this.workflowEntry.ReadProperties(doc, element, toServer);
			}

			boolean isWFSplitVarValid = XMLPropertyBag.readAttribute(element, "IsWFSplitVarValid", Boolean.valueOf(false));
			if(isWFSplitVarValid)
			{
				this.WFSplitVar = new BillMetaWFSplitVar();
				this.WFSplitVar.ReadProperties(doc, element, toServer);
			}

			workflowDocType = XMLPropertyBag.readAttributeInt(element, "workflowDocType", 0);
			workflowEntityID = XMLPropertyBag.readAttributeInt(element, "workflowEntityID", -1);

			// createBillDocWorkFlow returns null when construction fails, hence the second null
			// check.
			if(this.billDocWorkFlow==null)
			{
				billDocWorkFlow = createBillDocWorkFlow();
			}
			if(billDocWorkFlow!=null)
			{
				billDocWorkFlow.readAttribute(doc, element, "WorkItem", toServer);
			}

			DimensionDictMap =  SerializeUtil.loadFromString4HashMapIgnoreCaseI(XMLPropertyBag.<String> readElement(element,"DimensionDictMap",""));
			DimensionTableMap =  SerializeUtil.loadFromString4HashMapIgnoreCaseS(XMLPropertyBag.<String> readElement(element,"DimensionTableMap",""));

			// Read last, and merged into any map data already held.
			readMapData(doc, element, toServer);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Catches every Throwable, including errors raised while loading the workflow class, logs it
	 * and returns null.
	 */
	private static IBillDocWorkFlow createBillDocWorkFlow() {
		try
		{
			return new BillDocWorkFlow();
		}
		catch(Throwable e)
		{
			DebugUtil.error(e);
			return null;
		}
	}

	/**
	 * The row set's own filter is cleared so that every row is serialized, then restored in the
	 * finally block even when conversion fails. A null row set, or one without metadata, is
	 * written as 'Nothing'.
	 */
	public void writeRst(Document doc, Element element, int toServer, String rstName, BKRowSet rst){
		String rstContent = "";
		try {
			if (rst != null && rst.getMetaData() != null)
	        {
	            String filter = rst.getStrFilter(); //save
	            String rowSetStatus = rst.getRowSetStatus();

	            try
	            {
	            	XMLPropertyBag.writeElement(doc, element, rstName + "rowSetStatus", rowSetStatus);
	                rst.setFilter(null);
	                rstContent = convertor.BKRowSet2XML(rst);
	                XMLPropertyBag.writeElement(doc, element, rstName, rstContent);
	            }
	            finally
	            {
	                rst.setFilter(filter); //restore
	            }
	        }
	        else{
	        	XMLPropertyBag.writeElement(doc, element, rstName, "Nothing");
	        }
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public void writeMapData(Document doc, Element element, int toServer){

		if(mapRelationData == null){
			XMLPropertyBag.writeElement(doc, element, "MapDataIsNull", "True");
		}
		else{
			XMLPropertyBag.writeElement(doc, element, "MapDataIsNull", "False");
			mapRelationData.WriteProperties(doc, element, toServer);
		}
	}

	/**
	 * Writes the document under element. bIgnoreUnUpdateDB writes every table; otherwise the same
	 * skip rule that ReadProperties applies decides which read-only tables are included.
	 */
	private void WriteProperties(Document doc, Element element, int toServer, boolean bIgnoreUnUpdateDB) {

		XMLPropertyBag.writeElement(doc, element, "m_sObjectKey", this.metaTable.Key, "");

		int tableCount = this.metaTable.GetTableCount();
		for(int i = 0; i < tableCount + 1; i++){ //数据源必须从0开始
			// pageCount and filters are written for slot 0 through the table count, sort SQL from
			// slot 1 on.
			XMLPropertyBag.writeAttribute(element,"pageCount" + i, pageCount[i], 1);
			XMLPropertyBag.writeAttribute(element, "Filter"+i, this.vFilter[i]);
			if (i!=0)
			{
				XMLPropertyBag.writeAttribute(element, "NeedSortSQL"+i, m_asNeedSortSQL[i]);
				XMLPropertyBag.writeAttribute(element, "LoadSortSQL"+i, m_asLoadSortSQL[i]);
			}
		}

		XMLPropertyBag.writeElement(doc, element, "BillStatus", billStatus);
		XMLPropertyBag.writeElement(doc, element, "BillID", billID);

		XMLPropertyBag.writeElement(doc, element, "LockNum", LockNum);
		XMLPropertyBag.writeElement(doc, element, "DtlLockNum", DtlLockNum);

		XMLPropertyBag.writeElement(doc, element, "LockNumMap", SerializeUtil.saveToString(LockNumMap)); // LockNumMap writehashMap

		for(int i = 1; i < tableCount + 1; i++){
			XMLPropertyBag.writeAttribute(element, "UnUpdateDBHasSerialed" + i, unUpdateDBHasSerialed[i], false);
		}

		//dataStructList
		if (!SwitchOff)
		{
			for(int i = 1; i < tableCount + 1; i++){
				if (bIgnoreUnUpdateDB || this.metaTable.PropItems.Item(i).ForUpdateDB) // 服务端,客户端全更新
				{
					writeRst(doc, element, toServer, "rstData" + i, getRstCanNull(i));
				}
				else
				{
					 // Tables that are neither updated nor reloaded are written only while none of
					 // them has been serialized yet; the reader uses the same test to leave them
					 // null.
					 if (!isUnUpdateDB() || this.metaTable.PropItems.Item(i).LoadDataEveryTime) //不更新,客户端只更新未写过的
		            {
		                writeRst(doc, element, toServer, "rstData" + i, getRstCanNull(i));
		            }
				}
			}

			//sub datastructlist
			int gridCount = this.metaTable.GetGridCount();
			boolean bUpdateDB = false;
			boolean bLoadDataEveryTime = false;
			for(int i = 0; i < gridCount; i++){
				int gridTableIndex = this.metaTable.MetaGrids.Item(i).TableIndex;
				// Grids bound to a table outside this range are written as if updatable.
				if (1 < gridTableIndex && gridTableIndex <= tableCount)
				{
					bUpdateDB = this.metaTable.PropItems.Item(gridTableIndex).ForUpdateDB;
					bLoadDataEveryTime = this.metaTable.PropItems.Item(gridTableIndex).LoadDataEveryTime;
				}
				else
				{
					bUpdateDB = true;
				}
				if (bIgnoreUnUpdateDB || bUpdateDB) // 服务端,客户端全更新
				{
					writeRst(doc, element, toServer, "rstSubData" + i, getSubRst(i));
				}
				else
				{
					 if (!this.isUnUpdateDB() || bLoadDataEveryTime) //不更新,客户端只更新未写过的
		            {
		                writeRst(doc, element, toServer, "rstSubData" + i, getSubRst(i));
		            }
				}
			}

			//输出结构
			if (this.metaTable.TableType == EBillTableType.ebttBill) //只有单据需要写输出结构
			{
				// Both row sets are snapshotted as XML before writing. pSyncGridTblBkmks renumbers
				// rstGridTblBkmks for the written copy, and both fields are then replaced by
				// objects rebuilt from the snapshots, so writing leaves the in-memory bookmarks as
				// they were.
				try
				{
					RowSet2XML convert = new RowSet2XML();
				    String sMapData = convert.BKRowSet2XML(rstMapData);
					if(rstGridTblBkmks != null){
						// The filter is cleared first so that the snapshot holds every row.
						rstGridTblBkmks.setFilter("");
					}
			    	String sGridTblBkmks = convert.BKRowSet2XML(rstGridTblBkmks);

					writeRst(doc, element, toServer, "rstMapData", rstMapData);
					pSyncGridTblBkmks();//设置vGridTblBkmks
					writeRst(doc, element, toServer, "rstGridTblBkmks", rstGridTblBkmks);

					//恢复原状
					rstMapData = convert.XML2BKRowSet(sMapData);
			    	rstGridTblBkmks = convert.XML2BKRowSet(sGridTblBkmks);

			    	//树有数据时才写出
			    	if (rstMapTree != null && rstMapTree.bkSize() > 0) {
						writeRst(doc, element, toServer, "rstMapTree", rstMapTree);
					}
				} catch (Throwable ex) {
					throw BKException.dealEx(ex);
				}
			}
		}

		// The remaining values are written whether or not SwitchOff is set.
		XMLPropertyBag.writeElement(doc, element, "paraDictionary", ParaCollection.saveToString(paraDictionary));
		XMLPropertyBag.writeElement(doc, element, "ToUpdateStatus", ToUpdateStatus);
		XMLPropertyBag.writeElement(doc, element, "Log", Log);
		XMLPropertyBag.writeElement(doc, element, "ResultCode", ResultCode);
		XMLPropertyBag.writeElement(doc, element, "GroupSortFldKeys", GroupSortFldKeys);
		XMLPropertyBag.writeElement(doc, element, "Sorts", Sorts);
		XMLPropertyBag.writeElement(doc, element, "m_dHeadValue", ParaCollection.saveToString(headValue));
		XMLPropertyBag.writeElement(doc, element, "TableIndex", m_tableIndex);
		XMLPropertyBag.writeElement(doc, element, "GridIndex", m_gridIndex);
		XMLPropertyBag.writeElement(doc, element, "m_bHookBaseBill", m_bHookBaseBill);
		XMLPropertyBag.writeElement(doc, element, "m_sLeftBillKeys", m_sLeftBillKeys);
		XMLPropertyBag.writeElement(doc, element, "m_sRightBillKeys", m_sRightBillKeys);
		XMLPropertyBag.writeElement(doc, element, "m_sLeftBillKeysFilters", m_sLeftBillKeysFilters);
		XMLPropertyBag.writeElement(doc, element, "m_sRightBillKeysFilters", m_sRightBillKeysFilters);
		XMLPropertyBag.writeElement(doc, element, "m_SqlUpdate", m_SqlUpdate.booleanValue());

		writeRst(doc, element, toServer, "rstWorkflowData", rstWorkflowData); // 流程明细数据
		XMLPropertyBag.writeElement(doc, element, "WorkItemID", workitemID);

		XMLPropertyBag.writeElement(doc, element, "MetaKey", _metaKey);
		XMLPropertyBag.writeElement(doc, element, "SubWorkFlowBillKey", _subWorkFlowBillKey);
		XMLPropertyBag.writeElement(doc, element, "SubWorkFlowKey", _subWorkFlowKey);
		XMLPropertyBag.writeElement(doc, element, "ParentInstanceID", _parentInstanceID);
		XMLPropertyBag.writeElement(doc, element, "CommitWorkItem", _commitWorkItem);
		XMLPropertyBag.writeElement(doc, element, "CommittedWorkItem", _committedWorkItem);

		if(workflowEntry != null)
		{
			workflowEntry.WriteProperties(doc, element, toServer);
		}
		if(WFSplitVar != null)
		{
			XMLPropertyBag.writeAttribute(element, "IsWFSplitVarValid", true, false);
			WFSplitVar.WriteProperties(doc, element, toServer);
		}
		else
		{
			XMLPropertyBag.writeAttribute(element, "IsWFSplitVarValid", false, false);
		}

		XMLPropertyBag.writeAttribute(element, "workflowDocType", workflowDocType, 0);
		XMLPropertyBag.writeAttribute(element, "workflowEntityID", workflowEntityID, -1);

		// HasBillDocWorkFlow is written only when the object exists; the reader's default of false
		// covers its absence.
		if(billDocWorkFlow!=null)
		{
			XMLPropertyBag.writeAttribute(element, "HasBillDocWorkFlow", true, false);
			billDocWorkFlow.writeAttribute(doc, element, "WorkItem", toServer);
		}

		XMLPropertyBag.writeElement(doc, element, "DimensionDictMap", SerializeUtil.saveToString4HashMapIgnoreCaseO(DimensionDictMap));
		XMLPropertyBag.writeElement(doc, element, "DimensionTableMap", SerializeUtil.saveToString4HashMapIgnoreCaseO(DimensionTableMap));

		writeMapData(doc, element, toServer);
	}

	@Override
	public void WriteProperties(Document doc, Element parentNode, int version) {
		this.WriteProperties(doc, parentNode, version, false);
	}

	/**
	 * Joins the bill-level filter with the others through UtilSQL.joinFilter. Entries after slot 0
	 * are included only when table 1 is ForUpdateDB, and null entries are turned into text by
	 * VariantConvertor.toString. getIsNewBill treats an empty result as a new bill.
	 */
	public String getAllTableFilter() {
		String sAllTableFilter = "";
		for (int i = 0; i < vFilter.length; i++) {
			if (i == 0 || getMetaTable().PropItems.Item(1).ForUpdateDB) {
				String sFilter = VariantConvertor.toString(vFilter[i]);
				sAllTableFilter = UtilSQL.joinFilter(sAllTableFilter, sFilter);
			}
		}
		return sAllTableFilter;
	}

	/**
	 * Routes a filter to the slot its table type reads. For bill-like types, a filter starting
	 * with 'billdtlid' (ignoring case, after trimming) goes to slot 2 and anything else to slot 0;
	 * hook and detail types use slot 2, dictionaries slot 0, and other types ignore the call. E.g.
	 * ' BillDtlID=5' on a bill lands in slot 2.
	 */
	public void setFilter(String s) {
		EBillTableType eTableType = getMetaTable().TableType;
		if (eTableType == EBillTableType.ebttBill || eTableType == EBillTableType.ebttReport || eTableType == EBillTableType.ebttView
				|| eTableType == EBillTableType.ebttAna || eTableType == EBillTableType.ebttMultiBill) {
			if (s.toLowerCase().trim().startsWith("billdtlid"))
				setTableFilter(2, s);
			else
				setTableFilter(0, s);
		} else if (eTableType == EBillTableType.ebttHook)
			setTableFilter(2, s);
		else if (eTableType == EBillTableType.ebttDictionary)
			setTableFilter(0, s);
		else if (eTableType == EBillTableType.ebttDetail)
			setTableFilter(2, s);
	}

	/*
	 * 有的单据的两个子表都有滤过条件,所以这里分开来控制
	 */
	@Override
	public void setTableFilter(int tableIndex, String sFilter) {
		// An out-of-range index is ignored rather than growing the array.
		if (tableIndex >= vFilter.length)
			return;
		vFilter[tableIndex] = sFilter;
		// Setting any filter turns head-value mirroring back on for SetFieldValueByObject.
		m_IsSingleBill = true;
	}

	/* 取这个单据的滤过条件 */
	public String getFilter() {
		// For bills, slot 0 wins; slot 2 is used only when slot 0 is null and slot 2 starts with
		// BillDtlID, so an empty slot 0 does not fall back. View-like types read slot 2,
		// dictionaries slot 1, and other types get null.
		String sFilter = null;
		if (metaTable.TableType == EBillTableType.ebttBill) {
			if (vFilter.length > 0)
				sFilter = vFilter[0];
			if (sFilter == null && metaTable.GetTableCount() > 1 && vFilter.length > 2) {
				String dtIDExpression = "BillDtlID";
				if (vFilter[2] != null && vFilter[2].length() >= dtIDExpression.length()
						&& vFilter[2].substring(0, dtIDExpression.length()).equalsIgnoreCase(dtIDExpression))
					sFilter = vFilter[2];
			}
		} else if (metaTable.TableType == EBillTableType.ebttView
				|| metaTable.TableType == EBillTableType.ebttHook
				|| metaTable.TableType == EBillTableType.ebttReport
				|| metaTable.TableType == EBillTableType.ebttAna
				|| metaTable.TableType == EBillTableType.ebttMultiBill
				|| metaTable.TableType == EBillTableType.ebttDetail) {
			if (vFilter.length > 2)
				sFilter = vFilter[2];
		} else if (metaTable.TableType == EBillTableType.ebttDictionary) {
			if (vFilter.length > 1)
				sFilter = vFilter[1];
		}
		return sFilter;
	}

	/**
	 * With append true this joins slot 0 and may fall back to detail filters; with false it
	 * returns the raw slot, or null past the array.
	 */
	public String getTableFilter(int tableIndex, boolean append) throws Throwable {
		if (append)
			return getTableFilter(tableIndex);
		else {
			if (vFilter.length < tableIndex + 1)
				return null;
			return vFilter[tableIndex];
		}
	}

	/**
	 * Builds the filter a table is loaded with: its own filter joined with slot 0 by ' And '. E.g.
	 * a table filter 'A=1' and slot 0 'BillID=5' give 'A=1 And BillID=5'. Null entries in vFilter
	 * are replaced with empty strings along the way.
	 */
	public String getTableFilter(int tableIndex) throws Throwable {
		if (vFilter.length < tableIndex + 1)
			return null;
		String sTbleFilter = vFilter[tableIndex];
		// Slot 0 is returned as it is, without joining.
		if (tableIndex == 0)
			return sTbleFilter;
		if (sTbleFilter == null)
			sTbleFilter = "";
		int i;
		for (i = 0; i < vFilter.length; i++) {
			if (vFilter[i] == null)
				vFilter[i] = "";
		}
		sTbleFilter += (sTbleFilter.length() > 0 && vFilter[0].length() > 0) ? " And " : "";
		sTbleFilter += vFilter[0];
		// 如果表头没有过滤条件,表体仍然有
		if (sTbleFilter.length() == 0) {
			// With no head filter, a detail filter narrows the bill. A BillID filter is used
			// directly, and a BillDtlID filter becomes a subquery: e.g. table 2 named T2 with
			// 'BillDtlID=7' gives 'BillID in ( select T2.BillID from T2 where BillDtlID=7)'. Later
			// tables replace earlier matches.
			for (int l = 1; l <= metaTable.GetTableCount(); l++) {
				if (vFilter[l].length() > 0) {
					if (vFilter[l].toLowerCase().startsWith("BillID".toLowerCase()))
						sTbleFilter = vFilter[l];
					else if (vFilter[l].toLowerCase().startsWith("BillDtlID".toLowerCase())
							&& metaTable.TableType != EBillTableType.ebttHook)
						sTbleFilter = "BillID in ( select " + metaTable.getTableName(l) + "." + "BillID"
								+ " from " + metaTable.getTableName(l) + " where " + vFilter[l] + ")";
				}
			}
		}
		return sTbleFilter;
	}

	// 取表的索引
	public int getTableIndex() {
		return m_lTableIndex;
	}

	// 设表的索引
	public void setTableIndex(int l) {
		if (m_lTableIndex != l)
			m_lTableIndex = l;
	}

	// 根据表格索引设置表的索引
	public void setTableIndexByGridIndex(int gridIndex) {
		// Records the grid as well, so later getAllBkmkByTableIndex and getDtlFields calls use it.
		m_gridIndex = gridIndex;
		int tableIndex = metaTable.GetTableIndexByGridIndex(gridIndex);
		setTableIndex(tableIndex);
	}

	public void setBookmarkAndGridIndex(int gridIndex, BKBookmark bookmark) throws SQLException {
		int tableIndex = metaTable.GetTableIndexByGridIndex(gridIndex);
		setBookmark(tableIndex, bookmark);
	}

	/**
	 * Null, fixed-row and subtotal bookmarks, and missing or empty row sets, are ignored without
	 * error; the current table index switches only when the cursor really moves.
	 */
	public void setBookmark(int tableIndex, BKBookmark bookmark) throws SQLException {
		if (bookmark == null)
			return;
		if (bookmark.isFixRow() || bookmark.isSubTotal()) {
			return;
		}
		if (getRst(tableIndex) != null) {
			if (getRst(tableIndex).bkSize() == 0)
				return;
			setTableIndex(tableIndex);
			getRst(tableIndex).setBookMark(bookmark);
		} else {
			return;
		}
	}

	/**
	 * Applies metadata defaults to a row set that has none before storing it, so rows inserted
	 * later start from the configured defaults.
	 */
	public BKRowSet setRst(int ndx, BKRowSet rst) {
		if (rst != null) {
			// 如果设置的RowSet是没有默认值的，那么设置为默认值。
			if (!rst.hasDefaultValues())
				BKRowSetUtil.setDefaultValue(rst, getMetaTable(), ndx);
		}
		vRst[ndx] = rst;

		return rst;
	}

	@Override
	public BKRowSet getRst(int ndx) {
		if (ndx >= vRst.length)
			return null;
		// 如果已经有了，那么直接返回。
		if (vRst[ndx] == null) {
			BillMetaTablePropItem propItem = metaTable
					.getTablePropItem(ndx);
			// 如果是延迟加载的表，那么去数据库进行加载。
			if (propItem != null && propItem.isDelayLoad) {
				int billID = -1;
				try {
					billID = getBillID();
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}

				BKRowSet rst = BillMidLib.MBillDoc_LoadOneTableData(env, metaTable.Key, billID, ndx);
				vRst[ndx] = rst;
			}
		}
		return vRst[ndx];
	}

	/**
	 * Raw access without lazy loading; the XML writer and getBillID read slots through it, so a
	 * delay-load table that is still null stays null there.
	 */
	public BKRowSet getRstCanNull(int ndx) {
		if (ndx >= vRst.length)
			return null;
		return vRst[ndx];
	}

	public BKRowSet getRstNotNull(int ndx) {
		if (ndx >= vRst.length || vRst[ndx] == null) {
			throw new RuntimeException("数据集中不存在TableKey为" + ndx + "的数据。");
		}
		return vRst[ndx];
	}

	/**
	 * Creates an empty row set from metadata when the slot is null; a failure is logged and the
	 * slot stays null.
	 */
	public BKRowSet getRst(int ndx, boolean canLoad) {
		if (ndx >= vRst.length)
			return null;
		if (vRst[ndx] == null) {
			try {
				vRst[ndx] = metaTable.adoRst(ndx);
			} catch (Throwable e) {
				DebugUtil.error(e);
			}
		}
		return vRst[ndx];
	}

	public void setSubRst(int ndx, BKRowSet rstSub) {
		vSubRst.set(ndx, rstSub);
	}

	/**
	 * Returns null only when no grid list exists; otherwise the index must be below the grid
	 * count.
	 */
	public BKRowSet getSubRst(int ndx) {
		if (vSubRst == null)
			return null;
		return vSubRst.get(ndx);
	}

	/**
	 * Kept in paraDictionary under '__nRowCount_' plus the index (e.g. '__nRowCount_2'), so the
	 * count travels with the dictionary in both serialized forms.
	 */
	public void setRowCount(int nTableIndex, int nCount) {
		paraDictionary.set("__nRowCount_" + nTableIndex, nCount);
	}

	public int getRowCount(int nTableIndex) {
		return VarUtil.toInt(paraDictionary.get("__nRowCount_" + nTableIndex));
	}

	public int getRowCount(int nTableIndex, int lTblCount) {
		return VarUtil.toInt(paraDictionary.get("__nRowCount_" + nTableIndex));
	}

	public void setPageCount(int nTableIndex, int nCount) {
		this.pageCount[nTableIndex] = nCount;
	}

	/**
	 * Returns null for an index past the array instead of throwing.
	 */
	public Integer getPageCount(int nTableIndex) {
		if (nTableIndex >= pageCount.length)
			return null;
		return this.pageCount[nTableIndex];
	}

	public void setMetaTable(BillMetaLinkedTable newMetaTable) {
		this.metaTable = newMetaTable;
	}

	public BillMetaLinkedTable getMetaTable() {
		return this.metaTable;
	}

	/**
	 * @deprecated 单据Key。
	 */
	@Deprecated
	public String getObjectKey() {
		assert (metaTable != null);
		return metaTable.Key;
	}

	@Override
	public String saveToStr() {
		return saveToStr(false);
	}

	/**
	 * Wraps the document in a PropertyBag root with one BillDocument child; searialAlways writes
	 * every table whatever its update flags.
	 */
	public String saveToStr(boolean searialAlways) {
		Document xmlDoc = UtilXml.createDocument();
		Element xmlRoot = xmlDoc.createElement("PropertyBag");
		xmlDoc.appendChild(xmlRoot);
		Element xmlData = xmlDoc.createElement("BillDocument");
		xmlRoot.appendChild(xmlData);
		this.WriteProperties(xmlDoc, xmlData, 0, searialAlways);
		String content = UtilXml.node2str(xmlRoot);
		return content;
	}

	public void loadFromStr(BillMetaData parent, String content) throws Throwable {
		loadFromStr(parent, content, false);
	}

	/**
	 * The parent metadata must be set first, because ReadProperties resolves the table by key
	 * through it. Each child element is read in turn, so with several children the last one
	 * decides the state.
	 */
	public void loadFromStr(BillMetaData parent, String content, boolean searialAlways) throws Throwable {
		this.setParentItem(parent);
		Document xmlDoc = UtilXml.XmlByte2Document(content.getBytes("utf-8"));
		Element xmlNodeXml = xmlDoc.getDocumentElement();
		NodeList xmlNodes = xmlNodeXml.getChildNodes();
		int nodeCount = xmlNodes.getLength();
		for (int i = 0; i < nodeCount; i++) {
			Node node = xmlNodes.item(i);
			if (node instanceof Element) {
				Element xmlData = (Element) xmlNodes.item(i);
				this.ReadProperties(xmlDoc, xmlData, 0, searialAlways);
			}
		}
	}

	public Object GetFieldValueByKey(String sKey) throws Throwable {
		return this.GetFieldValueByKey(sKey, false);
	}

	/**
	 * Detail-virtual tables read from their virtual row set and cannot return original values, so
	 * bOriginal throws for them.
	 */
	public Object GetFieldValueByKey(String sKey, boolean bOriginal) throws Throwable {
		// 如果是虚拟迁移表，那么从虚拟迁移表里取。
		if (metaTable.TableType == EBillTableType.ebttDetailVirtual) {
			if (bOriginal)
				throw new BKError(12345, "", "虚拟迁移表不支持取原值,因为目前没有这样的需求.如果你现在需要,请联系开发组.");
			return this.GetFieldValueByKey_DetailVirtual(sKey);
		} else
			return this.GetFieldValueByObject(metaTable.MetaFields.Item(sKey), bOriginal);
	}

	/**
	 * The virtual row set is the last base table. A key ending in '@' reads from vFindBkmk instead
	 * of the cursor: e.g. 'Qty@' clears the filter, moves to vFindBkmk, reads column Qty and then
	 * restores the saved row-set status.
	 */
	private Object GetFieldValueByKey_DetailVirtual(String sKey) throws Throwable {
		BKRowSet rstV = getRst(metaTable.GetTableCount());
		Object oRet = null;
		if (StringUtil.right(sKey, 1).equalsIgnoreCase("@")) {
			sKey = StringUtil.left(sKey, sKey.length() - 1);
			String sRstStatus = rstV.getRowSetStatus();
			rstV.setFilter("");
			rstV.setBookMark(this.vFindBkmk);
			oRet = rstV.bkGetObject(sKey);
			rstV.setRowSetStatus(sRstStatus);
		} else {
			oRet = rstV.bkGetObject(sKey);
		}
		return oRet;
	}

	// 返回主数据字段的值。
	private Object pGetItemValue(BillMetaField oFld) throws Throwable {
		// dataCache must be set before a master-data field is read.
		return dataCache.getCacheValue(this, oFld);
	}

	public Object GetFieldValueByObject(BillMetaField sFld) throws Throwable {
		return this.GetFieldValueByObject(sFld, false);
	}

	/**
	 * Resolves a field value by where it is stored. Location -1 gives null, and expanded-grid
	 * fields go to getFieldValueInExpandedGrid. Single-row tables read their only row; multi-row
	 * tables read the current row, falling back to headValue when empty. Master-data fields read a
	 * sortable column or dataCache, and location-0 head or fixed-row fields read headValue.
	 * bOriginal reads the value from before edits; a null original leaves the result null.
	 */
	public Object GetFieldValueByObject(BillMetaField metaFld, boolean bOriginal) throws Throwable {
		if (metaFld == null)
			return null;
		int fldDBLocation = metaFld.getDBLocation();
		if (fldDBLocation == -1) {
			return null;
		}

		// 扩展表格里的字段另行取值。
		if (metaFld.GridIndex >= 0 && getMetaTable().getUIGrid(metaFld.GridIndex).isExpand()) {
			return this.getFieldValueInExpandedGrid(metaFld, bOriginal);
		}

		Object ret = null;
		BKRowSet rstNeedData = null;

		if (fldDBLocation != 0) {
			rstNeedData = getRst(metaFld.getDBLocation());
		}

		BillMetaField oDBFld = metaFld;
		String sDBColumnName = oDBFld.DBColumnName;
		if (sDBColumnName != null) {
			// 如果包括.，就是迁移表。
			int lPos = sDBColumnName.indexOf(".");
			// Keeps only the column part, e.g. 'T2.Qty' becomes 'Qty'.
			if (lPos != -1) {
				sDBColumnName = sDBColumnName.substring(lPos + 1);
			}
		}

		boolean bSingleTable = metaTable.IsSingleTable(fldDBLocation);
		if (bSingleTable) {
			if (rstNeedData == null || rstNeedData.bkSize() == 0) {
				return ret;
			}
			// A cursor before or after the rows is moved to the first row before reading.
			if ((rstNeedData.bkIsAfterLast()) || (rstNeedData.bkIsBeforeFirst()))
				rstNeedData.bkFirst();

			if (bOriginal) {
				Object original = rstNeedData.bkGetOriginalValue(sDBColumnName);
				if (original != null) {
					ret = original;
				}
			} else {
				ret = rstNeedData.bkGetObject(sDBColumnName);
			}
		} else if (oDBFld.getDBLocation() != 0) {
			if (rstNeedData == null) {
				return ret;
			}
			if (rstNeedData.bkSize() == 0) {
				// With no rows, a head value cached earlier is returned; date fields are parsed
				// from the 'yyyy-MM-dd' text that getStringValue stores.
				if (headValue.exists(metaFld.Key)) {
					if (metaFld.FieldType == EBillFieldType.ebftDate) {
						ret = Date.valueOf(headValue.get(metaFld.Key));
					} else {
						ret = headValue.get(metaFld.Key);
					}
					return ret;
				}
				return ret;
			}
			if ((rstNeedData.bkIsBeforeFirst()) || (rstNeedData.bkIsAfterLast()))
				rstNeedData.bkFirst();

			// Material extension properties are not read here, and the result stays null.
			if (oDBFld.FieldType != EBillFieldType.ebftMtlExProp) {
				int lGridIndex = metaFld.GridIndex;
				// On two-row records, SpanIndex 2 lives on the record's second row, so the cursor
				// steps to it and back.
				if (metaTable.GetDetailSpanCount(fldDBLocation) == 2 && metaFld.SpanIndex == 2) {
					rstNeedData.bkNext();
					if (bOriginal) {
						Object original = rstNeedData.bkGetOriginalValue(sDBColumnName);
						if (original != null) {
							ret = original;
						}
					} else {
						ret = rstNeedData.bkGetObject(sDBColumnName);
					}
					rstNeedData.bkPrevious();
				} else {
					if (bOriginal) {
						Object original = rstNeedData.bkGetOriginalValue(sDBColumnName);
						if (original != null) {
							ret = original;
						}
					} else {
						ret = rstNeedData.bkGetObject(sDBColumnName);
					}
				}

				// 表头字段的值缓存起来。
				if (ret != null) {
					// Only head fields are cached, and only the first value read; later reads do
					// not refresh the cache, which is updated by SetFieldValueByObject.
					if (lGridIndex < 0) {
						if (!headValue.exists(metaFld.Key)) {
							headValue.put(metaFld.Key, getStringValue(ret, metaFld.FieldType));
						}
					}
				}

			}

		} else if (metaFld.getItemPropKey() != null && metaFld.getItemPropKey().length() > 0
				&& metaFld.FieldType != EBillFieldType.ebftItemID && metaFld.FieldType != EBillFieldType.ebftCluster
				&& metaFld.FieldType != EBillFieldType.ebftMultiItemID && metaFld.FieldType != EBillFieldType.ebftDynamicItemID) {
			// 主数据字段。
			if (sDBColumnName != null && sDBColumnName.length() > 0 && metaFld.CanSort) {
				rstNeedData = getRst(metaFld.getItemField().getDBLocation());
				if (rstNeedData == null) {
					return ret;
				}
				if (rstNeedData.findColumn(sDBColumnName) > 0 && rstNeedData.bkSize() > 0) {
					ret = rstNeedData.bkGetObject(sDBColumnName);
				} else {
					ret = pGetItemValue(metaFld);
				}
			} else {
				ret = pGetItemValue(metaFld);
			}
		}
		// 表头字段或表体行字段，且没有取到数据。
		else if (fldDBLocation == 0 && (metaFld.GridIndex == -1 || metaFld.getUILocation() == EBillFieldLocation.ebflUIFixRow)) {
			// Location-0 head and fixed-row fields live only in headValue.
			if (headValue.exists(metaFld.Key)) {
				ret = headValue.get(metaFld.Key);
			}
		}
		return ret;
	}

	public void SetFieldValueByKey(String sKey, Object Value) throws Throwable {
		if (metaTable.TableType == EBillTableType.ebttDetailVirtual)
			this.SetFieldValueByKey_DetailVirtual(sKey, Value);
		else
			this.SetFieldValueByObject(metaTable.MetaFields.Item(sKey), Value);
	}

	private void SetFieldValueByKey_DetailVirtual(String sKey, Object Value) throws Throwable {
		BKRowSet rstV = getRst(metaTable.GetTableCount());
		// Same '@' rule as the read path: the write goes to the row at vFindBkmk, and the saved
		// status is restored afterwards.
		if (StringUtil.right(sKey, 1).equalsIgnoreCase("@")) {
			sKey = StringUtil.left(sKey, sKey.length() - 1);
			String sRstStatus = rstV.getRowSetStatus();
			rstV.setFilter("");
			rstV.setBookMark(vFindBkmk);
			SetFieldValueByKey_DetailVirtual_rst(rstV, sKey, Value);
			rstV.setRowSetStatus(sRstStatus);
		} else {
			SetFieldValueByKey_DetailVirtual_rst(rstV, sKey, Value);
		}
	}

	/**
	 * Writes only on a change, compared with CommonUtils.compare. The value goes to the virtual
	 * row first, then to the source row found through the TblExIdx and BkmkEx columns, using the
	 * colVFld2TableFld key; e.g. TblExIdx 3 and key 'qty' give '3QTY'. A key without a mapping
	 * throws after the virtual row has already changed.
	 */
	private void SetFieldValueByKey_DetailVirtual_rst(BKRowSet rstV, String sKey, Object Value) throws Throwable {
		if (CommonUtils.compare(rstV.bkGetObject(sKey), Value) == 0)
			return;
		rstV.bkUpdateObject(sKey, Value);
		// 可能不存在 实际源表字段
		String sColKey = rstV.bkGetInt("TblExIdx") + sKey.toUpperCase();
		if (this.colVFld2TableFld.containsKey(sColKey)) {
			BKRowSet rstTable = getRst(rstV
					.bkGetInt("TblExIdx"));
			rstTable.setBookMark(rstV.bkGetBookmark("BkmkEx"));
			rstTable.bkUpdateObject(colVFld2TableFld.get(sColKey), Value);
		} else {
			throw new BKError(12345, "", "字段" + sKey + "目前不支持赋值不赋到源表上,如果现在有这样的需求,请联系开发组.");
		}
	}

	/**
	 * Routes a value the way GetFieldValueByObject reads it. Single tables write row 1, creating
	 * it with defaults when empty. Head fields stored in a multi-row table are written into every
	 * record and mirrored in headValue, detail fields write the current row, and location-0 head
	 * fields exist only in headValue. Material extension properties and location -1 are ignored.
	 */
	public void SetFieldValueByObject(BillMetaField oFld, Object Value) throws Throwable {

		if ((oFld == null) || (oFld.FieldType == EBillFieldType.ebftMtlExProp)) {
			return;
		}

		BKRowSet rstNeedData = null;
		int fldDBLocation = oFld.getDBLocation();
		if (fldDBLocation == -1) {
			return;
		}
		int gridIndex = oFld.GridIndex;
		if (gridIndex >= 0) {
			BillMetaUIGrid uiGrid = getMetaTable().getUIGrid(gridIndex);
			// An expanded grid whose virtual row set does not exist yet falls through to the
			// ordinary path below.
			if (uiGrid.isExpand()) {
				if (getRst(uiGrid.ExpandTblIndex) == null) {
				} else {
					this.setFieldValueInExpandedGrid(oFld, Value);
					return;
				}
			}
		}
		if (fldDBLocation != 0) {
			rstNeedData = getRst(fldDBLocation);
		}

		BillMetaField oDBFld = oFld;
		if (metaTable.IsSingleTable(oDBFld.getDBLocation())) {
			if (rstNeedData != null) {
				if (rstNeedData.bkSize() == 0) {
					rstNeedData.bkInsertRow();
					pSetDefaultValue(rstNeedData, oDBFld.getDBLocation());
				}
				Value = this.dealMultiDictValue(oFld, Value);
				// Single tables write the first row, wherever the cursor is.
				rstNeedData.bkAbsolute(1);
				this.setRSTValue(rstNeedData, oDBFld.DBColumnName, Value, oDBFld.DecScale, oDBFld.FieldType);
			}
		} else {
			if (oDBFld.getDBLocation() != 0) {
				if (gridIndex == -1) {
					boolean bSameHeadValue = false;

					if (m_IsSingleBill == true 
						&& oFld.getUILocation() != EBillFieldLocation.ebflNone
						&& this.headValue.exists(oFld.Key)) {
						bSameHeadValue = headValue.get(oFld.Key).equals(Value);
					}

					DebugUtil.asert(rstNeedData == null);
					if (rstNeedData != null && rstNeedData.bkSize() != 0) {
						BKBookmark oldBkmk = rstNeedData.getBookMark();
						rstNeedData.bkBeforeFirst();

						int detailSpanCount = metaTable.GetDetailSpanCount(oFld.getDBLocation());// 每条明细占用的行数
						// Visits each record once: after pSetDtlValue the inner loop skips the
						// record's remaining rows, so with two rows per record it lands on the
						// second row and the next bkNext moves to the next record. The original
						// bookmark is restored afterwards.
						while (rstNeedData.bkNext()) {
							this.pSetDtlValue(oDBFld, rstNeedData, Value);
							for (int i = 1; i < detailSpanCount; i++) {
								if (rstNeedData.bkIsAfterLast() == false) {
									rstNeedData.bkNext();
								}
							}
						}
						rstNeedData.setBookMark(oldBkmk);
					}
					if (m_IsSingleBill == true) {
						// 设置表头值
						if (this.headValue.exists(oFld.Key)) {
							this.headValue.remove(oFld.Key);
						}
						// A null value removes the cached head value without storing a
						// replacement.
						if (Value != null) {
							this.headValue.put(oFld.Key, this.getStringValue(Value, oFld.FieldType));
						}
					}
				} else {
					/* 表体字段 */
					pSetDtlValue(oDBFld, rstNeedData, Value);
				}
			} else {
				if (oFld.getDBLocation() == 0) {
					/* 表头字段 */
					if (this.headValue.exists(oFld.Key)) {
						this.headValue.remove(oFld.Key);
					}
					if (Value != null) {
						// Expanded fields are not cached as head values.
						if (oFld.Expand == false) {
							this.headValue.put(oFld.Key, this.getStringValue(Value, oFld.FieldType));
						}
					}
				}
			}
		}

	}

	/**
	 * Decimal fields use the metadata DecScale and other types the column's scale; precision comes
	 * from the column. A conversion or write failure is logged and rethrown as a RuntimeException
	 * naming the field.
	 */
	private void setRSTValue(BKRowSet rst, String field, Object vValue, int lDecScale, EBillFieldType fieldType)
			throws Throwable {
		ResultSetMetaData rstMeta = rst.getMetaData();
		int lColumnIndex = rst.findColumn(field);
		int scale = lDecScale;
		if (fieldType != EBillFieldType.ebftDecimal) {
			scale = rstMeta.getScale(lColumnIndex);
		}
		int precision = rstMeta.getPrecision(lColumnIndex);

		try {
			Object o = convertData(vValue, fieldType, scale, precision);
			rst.bkUpdateObject(lColumnIndex, o);
		} catch (Throwable e) {
			DebugUtil.error("数据字段[" + field + "]赋值", e);
			throw new RuntimeException("数据字段[" + field + "]赋值时发生异常：\n" + e.getCause());
		}

	}

	/**
	 * Converts by the SQL type of the field type: DECIMAL to BigDecimal, INTEGER to int, TIMESTAMP
	 * through VarUtil, VARCHAR to the text from getStringValue, DATE to that text parsed by the
	 * RowSet2XML converter, and anything else through getDefaultConvertValue.
	 */
	private Object convertData(Object value, EBillFieldType fieldType, int scale, int precision) throws Throwable {
		Object o;
		int type = UtilSQL.FieldType2SqlType(fieldType);
		switch (type) {
		case Types.DECIMAL:
			o = VarUtil.toBigDecimal(value);
			break;
		case Types.INTEGER:
			o = VarUtil.toInt(value);
			break;
		case Types.TIMESTAMP:
			o = VarUtil.toTimestamp(value);
			break;
		case Types.VARCHAR:
			o = getStringValue(value, fieldType);
			break;
		case Types.DATE:
			String s = getStringValue(value, fieldType);
			o = convertor.value2Object(s, UtilSQL.FieldType2SqlType(fieldType), scale, precision);
			break;
		default:
			o = getDefaultConvertValue(value, fieldType, scale, precision);
		}
		return o;
	}

	/**
	 * Non-null values go through their text form; a null value gives the string 'null' for date
	 * and timestamp types and null for every other type.
	 */
	private Object getDefaultConvertValue(Object value, EBillFieldType fieldType, int scale, int precision) throws Throwable {
		Object o = null;
		String sValue = getStringValue(value, fieldType);
		if(sValue != null){
			o = convertor.value2Object(sValue, UtilSQL.FieldType2SqlType(fieldType), scale, precision);
		/**默认值*/
		}else if(fieldType == EBillFieldType.ebftDate  || fieldType == EBillFieldType.ebftTimeStamp){
			o = "null";
		}
		return o;
	}


	/**
	 * Produces the text stored in headValue and VARCHAR columns: arrays joined with ',', dates as
	 * 'yyyy-MM-dd' for date fields and 'yyyy-MM-dd HH:mm:ss' otherwise, non-blank int and
	 * row-number values normalized through VarUtil.toInt, null kept null, and anything else
	 * through String.valueOf.
	 */
	private String getStringValue(Object vValue, EBillFieldType fieldType) {
		String sValue = null;
		if (vValue instanceof Object[]) {
			return StringUtil.toString((Object[]) vValue, ",");
		}		
		if (vValue instanceof Integer) {
			return ((Integer) vValue).toString();
		}
		if (vValue instanceof java.sql.Timestamp || vValue instanceof java.util.Date) {
			if (fieldType == EBillFieldType.ebftDate) {
				return DateUtil.format(vValue, "yyyy-MM-dd");
			} else {
				return DateUtil.format(vValue, "yyyy-MM-dd HH:mm:ss");
			}
		}
		if (!StringUtil.isBlankOrNull(vValue) && (fieldType == EBillFieldType.ebftInt || fieldType == EBillFieldType.ebftRowNo)) {
			Integer i = VarUtil.toInt(vValue);
			return i.toString();
		}
		return vValue == null ? sValue : String.valueOf(vValue);
	}

	/**
	 * 获取明细行对应的BillID列表，小计行占位
	 * 
	 * @throws Throwable
	 */
	public Vector<Integer> getBillID4View(CSort sort) throws Throwable {
		// Lists the BillID of each detail record of table 2 in sorted order, with null slots where
		// subtotal rows of grid 0 fall. E.g. three records and one subtotal at row 2 give a size
		// of 4: records 0 and 1 in slots 0 and 1, a null placeholder in slot 2, and record 2 in
		// slot 3. The row-set status is restored at the end.
		Vector<Integer> ret = new Vector<Integer>();
		BKRowSet rstData2 = getRst(2);

		if (rstData2 == null || rstData2.bkSize() == 0) {
			return ret;
		}

		String rstStatus = rstData2.getRowSetStatus();
		sort.SetRstSort(this.getEnv(), rstData2, GetLoadSortSQL(m_lTableIndex));
		int count = 0;
		int lRow = 0;
		BKRowSet rstSD = getSubRst(0);
		if (rstSD != null) {
			rstSD.bkFirst();
			// The vector size is the record count plus the subtotal count; a two-row record counts
			// once.
			count = rstData2.bkSize() / metaTable.GetDetailSpanCount(2) + rstSD.bkSize();
		} else
			count = rstData2.bkSize() / metaTable.GetDetailSpanCount(2);

		ret = new Vector<Integer>();
		ret.setSize(count);
		rstData2.bkBeforeFirst();
		int lSub = 0;
		while (rstData2.bkNext()) {
			if (rstSD != null) {
				while (lRow == rstSD.bkGetInt("row")) {
					lSub++;
					rstSD.bkNext();
					if (!rstSD.bkIsAfterLast())
						continue;
					else
						break;
				}
			}

			if (lRow + lSub >= ret.size()) {
				ret.add(rstData2.bkGetInt("BillID"));
			} else {
				ret.set(lRow + lSub, rstData2.bkGetInt("BillID"));
			}
			lRow++;

			// Two-row records are stepped over by their second row.
			if (metaTable.GetDetailSpanCount() == 2)
				rstData2.bkNext();
		}
		rstData2.setRowSetStatus(rstStatus);
		return ret;
	}

	public Vector<BKBookmark> getAllBkmk(int gridIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow) throws Throwable {
		return getAllBkmk(gridIndex, bIncludeSubtotal, bIncludeFixRow, null, null, null);
	}

	public Vector<BKBookmark> getAllBkmkByTableIndex(int nTableIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow) throws Throwable {
		return getAllBkmkByTableIndex(nTableIndex, bIncludeSubtotal, bIncludeFixRow, null, null, null);
	}

	/**
	 * Returns one bookmark per record of the table, optionally merged with subtotal bookmarks and
	 * fixed-row placeholders. The grid comes from m_gridIndex, not from tableIndex, so getAllBkmk
	 * sets it before calling. The table's filter is changed for the walk, and its saved status is
	 * restored afterwards.
	 */
	public Vector<BKBookmark> getAllBkmkByTableIndex(int tableIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow, String filter, CSubTotals subTotals, CSort sort)
			throws Throwable {
		int gridIndex = m_gridIndex;
		Vector<BKBookmark> ret = new Vector<BKBookmark>();
		BillMetaUIGrid uiGrid = metaTable.MetaGrids.Item(gridIndex);

		// Table index 0, and grids whose fixed rows carry bookmarks, contribute no data bookmarks
		// from this part.
		if ((tableIndex <= 0) || (uiGrid != null && uiGrid.isFixRowHasBookmark())) {
			// 0表不能作为表格
		} else {
			BKRowSet rstNeedData = this.getRst(tableIndex);

			if (rstNeedData != null) {
				String rstStatus = rstNeedData.getRowSetStatus();
				if (metaTable.GetGridCount() > 0 && gridIndex >= 0) {
					String gridFilter = null;
					EBillTransDirection direction = uiGrid.DtlDirection;
					// A grid limited to one direction shows only rows whose Direction equals that
					// direction's value, when the column exists; the caller's filter is joined on.
					if (direction != EBillTransDirection.ebtdAll) {// 存在Direction栏位时按方向过滤
						if (rstNeedData.existColumn("Direction")) {
							gridFilter = "Direction=" + direction.get();
						}
					}
					gridFilter = UtilSQL.joinFilter(gridFilter, filter);
					rstNeedData.setFilter(gridFilter);
				}

				if (sort != null) {
					sort.SetRstSort(this.getEnv(), rstNeedData, GetLoadSortSQL(tableIndex));
				}

				rstNeedData.bkFirst();
				// Only the first row of each record is listed; for two-row records the cursor
				// advances twice per bookmark.
				int lDetailSpanCount = metaTable.GetDetailSpanCount(tableIndex);// 每条明细占用的行数
				int count = rstNeedData.bkSize() / lDetailSpanCount;
				if (count > 0) {
					ret = new Vector<BKBookmark>();
					while (!rstNeedData.bkIsAfterLast()) {
						BKBookmark pBookmark = rstNeedData.getBookMark();
						ret.add(pBookmark);
						for (int l = 0; l < lDetailSpanCount; l++) {
							rstNeedData.bkNext();
						}
					}
				}

				// A stored 'IsSubTotal' of false turns subtotals off even when bIncludeSubtotal is
				// true; without the entry they stay on.
				boolean bIsSubTotal_paraDic = true;
				if (this.paraDictionary.exists("IsSubTotal")) {
					bIsSubTotal_paraDic = Boolean.parseBoolean(this.paraDictionary.get("IsSubTotal"));
				}
				if (bIncludeSubtotal && bIsSubTotal_paraDic) {
					BillDocSubTotalCalculate oSubTotalCal = new BillDocSubTotalCalculate(this);
					oSubTotalCal.countSubTotal(rstNeedData, subTotals, sort, gridIndex);
				}

				if (rstNeedData.bkSize() > 0 && bIncludeSubtotal && bIsSubTotal_paraDic) {
					BKRowSet rstSD = getSubRst(gridIndex);
					if (rstSD != null && rstSD.bkSize() > 0) {
						// 有小计
						ret = pGetSubbedBkmk(ret, gridIndex);
					}
				}
				rstNeedData.setRowSetStatus(rstStatus);
			}
		}

		// 返回固定行的书签
		if (bIncludeFixRow) {
			// Bookmarked fixed rows are ordinary table rows, so all rows are appended as they
			// stand.
			if (uiGrid.isFixRowHasBookmark()) {// 固定行有书签时，直接取表中所有行
				BKRowSet rst = getRst(tableIndex);
				String rstStatus = rst.getRowSetStatus();
				rst.bkBeforeFirst();
				while (rst.bkNext()) {
					ret.add(rst.getBookMark());
				}
				rst.setRowSetStatus(rstStatus);
			} else {
				ret = processFixRowBkmk(getMetaTable().MetaGrids.Item(gridIndex).rows, ret);
			}
		}
		return ret;
	}

	/**
	 * gridIndex 表格索引，为-1时取当前表
	 * bIncludeSubtotal 是否包括小计
	 * bIncludeFixRow 是否包括固定行
	 * 
	 * @throws Throwable
	 */
	public Vector<BKBookmark> getAllBkmk(int gridIndex, boolean bIncludeSubtotal, boolean bIncludeFixRow, String filter, CSubTotals subTotals, CSort sort)
			throws Throwable {

		int tableIndex = -1;
		m_gridIndex = gridIndex;
		// -1 means the current table index.
		if (gridIndex == -1) {
			tableIndex = this.getTableIndex();
		} else {
			tableIndex = metaTable.GetTableIndexByGridIndex(gridIndex);
		}
		return this.getAllBkmkByTableIndex(tableIndex, bIncludeSubtotal, bIncludeFixRow, filter, subTotals, sort);

	}

	/**
	 * Inserts FIXROW_BOOKMARK for each fixed row in grid order: rows with a non-negative row index
	 * go to the front by count, rows with a negative index after the original data bookmarks. A
	 * slot holding a bookmark with index 0 that is not a fixed row is replaced instead of shifted.
	 * E.g. three data bookmarks with fixed rows A (index 0) then B (index -1) give [A, d0, d1, d2,
	 * B].
	 */
	public Vector<BKBookmark> processFixRowBkmk(BillMetaUIGridRows rows, Vector<BKBookmark> ret) {
		int retCount = 0;
		if (ret == null) {
			retCount = 0;
		} else {
			retCount = ret.size();
		}
		int fixRowIndex = 0;
		for (BillMetaUIGridRow row : rows.values()) {
			if (row.isFixedRow()) {
				BillMetaUIGridFixRow fixRow = (BillMetaUIGridFixRow) row;
				int arrayIndex = fixRowIndex;
				if (fixRow.getRowIndex() < 0) {
					arrayIndex = retCount + fixRowIndex;
				}
				if (ret.size() > arrayIndex && (ret.get(arrayIndex).getI() == 0) && !ret.get(arrayIndex).isFixRow()) {
					ret.set(arrayIndex, BKBookmark.FIXROW_BOOKMARK);
				} else {
					ret.insertElementAt(BKBookmark.FIXROW_BOOKMARK, arrayIndex);
				}
				fixRowIndex++;
			}
		}
		return ret;
	}

	/**
	 * Merges each subtotal bookmark in front of the data bookmark at the row the subtotal names;
	 * subtotals past the last row are appended. GroupUp comes from the last subtotal definition
	 * and, when set, orders subtotals by row, then level. E.g. data [d0, d1] with subtotals at
	 * rows 1 and 2 give [d0, s, d1, s].
	 */
	private Vector<BKBookmark> pGetSubbedBkmk(Vector<BKBookmark> ret, Integer gridIndex) throws Throwable {
		BKRowSet rstSD = getSubRst(gridIndex);
		Boolean bGroupUp = false;
		for (BillMetaSubtotal oSubTotal : this.getMetaTable().MetaGrids.Item(gridIndex.intValue()).getSubTotals().values()) {
			bGroupUp = oSubTotal.GroupUp;
		}
		// 小计上置时重新排序
		if (bGroupUp) {
			rstSD.bkSort("row,level");// 先按行排序,再按照level排序
		}

		Vector<BKBookmark> newRet = new Vector<BKBookmark>();// 含有小计的书签列表

		newRet.setSize(rstSD.bkSize() + ret.size());

		rstSD.bkFirst();
		int lRow = (Integer) rstSD.bkGetObject("row");
		int lSubCount = 0;
		int l = 0;
		for (l = 0; l < ret.size(); l++) {
			if (lRow == l) {
				newRet.set(l + lSubCount, rstSD.getBookMark().getSubTotalBookmark());

				rstSD.bkNext();
				if (!rstSD.bkIsAfterLast()) {
					lRow = (Integer) rstSD.bkGetObject("row");
					lSubCount++;
					// Stepping l back repeats the same data row, so several subtotals for one row
					// all go before it.
					l--;
				} else {
					lRow = -1;
					lSubCount++;
					l--;
				}
			} else {
				newRet.set(l + lSubCount, ret.get(l));
			}
		}
		while (!rstSD.bkIsAfterLast()) {
			newRet.set(l + lSubCount, rstSD.getBookMark().getSubTotalBookmark());
			lSubCount++;
			rstSD.bkNext();
		}
		return newRet;
	}

	/**
	 * Applies the filter temporarily and returns the bookmark the row set reports right after
	 * filtering, or null when nothing matches; the filter and cursor are restored in the finally
	 * block.
	 */
	public BKBookmark getBookMarkByFilter(int nTableIndex, String sFilter) throws SQLException {
		BKBookmark bkmk = null;
		BKRowSet rstNeedData = this.getRst(nTableIndex);
		if (rstNeedData.bkSize() == 0)
			return null;
		BKBookmark oldBkmk = rstNeedData.getBookMark();
		String vOldFilter = rstNeedData.getStrFilter();
		try {
			rstNeedData.setFilter(sFilter);
			if (rstNeedData.bkSize() != 0)
				bkmk = rstNeedData.getBookMark();
		} finally {
			rstNeedData.setFilter(vOldFilter);
			rstNeedData.setBookMark(oldBkmk);
		}
		return bkmk;
	}

	/**
	 * Collects the bookmarks of matching rows and, with bRemove, deletes each while walking;
	 * bkUpdateBatch runs in both cases. Returns null when nothing matches; the filter is restored.
	 */
	public BKBookmark[] getBookMarkSetByFilter(BKRowSet rst, String sFilter, boolean bRemove) throws SQLException {
		BKBookmark[] vBkmk = null;
		String sOldFilter = rst.getStrFilter();
		try {
			rst.setFilter(sFilter);
			int size = rst.bkSize();
			if (size > 0) {
				vBkmk = new BKBookmark[size];
				int index = 0;
				while (!rst.bkIsAfterLast()) {
					vBkmk[index++] = rst.getBookMark();
					if (bRemove) {
						rst.bkDeleteRow();
					}
					rst.bkNext();
				}
			}
			rst.bkUpdateBatch();
		} finally {
			rst.setFilter(sOldFilter);
		}
		return vBkmk;
	}

	/**
	 * Scans the whole table with CommonUtils.compare, skipping nulls, and restores the cursor
	 * unless it started after the last row. Returns null for a missing table, and 0 for an empty
	 * table or when no value exceeds the starting value.
	 */
	public Object getMaxValue(String sFldKey) throws Throwable {
		BillMetaField oFld = metaTable.MetaFields.Item(sFldKey);

		BKRowSet rst = getRst(oFld.getDBLocation());

		Object maxValue = -999999999;
		if (rst == null) {
			return null;
		}
		if (rst.bkSize() == 0) {
			return 0; // 返回默认值
		}
		boolean bLast = false;
		BKBookmark bookMark = null;
		if (rst.bkIsAfterLast()) {
			bLast = true;
		} else {
			bookMark = rst.getBookMark();
		}
		rst.bkFirst();
		Object vRet = null;
		while (!rst.bkIsAfterLast()) {
			vRet = rst.bkGetObject(oFld.DBColumnName);
			if (vRet != null) {
				if (CommonUtils.compare(vRet, maxValue) > 0) {
					maxValue = vRet;
				}
			}
			rst.bkNext();
		}
		if (!bLast) {
			rst.setBookMark(bookMark);
		}
		if (CommonUtils.compare(Integer.valueOf(-999999999), maxValue) == 0) {
			maxValue = 0;
		}
		return maxValue;
	}

	/**
	 * Adds a record to the table bound to the grid, or to the current table when the grid is null
	 * or -1. Expanded metadata maps grid to table through GetTableIndexByGridIndex, otherwise the
	 * grid's own TableIndex is used. The new row gets the grid's direction when the grid is
	 * limited to one and the table has a direction field, then takes the cached head values of
	 * head fields stored in this table.
	 */
	public BKBookmark addNewDtl(Integer lGridIndex) throws Throwable {
		int tableIndex;
		if (lGridIndex != null && lGridIndex.intValue() != -1) {
			if (metaTable.BeExpanded) {
				tableIndex = metaTable.GetTableIndexByGridIndex(lGridIndex);
			} else {
				tableIndex = metaTable.getUIGrid(lGridIndex).TableIndex;
			}
			setTableIndex(tableIndex);
		} else {
			lGridIndex = -1;
			tableIndex = getTableIndex();
		}

		insertRow(tableIndex);
		BKRowSet rstNeedData = this.getRst(tableIndex);

		/** 为新行设置明细方向 */
		if (lGridIndex.intValue() != -1) {
			BillMetaUIGrid oUIGrid = metaTable.getUIGrid(lGridIndex);
			if (oUIGrid.DtlDirection != EBillTransDirection.ebtdAll && metaTable.getTablePropItemEx(tableIndex).hasDirectionFld()) {
				rstNeedData.bkUpdateObject("Direction",
						Integer.valueOf(oUIGrid.DtlDirection.get()));
			}
		}

		// 将表头中关联到表体的字段值带入新行
		for (BillMetaField oFld : this.metaTable.MetaFields.values()) {
			if (oFld.GridIndex == -1 && oFld.getDBLocation() == this.getTableIndex()) {// 找表头的关联到表体的字段
				if (headValue.exists(oFld.Key)) {// 表头没有此值的不算
					// Skips ID and Direction columns by name; e.g. column 'direction' matches
					// ',DIRECTION,' and is not copied.
					if (",BillDtlID,Direction,BillID,".toUpperCase()
							.indexOf(("," + oFld.DBColumnName + ",").toUpperCase()) < 0) {// 不在这三个字段中的
						if (oFld.FieldType != EBillFieldType.ebftBillDtlID && oFld.FieldType != EBillFieldType.ebftBillID) {
							pSetDtlValue(oFld, rstNeedData, this.headValue.get(oFld.Key));
						}
					}
				}
			}
		}

		if (rstNeedData != null) {
			return rstNeedData.getBookMark();
		} else {
			return null;
		}
	}

	/**
	 * 执行新添数据，这里调用前需要肯定数据已经调入到内存
	 * 
	 * @param tableIndex
	 * @throws Throwable
	 */
	private BKBookmark insertRow(int tableIndex) throws Throwable
	{
		// Inserts DetailSpanCount rows per record, or one when the table has no property item;
		// each gets the bill's ID, a fresh BillDtlID and, for dimension tables, a fresh id.
		BKRowSet rst = this.getRst(tableIndex);

		BillMetaTablePropItem table = this.getMetaTable().getTablePropItem(tableIndex);
		// 先插入行
		int lDBRowNum = (table != null) ? table.DetailSpanCount : 1;
		for (int i = 1; i <= lDBRowNum; i++)
		{
			rst.bkInsertRow();
			// 设置单据ID、单据细表ID
			if (table != null && table.getBillIDField() != null)
				rst.bkUpdateInt(table.getBillIDField().DBColumnName, this.getBillID());
			if (table != null && table.getBillDtlIDField() != null)
				rst.bkUpdateInt(table.getBillDtlIDField().DBColumnName, getGenNewID().genNewID(env));
			if (table != null && table.TableType == BillMetaTablePropItem.Type_Dimension)
				rst.bkUpdateInt("id", getGenNewID().genNewID(env));
		}
		// For two-row records the second row is marked In and the first Out; the cursor ends on
		// the first row, whose bookmark is returned.
		if (lDBRowNum == 2)
		{
			rst.bkUpdateInt("Direction", EBillTransDirection.ebtdIn.get());
			rst.bkPrevious();
			rst.bkUpdateInt("Direction", EBillTransDirection.ebtdOut.get());
		}

		// 这里版本号默认从0开始
		if (rst.existColumn("Version_Number"))
			rst.bkUpdateInt("Version_Number", 0);

		return rst.getBookMark();
	}

	/* 抛出异常的方法 */
	private void pSetDtlValue(BillMetaField oFld, BKRowSet rstNeedData, Object value) throws Throwable
	{
		// 多值字段因为会采用“，”或者" "分隔，所以需要对于这种情况进行特殊处理，将字符串设置为object参数
		value = dealMultiDictValue(oFld, value);
		// 先判断跨行数
		if (metaTable.GetDetailSpanCount(oFld.getDBLocation()) == 2)
		{
			// SpanIndex 0 writes both rows of the record, 1 only the current row, and 2 only the
			// following row; other span indexes write nothing.
			switch (oFld.SpanIndex)
			{
			case 0: // 出入类方向
				// 出入两条都设置，这里要判断一下行数
				if (rstNeedData.bkSize() > 1)
				{
					// A sort is removed for the write so that the row after the current one is the
					// record's partner row; the sort and cursor are put back afterwards.
					String sSort = rstNeedData.bkGetSort();
					BKBookmark curBkmk = rstNeedData.getBookMark();
					if (sSort != null && !sSort.isEmpty())
					{
						rstNeedData.bkSort("");
						rstNeedData.setBookMark(curBkmk);
					}

					rstNeedData.bkNext();
					this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
					rstNeedData.bkPrevious();
					this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);

					if (sSort != null && !sSort.isEmpty())
					{
						rstNeedData.bkSort(sSort);
						rstNeedData.setBookMark(curBkmk);
					}

				}
				else
				{
					if (rstNeedData.bkSize() > 0)
						this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
				}
				break;
			case 1: // 仓库
				this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
				break;
			case 2: // 货位
				// 货位可能设置两个，放入和放出，所以默认为出
				rstNeedData.bkNext();
				this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
				rstNeedData.bkPrevious();
				break;
			default:
				break;
			}

		}
		else
		{
			// One-row records are written only when the cursor sits on a row.
			if (!rstNeedData.bkIsAfterLast() && !rstNeedData.bkIsBeforeFirst())
				this.setRSTValue(rstNeedData, oFld.DBColumnName, value, oFld.DecScale, oFld.FieldType);
		}
	}

	/**
	 * Calls bkUpdateBatch on every loaded base table; a failure on one table is logged and the
	 * others still run. Afterwards ToUpdateStatus is false, and the new-bill flag is recomputed on
	 * next use.
	 */
	public void updateStatus()
	{
		for (int l = 1; l <= metaTable.GetTableCount(); l++)
		{
			if (vRst[l] != null)
			{
				try
				{
					vRst[l].bkUpdateBatch();
				}
				catch (Throwable e)
				{
					DebugUtil.error(e);
				}
			}
		}
		this.ToUpdateStatus = false;
		this.isNewBill = null;
	}

	@Override
	public String toString()
	{
		// Renders the full XML form, so it costs as much as saveToStr.
		return saveToStr();
	}

	/**
	 * 删除表中行
	 * 
	 * @param tblIndex
	 * @param vBkmk
	 * @throws Throwable
	 */
	public boolean deleteDtl(Integer tblIndex, BKBookmark vBkmk) throws Throwable
	{
		// Map rows are removed first. For non-fixed rows, deleteMapRelation then throws when the
		// row's primary ID already has mapped children, before any table row is deleted. All rows
		// of the record are deleted, and for expanded grids the data rows linked from the virtual
		// row go too. The cursor returns to where it was, or to the first row when the deleted row
		// was the current one. Returns false when the table is empty.
		BKRowSet rstDtl = this.getRst(tblIndex);
		deleteMap(vBkmk, tblIndex);
		if (rstDtl.bkSize() == 0)
			return false;

		if (!vBkmk.isFixRow())
		{
			int primaryID = getPrimaryID(tblIndex, vBkmk);
			deleteMapRelation(tblIndex, primaryID);
		}
		BKBookmark vOldBkmk;
		// 记录现在的行指针
		if (rstDtl.bkIsAfterLast())
			vOldBkmk = vBkmk;
		else
			vOldBkmk = rstDtl.getBookMark();

		int lDBRowNum = this.metaTable.GetDetailSpanCount(tblIndex);
		// 定位到要删除的数据行
		rstDtl.setBookMark(vBkmk);

		int gridIndex = this.metaTable.GetGridIndexByTableIndex(tblIndex);
		for (int i = 1; i <= lDBRowNum; i++)
		{
			if (this.metaTable.BeExpanded && this.metaTable.getUIGrid(gridIndex).isExpand())
			{
				this.pDealVirTualRstDataForDelDtl(gridIndex, rstDtl);
			}
			rstDtl.bkDeleteRow();
			rstDtl.bkNext();
		}

		// 恢复行指针
		if (!vBkmk.equals(vOldBkmk))
			rstDtl.setBookMark(vOldBkmk);
		else
		{
			if (rstDtl.bkSize() > 0)
				rstDtl.bkFirst();
		}
		return true;
	}

	/**
	 * Removes the map rows that target this row, then the fixed-field rows of each source detail
	 * that is no longer mapped from anywhere else. Bookmarks are gathered first because the filter
	 * changes during deletion. E.g. primary ID 12 in table 2 uses the filter 'TgtBillDtlID=12 and
	 * TableIndex=2'. The original filter is restored in finally.
	 */
	private void deleteMap(BKBookmark vBkmk, int nTableIndex) throws Throwable
	{
		// 固定行不处理；否则删除该细表行的对照数据，并在rstMapFixedFld中删除不再被关联的数据
		if (vBkmk.isFixRow())
			return;

		if (rstMapData == null)
			return;
		if (rstMapData.bkSize() == 0)
			return;

		String oldFilter = rstMapData.getStrFilter();
		try
		{
			int primaryID = getPrimaryID(nTableIndex, vBkmk);

			// 记下要删除的行指针
			String sFilter = "TgtBillDtlID=" + primaryID + " and " + "TableIndex" + "=" + nTableIndex;
			rstMapData.setFilter(sFilter);
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			while (!rstMapData.bkIsAfterLast())
			{
				avBkmk.add(rstMapData.getBookMark());
				rstMapData.bkNext();
			}
			for (int i = 0; i < avBkmk.size(); i++)
			{
				rstMapData.setFilter(oldFilter);
				rstMapData.setBookMark(avBkmk.get(i));
				String sEdgeKey = rstMapData.bkGetString("EdgeKey");
				int nSrcDtlID = rstMapData.bkGetInt("BillDtlID");

				rstMapData.bkDeleteRow();
				// 判断是否要在rstMapFixedFld删除细表字段，主要需要考虑关联到同一固定数据行多次的情况
				sFilter = "EdgeKey='" + sEdgeKey + "' and " + "BillDtlID" + "=" + nSrcDtlID;
				rstMapData.setFilter(sFilter);
				// Fixed-field rows are kept while another map row still links the same edge and
				// source detail.
				if (rstMapData.bkSize() == 0 && this.rstMapFixedFld != null)
				{
					sFilter = "EdgeKey='" + sEdgeKey + "' and " + "SrcBillDtlID" + "=" + nSrcDtlID;
					rstMapFixedFld.setFilter(sFilter);
					while (!rstMapFixedFld.bkIsAfterLast())
					{
						rstMapFixedFld.bkDeleteRow();
						rstMapFixedFld.bkNext();
					}
					rstMapFixedFld.setFilter("");
				}
			}
		}
		finally
		{
			rstMapData.setFilter(oldFilter);
		}
	}

	/**
	 * 获取汇总SubTotal
	 * 
	 * @param gridIndex
	 */
	public Integer getSubtotalLevel(int gridIndex) throws Throwable
	{
		// Returns the current subtotal row's level plus one, or null when there is no subtotal set
		// or the cursor is off its rows.
		BKRowSet rstSD = this.getSubRst(gridIndex);
		if (rstSD == null)
			return null;
		if (rstSD.bkIsAfterLast() || (rstSD.bkIsBeforeFirst()))
			return null;
		return ((Integer) rstSD.bkGetObject("level")).intValue() + 1;
	}

	/**
	 * 设置Subtotal当前行
	 * 
	 * @param gridIndex
	 * @param lBkmk
	 */
	public void setSubtotalBkmk(int gridIndex, BKBookmark lBkmk)
	{
		BKRowSet rstSD = this.getSubRst(gridIndex);
		rstSD.setBookMark(lBkmk);
	}

	/**
	 * 获取Subtotal中当前行中的字段值
	 * 
	 * @param oFld
	 */
	public Object getSubTotalFieldValue(BillMetaField oFld) throws Throwable
	{
		BKRowSet rstSD = this.getSubRst(oFld.GridIndex);
		if (rstSD == null)
			return null;
		if (rstSD.bkIsAfterLast() || rstSD.bkIsBeforeFirst())
			return null;
		return rstSD.bkGetObject(oFld.DBColumnName);
	}

	/**
	 * 添加新的SubTotal节点
	 * 
	 * @param gridIndex
	 * @param lLevel
	 *            节点级别
	 * @param oGroupFld
	 *            相应的分组字段
	 * @param vGroupFldValue
	 *            详细数据表中的分组字段值
	 */
	public BKBookmark addNewSubTotal(int gridIndex, Integer lLevel, BillMetaField oGroupFld, Object vGroupFldValue, Env env)
			throws Throwable
	{
		// Places a new subtotal row in (row, level) order. It looks for the first subtotal whose
		// group value sorts after the new one, compared as text ignoring case, and raises the Row
		// of the subtotal that follows it by one. The new row's Row is the previous subtotal's Row
		// plus the number of detail rows matching the previous group value, e.g. Row 3 plus two
		// rows of 'A' gives 5, or the previous Row itself when no previous value was found.
		BKRowSet rstSD = this.getSubRst(gridIndex);
		if (rstSD == null)
			throw new RuntimeException("这个表格没有汇总数据");
		rstSD.bkSort("row,level");

		// 定位应该插入的行，寻找合适的行位置
		int nPreRow = 0;
		Object vPreValue = null;
		if (rstSD.bkSize() > 0)
		{
			rstSD.bkBeforeFirst();
			nPreRow = 0;
			vPreValue = null;
			while (rstSD.bkNext())
			{
				if ((rstSD.bkGetObject(oGroupFld.DBColumnName) != null)
						&& (rstSD.bkGetObject(oGroupFld.DBColumnName).toString().compareToIgnoreCase(vGroupFldValue.toString()) > 0))
				{
					if (rstSD.bkNext()) // 先后移一个索引
					{
						rstSD.bkUpdateInt("Row", rstSD.bkGetInt("Row") + 1);
						rstSD.bkNext();
					}
					break;
				}
				else
				{
					nPreRow = rstSD.bkGetInt("Row");
					vPreValue = rstSD.bkGetObject(oGroupFld.DBColumnName);
				}
			}
		}
		// 插入一个新的空行
		rstSD.bkInsertRow();
		rstSD.bkUpdateObject(oGroupFld.DBColumnName, vGroupFldValue);
		rstSD.bkUpdateInt("Level", lLevel);

		// 设置插入的节点位置
		BKRowSet rst = this.getRst(this.getMetaTable().MetaGrids.Item(gridIndex).TableIndex, true);
		String oldFilter = rst.getStrFilter();
		try
		{
			if (vPreValue != null)
			{
				rst.setFilter(BillCommon.getFldFilter(this.getMetaTable(), oGroupFld.Key, vPreValue, env));
				rstSD.bkUpdateInt("Row", nPreRow + rst.bkSize());
			}
			else
			{
				rstSD.bkUpdateInt("Row", nPreRow);
			}
		}
		finally
		{
			rst.setFilter(oldFilter);
		}
		return rstSD.getBookMark();
	}

	/**
	 * Drops loaded data but keeps tables that are neither updated nor reloaded once they have been
	 * serialized; without metadata, only map, head and lock state is cleared. Dictionary bills
	 * keep grid 0's subtotal set.
	 */
	public void clearData()
	{

		// 单据ID清空
		this.billID = 0;
		if (metaTable == null)
		{
			this.rstMapData = null;
			this.rstMapTree = null;
			this.mapRelationData = null;
			this.headValue = new ParaCollection();
			this.rstMapFixedFld = null;
			this.LockNum = 0;
			this.DtlLockNum = 0;
			this.LockNumMap = new HashMap<Integer, Integer>();
			return;
		}

		int tableCount = this.metaTable.GetTableCount();
		BillMetaTablePropItem tablePropItem = null;
		for (int l = 1; l <= tableCount; l++)
		{
			tablePropItem = this.metaTable.PropItems.Item(l);

			if (tablePropItem.ForUpdateDB || !this.isUnUpdateDB() || tablePropItem.LoadDataEveryTime)
				vRst[l] = null;
		}
		this.rstMapData = null;
		this.rstMapTree = null;
		this.mapRelationData = null;
		this.headValue = new ParaCollection();
		this.rstMapFixedFld = null;
		int lFrom = 0;
		// 主数据时跳过首个表格
		if (metaTable.TableType == EBillTableType.ebttDictionary)
			lFrom = 1;
		int gridCount = this.metaTable.GetGridCount();
		boolean bUpdateDB = false, bLoadDataEveryTime = false;
		for (int l = lFrom; l < gridCount; l++)
		{
			int nTableIndex = this.metaTable.GetTableIndexByGridIndex(l);
			if (1 <= nTableIndex && nTableIndex <= tableCount)
			{
				bUpdateDB = this.metaTable.PropItems.Item(nTableIndex).ForUpdateDB;
				bLoadDataEveryTime = this.metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime;
			}
			else
				bUpdateDB = true;
			if (bUpdateDB || !this.isUnUpdateDB() || bLoadDataEveryTime)
				vSubRst.set(l, null);
		}
		this.LockNum = 0;
		this.DtlLockNum = 0;
		isNewBill = null;
	}

	/**
	 * 保存自动保存后的标识串
	 * 
	 * @param sSaveAgain
	 */
	public void setSaveAgain(String sSaveAgain)
	{
		m_SaveAgain = sSaveAgain;
	}

	/**
	 * 获取自动保存后的标识串
	 */
	public String getSaveAgain()
	{
		return m_SaveAgain;
	}

	public void setExcuteNum(Integer ExcuteNum)
	{
		m_ExcuteNum = ExcuteNum;
	}

	public Integer getExcuteNum()
	{
		return m_ExcuteNum;
	}

	public Boolean getSqlUpdate()
	{
		return m_SqlUpdate;
	}

	public void setSqlUpdate(Boolean bSqlUpdate)
	{
		m_SqlUpdate = bSqlUpdate;
	}

	/**
	 * 获取当前行是否关联明细
	 * 
	 * @param vBkmk
	 * @param nTblIndex
	 *            表索引
	 * @return true 关联、 false=未关联
	 * @throws Throwable
	 */
	public boolean isMapDtl(BKBookmark vBkmk, Integer nTblIndex) throws Throwable
	{

		// Looks up map rows by the row's primary ID and table index through fastFilter; a null
		// bookmark or missing map data answers false.
		if (rstMapData == null)
			return false;
		if (vBkmk != null)
		{
			// 查看对照关系表，查找当前行在其中是否关联到数据
			int primaryID = getPrimaryID(nTblIndex, vBkmk);

			BKBookmark[] bkmks = rstMapData.fastFilter(new IndexFilter[]
			{ new IndexFilter("TgtBillDtlID", Integer.valueOf(primaryID)), new IndexFilter("TableIndex", nTblIndex) }, null);
			if (bkmks != null && bkmks.length > 0)
				return true;
		}
		return false;
	}

	/***
	 * N-N 关系表
	 * 
	 * @param vBkmk
	 * @param nTblIndex
	 * @throws Throwable
	 */
	public boolean isMapDtl_N(BKBookmark vBkmk, Integer nTblIndex) throws Throwable
	{

		// Same question asked of mapRelationData, keyed by primary ID only.
		if (mapRelationData == null || mapRelationData.size() == 0)
		{
			return false;
		}
		if (vBkmk != null)
		{
			int primaryID = getPrimaryID(nTblIndex, vBkmk);
			if (mapRelationData.containsPriamryID(primaryID))
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * 每列的BKBookmark与GridBookmark进行同步
	 */
	private void pSyncGridTblBkmks()
	{
		// Walks each table's rows without a filter, advancing a running bookmark from
		// BKBookmark.valueOf(0) once per row. Where a row's actual bookmark differs from its
		// running position, the pair is recorded in rstGridTblBkmks: an existing mapping row gets
		// the running value in TableNewBookmark, otherwise a new row is inserted. A second pass
		// moves TableNewBookmark into TableBookmark and zeroes it. Errors are logged, not thrown.
		if (this.rstGridTblBkmks == null)
			return;

		BKBookmark lNewBkmk = null;
		BKRowSet rst;

		try
		{
			for (int lTable = 1; lTable <= metaTable.GetTableCount(); lTable++)
			{
				lNewBkmk = BKBookmark.valueOf(0);

				rst = this.vRst[lTable];
				if (rst == null)
					continue;
				String sRstBack = rst.getRowSetStatus();
				rst.setFilter("");
				if (rst.bkSize() > 0)
					rst.bkFirst();
				while (!rst.bkIsAfterLast())
				{
					lNewBkmk = lNewBkmk.getNextBookmark();
					if (lNewBkmk != rst.getBookMark())
					{
						rstGridTblBkmks.setFilter("TableIndex" + "=" + lTable + " and "
								+ "TableBookmark" + "=" + rst.getBookMark());
						if (rstGridTblBkmks.bkSize() == 1)
						{
							rstGridTblBkmks.bkUpdateObject("TableNewBookmark", lNewBkmk);
						}
						else
						{
							rstGridTblBkmks.bkInsertRow();
							rstGridTblBkmks.bkUpdateObject("GridBookmark", rst.getBookMark());
							rstGridTblBkmks.bkUpdateObject("TableIndex", lTable);
							rstGridTblBkmks.bkUpdateObject("TableBookmark", lNewBkmk);

						}

					}
					rst.bkNext();
				}
				rst.setRowSetStatus(sRstBack);

			}
			// TableNewBookmark写回TableBookmark，再将TableNewBookmark改成0
			rstGridTblBkmks.setFilter("");
			if (rstGridTblBkmks.bkSize() > 0)
			{
				rstGridTblBkmks.bkFirst();
				while (!rstGridTblBkmks.bkIsAfterLast())
				{
					if (rstGridTblBkmks.bkGetInt("TableNewBookmark") != 0)
					{
						rstGridTblBkmks.bkUpdateObject("TableBookmark", rstGridTblBkmks
								.bkGetInt("TableNewBookmark"));
						rstGridTblBkmks.bkUpdateObject("TableNewBookmark", 0);
					}
					rstGridTblBkmks.bkNext();
				}
			}
		}
		catch (Throwable e)
		{
			DebugUtil.error(e);
		}
	}

	/**
	 * Returns the previous setting.
	 */
	public boolean setReverseValue(Boolean bReverseValue)
	{
		boolean result = m_ReverseValue;
		m_ReverseValue = bReverseValue;
		return result;
	}

	public Boolean getReverseValue()
	{
		return this.m_ReverseValue;
	}

	public String getLeftBillKeys()
	{
		return m_sLeftBillKeys;
	}

	public void setLeftBillKeys(String sLeftBillKeys)
	{
		m_sLeftBillKeys = sLeftBillKeys;
	}

	public String getRightBillKeys()
	{
		return m_sRightBillKeys;
	}

	public void setRightBillKeys(String sRightBillKeys)
	{
		m_sRightBillKeys = sRightBillKeys;
	}

	public String getLeftBillKeysFilters()
	{
		return m_sLeftBillKeysFilters;
	}

	public void setLeftBillKeysFilters(String RHS)
	{
		m_sLeftBillKeysFilters = RHS;
	}

	public String getRightBillKeysFilters()
	{
		return m_sRightBillKeysFilters;
	}

	public void setRightBillKeysFilters(String RHS)
	{
		m_sRightBillKeysFilters = RHS;
	}

	/**
	 * The head record is table 1 when it is updatable, otherwise table 2, or null for a bill with
	 * one table.
	 */
	public BKRowSet rstHead()
	{
		if (metaTable.PropItems.Item(1).ForUpdateDB)
		{
			return vRst[1];
		}
		else
		{
			if (metaTable.GetTableCount() > 1)
			{
				return vRst[2];
			}
			else
			{
				// 主数据表单
				return null;
			}
		}
	}

	/**
	 * Data table: table 3 when there are more than two tables and table 1 is not updatable, table
	 * 2 for other multi-table bills, and table 1 for single-table bills.
	 */
	public BKRowSet rstData()
	{
		if (metaTable.GetTableCount() > 1)
		{
			if (!metaTable.PropItems.Item(1).ForUpdateDB)
			{
				if (metaTable.GetTableCount() > 2)
					return vRst[3];
				else
					return vRst[2];
			}
			else
				return vRst[2];
		}
		else
			return vRst[1];
	}

	/**
	 * Records that a detail row of this bill was pushed from oSrcDoc along edge sEdgeKey. For each
	 * edge field that cannot be changed, a fixed-field row keeps the source value: head fields
	 * share one row per field key, while data-row fields get one per edge, source detail and
	 * field, e.g. edge 'E1', source 15 and field 'Qty' give FixedIndex 'E115Qty'. A map row then
	 * links the source bill and detail to the target row, and the first target field becomes a
	 * focus key. The table index defaults to 2.
	 */
	public boolean addMap(String sEdgeKey, BKBookmark vDtlBkmk, BillDocument oSrcDoc, Integer lTableIndex) throws Throwable
	{
	    if (lTableIndex == null)
		    lTableIndex = 2;
	 	
 		rstMapFixedFld = pGetMapFixedFld();        
        Integer lSrcDtlID = oSrcDoc.getPrimaryID(lTableIndex.intValue());
		
		BillMetaEdge	oEdge = getParentMetaData().MetaEdgeCollection.Item(sEdgeKey);
		String sSrcBillCaption = oSrcDoc.getMetaTable().Caption;
		String sTgtBillCaption = "";
		
		if (getParentMetaData().MetaTables.exists(oEdge.TgtBillKey)) {
		    sTgtBillCaption = getParentMetaData().MetaTables.Item(oEdge.TgtBillKey).Caption;
		}
		
		ArrayList<String> aSrcFldKey = new ArrayList<String>();
		ArrayList<String> aTgtFldKey = new ArrayList<String>();
		int lCount = oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
		ArrayList<Boolean> aCanBeChange = new ArrayList<Boolean>();
		oEdge.getFieldCanBeChange(aCanBeChange);
		
		for (int l = 0; l < lCount; l++) {
			if (!aCanBeChange.get(l).booleanValue()) {
				BillMetaField oFld = metaTable.MetaFields.Item(aTgtFldKey.get(l));
				if (oFld != null) {
					if(oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow && rstMapFixedFld.bkSize() > 0) {
					    rstMapFixedFld.bkFirst();
					    rstMapFixedFld.bkFind("FixedIndex='"+aTgtFldKey.get(l)+"'", null, null, null);
					}
			        String sValue = "";
			        
			        Object vValue = null;
			        // A source key that is not a field of the source bill is evaluated as an
			        // expression on the source document.
			        if (oSrcDoc.getMetaTable().MetaFields.exists(aSrcFldKey.get(l)))
			            vValue = oSrcDoc.GetFieldValueByKey(aSrcFldKey.get(l));
			        else
			            vValue = evaluate(oSrcDoc, aSrcFldKey.get(l), "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "边中第" + l + "个　下推字段值　");
			        
			        sValue = vValue == null ? "" : vValue.toString();
			        if (rstMapFixedFld.bkIsAfterLast() || oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
				        rstMapFixedFld.bkInsertRow();
				        rstMapFixedFld.bkUpdateObject("EdgeKey", sEdgeKey);
				        rstMapFixedFld.bkUpdateObject("SrcBillDtlID", lSrcDtlID);
				        rstMapFixedFld.bkUpdateObject("FixedFld", aTgtFldKey.get(l));
				        rstMapFixedFld.bkUpdateObject("FixedValue", sValue);
				        if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
				        	rstMapFixedFld.bkUpdateObject("FixedIndex", sEdgeKey + lSrcDtlID + aTgtFldKey.get(l));
				        else
				        	rstMapFixedFld.bkUpdateObject("FixedIndex", aTgtFldKey.get(l));
			        } else {
			            assert rstMapFixedFld.bkGetString("FixedValue").equalsIgnoreCase(sValue);
			        }
				}
			}
		}
		rstMapData.bkInsertRow();
		rstMapData.bkUpdateObject("EdgeKey", sEdgeKey);
		rstMapData.bkUpdateObject("BillType", Integer.valueOf(oSrcDoc.getMetaTable().Key2ID));
		rstMapData.bkUpdateObject("BillID", oSrcDoc.getRst(lTableIndex.intValue()).bkGetObject("BillID"));
		rstMapData.bkUpdateObject("BillDtlID", lSrcDtlID);
		
		int tgtTableIndex = oEdge.getTgtTableIndex();
		rstMapData.bkUpdateInt("TgtBillDtlID", getPrimaryID(tgtTableIndex, vDtlBkmk));
		rstMapData.bkUpdateInt("TableIndex", tgtTableIndex);
		
		if (!isMapFocusFld(aTgtFldKey.get(0)))
			msMapFocusKeys += ";" + aTgtFldKey.get(0) + ";";
		
	    return true;
	}

	/**
	 * Builds msMapFocusKeys once from rstMapData, adding the first target field key of the edge
	 * wherever the edge key changes from the previous row, then restores the map cursor. The built
	 * flag is set only when at least one key exists, so an empty result is rebuilt on the next
	 * call.
	 */
	public boolean isMapFocusFld(String sFldKey) throws Throwable
	{
		if (!mbInitedMapFocus) {
			if (rstMapData != null && rstMapData.bkSize() > 0) {
				BKBookmark vOldBkmk = rstMapData.getBookMark();        
	            rstMapData.bkFirst();
	            String sEdgeKey = "";
	            ArrayList<String> aSrcFldKey = new ArrayList<String>();
	            ArrayList<String> aTgtFldKey = new ArrayList<String>();
			
				while (!rstMapData.bkIsAfterLast())
				{
					
					if (!sEdgeKey.equalsIgnoreCase(rstMapData.bkGetString("EdgeKey"))){
						sEdgeKey = rstMapData.bkGetString("EdgeKey");
						BillMetaEdge oEdge = getParentMetaData().MetaEdgeCollection.Item(sEdgeKey);
						oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
	                    
						if (msMapFocusKeys.indexOf(";" + aTgtFldKey.get(0) + ";") == -1)
							msMapFocusKeys += ";" + aTgtFldKey.get(0) + ";";						
					} 
					rstMapData.bkNext();
	            }
				rstMapData.setBookMark(vOldBkmk);
				
				
			}
			
			if (msMapFocusKeys.length() > 0)
				mbInitedMapFocus = true;
		}
		
		return msMapFocusKeys.indexOf(";" + sFldKey + ";") >= 0 ? true : false;
		
	}
	
	/**
	 * Decides whether a field is locked by the N-N push relations. It answers false early for new
	 * bills without map data, dictionaries, reports, expanded fields, metadata without relations,
	 * bills not pushed into, empty tables and locations of 0 or below. A head field is fixed when
	 * a relation with this bill as source or target is recorded and that relation does not allow
	 * the field to be modified; a data-row field checks the current row's map item and the items
	 * pushed from it.
	 */
	public boolean isMapFixedFld_NewMap(BillMetaField oFld) throws Throwable
	{
		if (getIsNewBill()) {
			if(mapRelationData == null || mapRelationData.size() == 0) 
				return false;
		}
		if (getMetaTable().TableType == EBillTableType.ebttDictionary || getMetaTable().TableType == EBillTableType.ebttReport)
			return false;
		
		if(oFld.Expand == true) 
		    return false;
		
		if(getParentMetaData().mapMetaData == null || getParentMetaData().mapMetaData.getMapRelations() == null || 
		   getParentMetaData().mapMetaData.getMapRelations().Count() == 0)
		    return false;
		
		if(!isBillBePushed(oFld))
			return false;
		// Map data is loaded on first need and then kept.
		if(mapRelationData == null) {
			mapRelationData = MapDataLoader.getMapData(this, true, false);
			if(mapRelationData == null || mapRelationData.size() == 0)
				return false;
		}
		
		int tblIndex = oFld.getDBLocation();
		if(tblIndex <= 0) return false;
		
		if(getRst(tblIndex) == null || getRst(tblIndex).bkSize() == 0)
			return false;
		
		if(getParentMetaData() != null && getParentMetaData().mapMetaData != null) {
			DataMapPrimaryInfo info = null;
	    	if(oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
				if (!mapRelationData.containBillID(getBillID()))
					return false;
				MapMetaLinkedRelation linkedRelation = null;
				ArrayList<MapMetaRelation> list = getParentMetaData().mapMetaData.getRelevantRelationAsSrc(getMetaKey());
				if(list != null) {
					for(MapMetaRelation metaRelation : list) {
						linkedRelation = getParentMetaData().getMapLinkedRelation(metaRelation.getKey(),false);
						if(linkedRelation == null || linkedRelation.getPushPrimaryInfo() == null)
							return false;
						info = linkedRelation.getPushPrimaryInfo();
						//MapData 中存在这条关系且该字段不允许修改时, 为固定字段
						if(mapRelationData.containRelationKey(metaRelation.getKey())) {
							if(!info.isSrcFieldAllowModify(oFld.Key))
							    return true;
						}
					}
				}
				list = getParentMetaData().mapMetaData.getRelevantRelationAsTgt(getMetaKey());
                if(list != null) {
                	for(MapMetaRelation  metaRelation : list) {
						linkedRelation =getParentMetaData().getMapLinkedRelation(metaRelation.getKey(),false);
						if(linkedRelation == null || linkedRelation.getPushPrimaryInfo() == null)
							return false;
						info = linkedRelation.getPushPrimaryInfo();
						if(mapRelationData.containRelationKey(metaRelation.getKey())) {
							if(!info.isTgtFieldAllowModify(oFld.Key))
							    return true;
						}
                	}
                }
				return false;
	    	} else {
	    		if(metaTable.getTablePropItemEx(tblIndex).GetPrimaryField() == null)
	    			return false;
	    		int primaryID  = getPrimaryID(tblIndex);
	    		MapItem mapItem = mapRelationData.getMapItem(primaryID);
	    		if(!isMapFieldArrowModify(mapItem, oFld.getKey()))
	    			return true;
	    		ArrayList<MapItem> listSrc = mapRelationData.getMapItemsBySrcID(primaryID);
	    		if(listSrc == null)
	    			return false;
	    		for(MapItem item : listSrc) {
	    			if(!isMapFieldArrowModify(item, oFld.getKey()))
	    				return true;
	    		}
	    		return false;
	    	}
		}
		return false;
	}
	
	/**
	 * True when a relation targeting this bill has a positive source ID on its source-ID field.
	 * Head fields scan every row of the relation's primary target table; detail fields read only
	 * the current row, and only for relations whose primary target table holds the field.
	 */
	private boolean isBillBePushed(BillMetaField oFld) throws Throwable {
		ArrayList<MapMetaRelation> list = getParentMetaData().mapMetaData.getRelevantRelationAsTgt(getMetaKey());
        if(list != null) {
        	for(MapMetaRelation  metaRelation : list) {
				MapMetaLinkedRelation linkedRelation =getParentMetaData().getMapLinkedRelation(metaRelation.getKey(),false);
				if(linkedRelation == null)
					continue;
				DataMapPrimaryInfo info = linkedRelation.getPushPrimaryInfo();
				BillMetaField primaryField = info.getSrcIDOnTgtField();
				if(primaryField == null)
					continue;
				if(oFld.GridIndex >= 0 && info.getPrimaryTgtTableIndex() != oFld.getDBLocation())
					continue;
				if(oFld.GridIndex < 0) {
					int primaryTgtIndex = info.getPrimaryTgtTableIndex();
					BKRowSet rst = getRst(primaryTgtIndex);
					Vector<BKBookmark> bkmks = rst.getAllBookmark();
					for(BKBookmark bkmk : bkmks) {
						int srcID = VarUtil.toInt(rst.bkGetObject(bkmk, primaryField.getDBColumnName()));
						if(srcID > 0)
							return true;
					}
				} else {
					int srcID = VarUtil.toInt(GetFieldValueByObject(primaryField));
					if(srcID > 0)
						return true;
				}  
        	}
        }
        return false;
	}
	
	/**
	 * A missing item, or a relation without push info, leaves the field modifiable.
	 */
	private boolean isMapFieldArrowModify(MapItem mapItem, String fieldKey) throws Throwable {
		if(mapItem == null)
			return true;
		String relationKey = mapItem.getRelationKey();
		MapMetaLinkedRelation mapRelation = getParentMetaData().getMapLinkedRelation(relationKey, false);
		if(mapRelation != null && mapRelation.getPushPrimaryInfo() != null) {
			DataMapPrimaryInfo infoAsTgt = mapRelation.getPushPrimaryInfo();
			return infoAsTgt.isTgtFieldAllowModify(fieldKey);
		}
		return true;
	}
	
	/**
	 * Checks rstMapFixedFld: head fields by a FixedIndex equal to the field key, data-row fields
	 * by the key built from each map row of the current row's primary ID, as in addMap. Expanded
	 * fields are checked through their link data field.
	 */
	public boolean isMapFixedFld(BillMetaField oFld) throws Throwable
	{
		rstMapFixedFld = pGetMapFixedFld();
		if (rstMapFixedFld == null || rstMapFixedFld.bkSize() == 0)
			return false;
		if(oFld.Expand)
			oFld = oFld.getLinkDataFld();
			
		if (oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
		    rstMapFixedFld.bkFirst();
		    rstMapFixedFld.bkFind("FixedIndex='" + oFld.Key + "'");
		    if (!rstMapFixedFld.bkIsAfterLast())
		    	return true;
		}
		//明细字段: 通过DataMap判断下推规则.
		else{
			int tblIndex = oFld.getDBLocation();
			if(tblIndex <= 0) return false;
			
			if(getRst(tblIndex).bkSize() == 0)
				return false;
			
			if (rstMapData == null || rstMapData.bkSize() == 0)
				return false;
			
			int primaryID = getPrimaryID(tblIndex);
			BKBookmark[] bkmks = rstMapData.fastFilter(
					 new IndexFilter[]{new IndexFilter("TgtBillDtlID",Integer.valueOf(primaryID)),
					 			       new IndexFilter("TableIndex",Integer.valueOf(tblIndex))
					 				  },null);
			if(bkmks != null){
				for(BKBookmark bkmk : bkmks){
					if (rstMapFixedFld.bkSize() > 0) {
						BKBookmark[] bkmks2 = rstMapFixedFld.fastFilter(new IndexFilter[]{new IndexFilter("FixedIndex",rstMapData.bkGetObject(bkmk, "EdgeKey").toString()+rstMapData.bkGetObject(bkmk, "BillDtlID")+oFld.Key)},null);
						if(bkmks2 != null && bkmks2.length > 0)
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds rstMapFixedFld once, from the map rows of every row of every base table, when the
	 * bill has map edges, and returns null otherwise. Building changes the current table index and
	 * the cursors as a side effect.
	 */
	private BKRowSet pGetMapFixedFld() throws Throwable
	{
		if (!getMetaTable().getBillHasMapEdge())
			return null;

		if (rstMapFixedFld == null) {
			rstMapFixedFld = ModCommon.createMapFixedFldRst();
		    Vector<BKBookmark> avBkmk = null;
		    HashSet<String> srcBillDtlID = new HashSet<String>();
		    for (int lTblIdx = 1; lTblIdx <= metaTable.GetTableCount(); lTblIdx++) {
		        int lGridIndex = getMetaTable().GetGridIndexByTableIndex(lTblIdx);
		        setTableIndex(lTblIdx);
		        avBkmk = getAllBkmk(lGridIndex, false, false);   
		        for (int l = 0; l < avBkmk.size(); l++)
		            pGenMapFixedFld(avBkmk.get(l), Integer.valueOf(lTblIdx), srcBillDtlID);
		    }
		}
		return rstMapFixedFld;
	}

	/**
	 * Adds fixed-field rows for one table row. Each pair of edge and source detail is handled once
	 * across the whole build, tracked in srcBillDtlID as the edge key plus the source ID. Values
	 * are read from the row itself, so the row is selected before they are read. A target field
	 * missing from this bill throws. Both row-set statuses are restored.
	 */
	private void pGenMapFixedFld(BKBookmark vBkmk, Integer lTblIdx, HashSet<String> srcBillDtlID) throws Throwable
	{
	    if (vBkmk == null)
	    	return;
	    if (rstMapData == null || rstMapData.bkSize() == 0)
	    	return;
	    
	    String sOldRstStatus = rstMapData.getRowSetStatus();
	    int primaryID = getPrimaryID(lTblIdx.intValue(), vBkmk);
	    
	    rstMapData.setFilter("TgtBillDtlID=" + primaryID + " and " + "TableIndex" + "=" + lTblIdx);
		
	    if (rstMapData.bkSize() > 0) 
	    	rstMapData.bkFirst();

	    ArrayList<Boolean> aCanBeChange = new ArrayList<Boolean>();
	    ArrayList<String> aSrcFldKey = new ArrayList<String>();
	    ArrayList<String> aTgtFldKey = new ArrayList<String>();
		String sRstBack = getRst(lTblIdx.intValue()).getRowSetStatus();
	    while (!rstMapData.bkIsAfterLast()) {
            setBookmark(lTblIdx.intValue(), vBkmk);
	    	String sEdgeKey = rstMapData.bkGetString("EdgeKey");
	        Integer lSrcDtlID = rstMapData.bkGetInt("BillDtlID");
	        String key = sEdgeKey + lSrcDtlID;
	        
	        if (!srcBillDtlID.contains(key)) {
	        	srcBillDtlID.add(key);
	            BillMetaEdge oEdge = getParentMetaData().MetaEdgeCollection.ItemNotNull(sEdgeKey);
	            oEdge.getFieldCanBeChange(aCanBeChange);
	            int lCount = oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
	            for (int l = 0; l < lCount; l++) {
	            	if (!aCanBeChange.get(l).booleanValue()) {
	            		String sFldKey = aTgtFldKey.get(l);
	                    BillMetaField oFld = metaTable.MetaFields.Item(sFldKey);
	                    
	                    if (oFld == null)
	                        throw new RuntimeException("映射关系[" + sEdgeKey + "]的目标 " + metaTable.getDetailString() + "中不存在字段[" + sFldKey + "],而映射的目标字段中有这个字段.");

	                    rstMapFixedFld.bkInsertRow();
	                    rstMapFixedFld.bkUpdateObject("EdgeKey", sEdgeKey);
	                    rstMapFixedFld.bkUpdateObject("SrcBillDtlID", lSrcDtlID);
	                    rstMapFixedFld.bkUpdateObject("FixedFld", sFldKey);
	                    
	                    if (this.GetFieldValueByObject(oFld) != null)
	                    	rstMapFixedFld.bkUpdateObject("FixedValue", this.GetFieldValueByObject(oFld));
	                    
	                    if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
	                    	rstMapFixedFld.bkUpdateObject("FixedIndex", sEdgeKey + lSrcDtlID + sFldKey);
	                    else
	                    	rstMapFixedFld.bkUpdateObject("FixedIndex", sFldKey);
	                }
	            }    			
	        }
	        rstMapData.bkNext();
	    }
		getRst(lTblIdx.intValue()).setRowSetStatus(sRstBack);
		rstMapData.setRowSetStatus(sOldRstStatus);
	}
	
	public boolean getUnUpdateDBHasSerialed(int nTableIndex){
		return unUpdateDBHasSerialed[nTableIndex];
	}
	
	/** 
	 * 对既不更新数据库、也不每次加载数据的表设置序列化标记, 其余表置为false.
	 */
	public void setUnUpdateDBHasSerialed(boolean bUpdate){
		// Tables that are updated or reloaded each time are set false; the rest take bUpdate.
		for(int nTableIndex = 1;nTableIndex <= metaTable.GetTableCount();nTableIndex++){
			if(metaTable.PropItems.Item(nTableIndex).ForUpdateDB || metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime)
				unUpdateDBHasSerialed[nTableIndex] = false;
			else
				unUpdateDBHasSerialed[nTableIndex] = bUpdate;
		}
	}
	
	public void setUnUpdateDBHasSerialed(int nTableIndex,boolean bUpdate){
		if(metaTable.PropItems.Item(nTableIndex).ForUpdateDB || metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime){
			unUpdateDBHasSerialed[nTableIndex] = false;
		}else
			unUpdateDBHasSerialed[nTableIndex] = bUpdate;
	}

	/**
	 * Marks exactly the tables that are neither updated nor reloaded and currently hold a row set.
	 */
	public void markUnUpdateDBHasSerialed() {

		int tableCount = metaTable.GetTableCount();
		BillMetaTablePropItemCollection propItems = metaTable.PropItems;

		for (int nTableIndex = 1; nTableIndex <= tableCount; nTableIndex++) {
			BillMetaTablePropItem propItem = propItems.Item(nTableIndex);
			unUpdateDBHasSerialed[nTableIndex] = (!propItem.ForUpdateDB && !propItem.LoadDataEveryTime)
					&& vRst[nTableIndex] != null;

		}

	}

	/**
	 * True when any table is marked; the serializers then skip such tables.
	 */
	public boolean isUnUpdateDB() {

		for (int i = 0; i < unUpdateDBHasSerialed.length; i++) {
			if (unUpdateDBHasSerialed[i])
				return true;
		}
		return false;
	}

	public ParaCollection getHeadValue() {
		return headValue;
	}

	public HashMapKeyIgnoreCase<Object> getSwitchObject() {
		return switchObject;
	}

	public void setSwitchObject(HashMapKeyIgnoreCase<Object> switchObject) {
		this.switchObject = switchObject;
	}

	public boolean getIsNewBill() {
		// Recomputed on each call: a bill with no filters at all, as getAllTableFilter sees them,
		// or with status NEW counts as new.
		isNewBill = (getAllTableFilter().length() == 0) || isNewBillStatus();
		return isNewBill;
	}

	public boolean isNewBillStatus() {
		return billStatus == NEW;
	}

	public boolean isAllRstNull() {
		if (vRst != null) {
			for (BKRowSet rst : vRst) {
				if (rst != null)
					return false;
			}
		} else {
			return true;
		}
		return true;
	}

	public void setBillStatus(int billStatus) {
		this.billStatus = billStatus;
	}

	public static IGenNewID getGenNewID() {
		return genNewID;
	}

	public static void setGenNewID(IGenNewID genNewID) {
		BillDocument.genNewID = genNewID;
	}

	public Env getEnv() {
		return env;
	}

	public void setEnv(Env env) {
		this.env = env;
	}

	public boolean isHookBaseBill() {
		return this.m_bHookBaseBill;
	}

	public void setHookBaseBill(boolean isHook) {
		m_bHookBaseBill = isHook;
	}

	/**
	 * Moves the source table to vBkmk and the target table to its first row with the same BillID.
	 * It needs a bookmark with a positive index, a non-empty source table with a BillID column and
	 * a loaded target; a target index of 0, or equal to the source, leaves the target as it is.
	 */
	public void setBkmkByTblIndex4Bills(int nSrcTblIndex, int nTgtTblIndex, BKBookmark vBkmk) throws Throwable {
		int billID;
		BKBookmark vTgtBook = null;
		BKBookmark[] bkmks = null;

		if (vBkmk != null && vBkmk.getI() > 0) {
			if (vRst[nSrcTblIndex].bkSize() < 1)
				return;
			if (this.metaTable.MetaFields.GetFieldByDBColumn("BillID", nSrcTblIndex) == null)
				return;
			if (vRst[nTgtTblIndex] != null) {
				vRst[nSrcTblIndex].setBookMark(vBkmk);
				if (nTgtTblIndex != nSrcTblIndex && nTgtTblIndex != 0) {
					if (vRst[nTgtTblIndex].bkSize() > 0) {
						vRst[nTgtTblIndex].bkFirst();
					}
					billID = vRst[nSrcTblIndex].bkGetInt("BillID");
					bkmks = vRst[nTgtTblIndex]
							.fastFilter(new IndexFilter[] { new IndexFilter("BillID", billID) }, null);
					if (bkmks != null && bkmks.length > 0)
						vTgtBook = bkmks[0];
					if (vTgtBook != null)
						vRst[nTgtTblIndex].setBookMark(vTgtBook);
				}
			}
		}
	}

	/**
	 * Returns null when no fixed fields exist, an empty string when the value may be set, and
	 * otherwise a message naming the field caption and its kept value. Values are compared after
	 * BillHelper.ConvertValue. Data-row fields are compared with each fixed entry for the row's
	 * map rows, using the same FixedIndex key as addMap.
	 */
	public String checkMapFld(BillMetaField oFld, Object vValue, BKBookmark vBkmk) throws Throwable {
		rstMapFixedFld = pGetMapFixedFld();
		if (rstMapFixedFld == null || rstMapFixedFld.bkSize() == 0) {
			return null;
		}
		if (oFld.Expand)
			oFld = oFld.getLinkDataFld();
		if (oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
			rstMapFixedFld.bkFirst();
			rstMapFixedFld.bkFind("FixedIndex='" + oFld.Key + "'");
			if (!rstMapFixedFld.bkIsAfterLast()) {
				if (!VariantConvertor.isEquals(BillHelper.ConvertValue(vValue, oFld),
						rstMapFixedFld.bkGetObject("FixedValue")))
					return oFld.Caption + "不能修改,其原值是"
							+ pGetValueForUser(oFld, rstMapFixedFld.bkGetObject("FixedValue"));
			}
		} else {
			if (oFld.getUILocation() == EBillFieldLocation.ebflNone)
				return "";
			if (rstMapData == null)
				return "";
			int tblIndex = oFld.getDBLocation();
			if (tblIndex == 0)
				return "";
			int primaryID = getPrimaryID(tblIndex, vBkmk);

			BKBookmark[] bkmks = rstMapData.fastFilter(new IndexFilter[] {
					new IndexFilter("TgtBillDtlID", primaryID), new IndexFilter("TableIndex", tblIndex) }, null);
			if (bkmks != null) {
				for (BKBookmark bkmk1 : bkmks) {
					final int rows = rstMapFixedFld.bkSize();
					if (rows > 0) {
						BKBookmark[] bkmks2 = rstMapFixedFld.fastFilter(new IndexFilter[] {
								new IndexFilter("FixedIndex", rstMapData.bkGetObject(bkmk1, "EdgeKey").toString()
										+ rstMapData.bkGetObject(bkmk1, "BillDtlID") + oFld.Key) },
								null);

						if (bkmks2 != null && bkmks2.length > 0) {
							for (BKBookmark bkmk2 : bkmks2) {
								if (!VariantConvertor.isEquals(BillHelper.ConvertValue(vValue, oFld),
										rstMapFixedFld.bkGetObject(bkmk2, "FixedValue"))) {
									return oFld.Caption + "不能修改,其原值是"
											+ pGetValueForUser(oFld, rstMapFixedFld.bkGetObject("FixedValue"));
								}
							}
						}
					}
				}
			}
		}
		return "";
	}

	private String pGetValueForUser(BillMetaField fld, Object object) {
		return null;
	}

	/**
	 * Spreads a changed pushed amount over the map rows that target one row. The old total comes
	 * from MapPushedValueDic or from ModCommon.getMapDataPushed, and the change is new minus old,
	 * e.g. 15 after 10 gives 5. Each map row's Amount is recomputed within its minimum and maximum
	 * by getDtlNewPushed, which receives the change as a RefParameter; whatever change remains
	 * goes to the first row whose edge allows over-pushing.
	 */
	public void updateMapData(BigDecimal cNewPushed,
			BKBookmark vBkmk, int nTblIndex) throws Throwable {
		String sMapDataStatus = rstMapData.getRowSetStatus();
		String sMapTreeStatus = rstMapTree.getRowSetStatus();
		// 当前下推量
		BigDecimal cOldPushed = BigDecimal.ZERO;
		int primaryID = this.getPrimaryID(nTblIndex, vBkmk);
		String sFilter = "TgtBillDtlID" + "=" + primaryID + " and "
				+ "TableIndex" + "=" + nTblIndex;
		boolean bHasPushedDic = false;
		boolean bShouldGetPushedDate = true;
		if (this.MapPushedValueDic != null) {
			bHasPushedDic = true;
			if (this.MapPushedValueDic.containsKey(sFilter)) {
				bShouldGetPushedDate = false;
			}
		}
		if (bShouldGetPushedDate) {
			// The computed total is cached only when the dictionary exists.
			cOldPushed = ModCommon.getMapDataPushed(rstMapData, sFilter);
			if (bHasPushedDic)
				this.MapPushedValueDic.put(sFilter, cOldPushed);
		} else {
			cOldPushed = VarUtil.toBigDecimal(this.MapPushedValueDic.get(sFilter));
		}
		RefParameter<BigDecimal> cChangePushed = new RefParameter<BigDecimal>();
		cChangePushed.refValue = cNewPushed.subtract(cOldPushed);
		// 影响下推量 = 新权重下推量 - 当前下推量
		BillMetaEdgeCollection oEdges = this.getParentMetaData().MetaEdgeCollection;
		rstMapData.setFilter(sFilter);
		ArrayList<String> asSrcFldKeys = new ArrayList<String>();
		ArrayList<String> asTgtFldKeys = new ArrayList<String>();
		oEdges.Item(rstMapData.bkGetString("EdgeKey")).getFieldKeys(asSrcFldKeys, asTgtFldKeys);
		// 权重字段
		String sFocus = asSrcFldKeys.get(DataConstant.LNG_IDX_AMOUNT);
		RefParameter<BigDecimal> cDtlMinPush = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> cDtlMaxPush = new RefParameter<BigDecimal>();
		BillMetaEdge oEdge = null;
		// The edge is taken from the first map row and used for the whole first pass.
		oEdge = oEdges.Item(rstMapData.bkGetString("EdgeKey"));
		while (!rstMapData.bkIsAfterLast()) {
			// 获取最小、最大权重下推量
			ModCommon.getDtlCanPush(oEdge, this, rstMapData.bkGetInt("BillDtlID"), vBkmk, -1, cDtlMinPush, cDtlMaxPush,
					sFocus);
			// 本行当前下推量
			BigDecimal cDtlOldPushed = rstMapData.bkGetBigDecimal("Amount");
			// 本行重新计算后的下推量
			BigDecimal newPushed = ModCommon.getDtlNewPushed(
					cDtlOldPushed, cChangePushed,
					cDtlMinPush.getValue(),
					cDtlMaxPush.getValue());
			// 更新本行下推量
			rstMapData.bkUpdateBigDecimal("Amount",
					newPushed);
			rstMapData.bkNext();
		}
		if (!cChangePushed.getValue().equals(BigDecimal.ZERO)) {
			if (rstMapData.bkSize() > 0) {
				rstMapData.bkFirst();
			}
			while (!rstMapData.bkIsAfterLast()) {
				oEdge = oEdges.Item(rstMapData.bkGetString("EdgeKey"));
				boolean value = Boolean.parseBoolean(this.evaluate(
						this, oEdge.CanBeOverFormula,
						"计算下推边为" + " #" + oEdge.Key + "# " + "的是否可超量下推").toString());
				if (value) {
					rstMapData.bkUpdateBigDecimal(
							"Amount",
							rstMapData.bkGetBigDecimal("Amount")
									.add(
											cChangePushed.getValue()));
					cChangePushed.refValue = BigDecimal.ZERO;
					if (this.MapPushedValueDic != null) {
						if (this.MapPushedValueDic.containsKey(sFilter)) {
							this.MapPushedValueDic.remove(sFilter);
							this.MapPushedValueDic
									.put(sFilter, rstMapData.bkGetBigDecimal("Amount"));
						} else {
							this.MapPushedValueDic.put(sFilter, rstMapData
									.bkGetBigDecimal("Amount"));
						}
						break;
					}
				}
				rstMapData.bkNext();
			}
		}
		rstMapData.setRowSetStatus(sMapDataStatus);
		rstMapTree.setRowSetStatus(sMapTreeStatus);
	}

	@Override
	public BKRowSet[] getVRst() {
		return vRst;
	}

	/**
	 * Splits off the text up to the first NUL: e.g. 'Key=A\0Table=1\0...' returns 'Key=A' and
	 * leaves 'Table=1\0...'; without a NUL the whole text is returned and nothing remains.
	 */
	private String sTakeLine(RefParameter<String> sData) {
		String sStream = sData.getValue();
		int i = sData.refValue.indexOf("\0");
		if (i == -1) {
			sData.refValue = "";
			return sStream;
		} else {
			sData.refValue = sStream.substring(i + 1);
			return sStream.substring(0, i);
		}
	}

	/**
	 * Serializes the updatable tables as 'Key=' plus the table key, followed by each table's
	 * stream, with every item ended by a NUL. Bills under globalFormulaPropertyAsERP use
	 * CopyBillDocument instead.
	 */
	public String getStream() throws Throwable {
		if(this.metaTable.getParentMetaData().globalFormulaPropertyAsERP){
			return CopyBillDocument.getStream(this);
		}
		String sStream = "Key=" + metaTable.Key + "\0";
		for (int tableIndex = 1; tableIndex <= metaTable.GetTableCount(); tableIndex++) {
			boolean bUpdateDB = this.metaTable.getTablePropItem(tableIndex).ForUpdateDB;
			if (bUpdateDB) {
				sStream += getTableStream(tableIndex) + "\0";
			}
		}
		return sStream;
		
	}
	/**
	 * Emits 'Table=' plus the index, then a header of the column names that belong to fields of
	 * the table, separated by '|', then one NUL-separated line per row. Null values become empty,
	 * and '|' inside values becomes ';', e.g. 5 and 'a|b' give '5|a;b'. The row-set status is
	 * restored.
	 */
	public String getTableStream(int tableIndex) throws Throwable{
		StringBuffer stream = new StringBuffer();
		BKRowSet rstNeedData = getRst(tableIndex);
		if (rstNeedData == null)
			throw new BKError(12345, "BillDocument.getTableStream", "RowSet不存在:"
					+ tableIndex);
		String rstStatus = rstNeedData.getRowSetStatus();
		int columnCount = rstNeedData.getColumnCount();
		boolean hasFieldKey = false;
		for (int i = 1; i <= columnCount; i++) {
			hasFieldKey = hasFieldKey(rstNeedData.getColumnName(i), tableIndex);
			if (hasFieldKey) {
				if (stream.length() == 0)
					stream.append(rstNeedData.getColumnName(i));
				else
					stream.append("|" + rstNeedData.getColumnName(i));
			}
		}
		rstNeedData.bkFirst();
		String[] columnNames = StringUtil.split(stream.toString(), "|");
		if (columnNames.length > 0) {
			while (!rstNeedData.bkIsAfterLast()) {
				String sValues = "";
				Object vRet = null;
				for (int j = 0; j < columnNames.length; j++) {
					vRet = rstNeedData.bkGetObject(columnNames[j]);
					String sValue = "";
					if (vRet == null)
						sValue = "";
					else
						sValue = VariantConvertor.toString(vRet);
					sValues = sValues + "|" + sValue.replace("|", ";");
				}
				stream.append("\0" + sValues.toString().substring(1));
				rstNeedData.bkNext();
			}
		}
		String tableString = "Table=" + tableIndex + "\0" + stream.toString();
		rstNeedData.setRowSetStatus(rstStatus);
		return tableString;
	}
	
	/**
	 * A column belongs when a head field of this table maps to it, when its name is a dynamic item
	 * field's column plus '_ItemKey', or when a grid field of the table maps to it; material
	 * extension properties are excluded.
	 */
	private boolean hasFieldKey(String columnName, int tableIndex) {
		for (BillMetaField oFld : this.metaTable.HeadFields.values()) {
			if (oFld.getDBColumnName().equalsIgnoreCase(columnName)
					&& oFld.getDBLocation() == tableIndex) {
				return true;
			} else if (oFld.FieldType == EBillFieldType.ebftDynamicItemID
					&& oFld.getDBLocation() == tableIndex
					&& (oFld.getDBColumnName() + "_ItemKey")
							.equalsIgnoreCase(columnName)) {
				return true;
			}
		}
		for (BillMetaField oFldHook : this.metaTable.MetaFields.values()) {
			if (oFldHook.getDBLocation() == tableIndex
					&& oFldHook.FieldType != EBillFieldType.ebftMtlExProp) {
				if (oFldHook.getDBColumnName().toUpperCase()
						.equalsIgnoreCase(columnName.toUpperCase())
						&& oFldHook.GridIndex >= 0) {
					return true;
				}
			}
		}
		return false;
	}
	private Collection<BillMetaField> getDtlFields() {
		return this.metaTable.getDtlFields(this.m_gridIndex).values();
	}

	/**
	 * Newline-separated text: a header of the current grid's detail field keys, then one line per
	 * bookmark positioned in the current table. Expanded fields without a link field, and material
	 * extension properties, are left out of both. Null values become empty, blank item-ID values
	 * '-1', and '|' becomes ';'.
	 */
	public String getDetailStream(Vector<BKBookmark> avBkmk)
			throws Throwable {
		if (avBkmk.size() == 0)
			return "";
		String sValues = "";
		String sValue = "";
		for (BillMetaField oFld : this.getDtlFields()) {
			if (oFld.FieldType == EBillFieldType.ebftMtlExProp) {
				continue;
			}
			if (oFld.Expand) {
				if (oFld.getLinkDataFldKey().length() == 0) {
					continue;
				}
			}
			sValues += "|" + oFld.Key;
		}
		String sStream = sValues.substring(1);

		for (int i = 0; i < avBkmk.size(); i++) {
			this.setBookmark(this.m_lTableIndex, avBkmk.get(i));
			sValues = "";
			for (BillMetaField oFld : this.getDtlFields()) {
				if (oFld.FieldType == EBillFieldType.ebftMtlExProp) {
					continue;
				}
				if (oFld.Expand) {
					if (StringUtil.isBlankOrNull(oFld.getLinkDataFldKey())) {
						continue;
					}
				}
				Object vRet = this.GetFieldValueByObject(oFld);
				
				if(vRet == null)
					sValue="";
				else if(!StringUtil.isBlankOrNull(vRet) || (oFld.FieldType != EBillFieldType.ebftItemID && oFld.FieldType != EBillFieldType.ebftDynamicItemID)){
					sValue = VariantConvertor.toString(vRet);
				}else {
					sValue = "-1";
				}
				sValue = sValue.replace("|", ";");
				sValues = sValues + "|" + sValue;
			}
			sStream = sStream + "\n" + sValues.substring(1);
		}
		return sStream;
	}

	/**
	 * Two lines: the keys and the values of every head field, each preceded by '|'. Empty values
	 * are sent as a single space, '|' becomes ';' and line breaks become '€', so that
	 * setHeadStream can split the text back into two lines.
	 */
	public String getHeadStream() throws Throwable {
		String sKeys = "", sValues = "",sValue = "";
		String vRet = "";
		for (BillMetaField oFld : this.metaTable.HeadFields.values()) {
			sKeys += "|" + oFld.Key;
			vRet = VariantConvertor.toString(this.GetFieldValueByObject(oFld));
			sValue = " ";
			if (vRet != null) {
				if (vRet.length() > 0) {
					sValue = vRet;
				}
			}
			sValue = sValue.replace("|", ";");
			sValue = sValue.replace("\n", "€");
			sValues += "|" + sValue;
		}
		return sKeys + "\n" + sValues;
	}
	
	/**
	 * Replays a getStream text. A key mismatch, compared ignoring case, leaves the document
	 * unchanged; otherwise reset runs and each updatable table is filled from its section. The NUL
	 * after the index keeps 'Table=1' from matching 'Table=12'.
	 */
	public void setStream(String sValue) throws Throwable {
		if(sValue.length() == 0)
			return;
		if(this.metaTable.getParentMetaData().globalFormulaPropertyAsERP){
			CopyBillDocument.setStream(this, sValue);
			return;
		}
		RefParameter<String> sStream = new RefParameter<String>();
		
		sStream.refValue = sValue;
		String sLine = this.sTakeLine(sStream);
		if (!this.metaTable.Key.equalsIgnoreCase(sLine.substring("Key=".length()))) {
			return;
		}
		this.reset();
		for (int i = 1; i <= this.metaTable.GetTableCount(); i++) {
			boolean bUpdateDB = this.metaTable.getTablePropItem(i).ForUpdateDB;
			if (bUpdateDB) {
				String sTable = "Table=" + i + "\0";
				int m = sStream.refValue.indexOf(sTable);
				if (m != -1) {
					setTableStream(sStream.refValue.substring(m + sTable.length()), i);
				}
			}
		}
	}

	/**
	 * The first line lists the columns; the following lines fill rows until the next 'Table='
	 * header. Lines whose value count differs from the column count are skipped. IDs come from the
	 * generator, not from the text, and values go through SetFieldValueByObject, which writes to
	 * the current row.
	 */
	public void setTableStream(String sValue, int tableIndex) throws Throwable {
		if (sValue.length() == 0)
			return;

		// 第一行是字段名
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = sValue;
		String sLine = sTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		String[] asKeys = sLine.split("[|]", -1);
		if (asKeys.length == 0) {
			return;
		}

		BKRowSet rstNeedData = null;

		// 数据行求出RowSet
		rstNeedData = getRst(tableIndex);
		boolean bUseResetRow = this.shouldAddDtlInReset(tableIndex);
		while (sStream.refValue.length() != 0) {
			// 将每个行粘贴板里面的数据值取出来
			sLine = sTakeLine(sStream);
			String[] asValues = sLine.split("[|]", -1);

			if (sLine.length() > 6 && sLine.subSequence(0, 6).equals("Table=")) {
				break;
			}
			// 保证字段和字段值对齐
			if (asValues.length != asKeys.length) {
				continue;
			}
			BillMetaTablePropItem table = getMetaTable().getTablePropItem(tableIndex);

			// When this returns true, no row is inserted for the first pasted line; the cursor
			// moves to the first existing row and that line's values are written there.
			if(bUseResetRow) {
				rstNeedData.bkFirst();
				bUseResetRow = false;
			} else {
				rstNeedData.bkInsertRow();
			}
			if (table != null && table.getBillIDField() != null) {
				rstNeedData.bkUpdateInt(table.getBillIDField().DBColumnName, getBillID());
			}
			if (table != null && table.getBillDtlIDField() != null) {
				rstNeedData.bkUpdateInt(table.getBillDtlIDField().DBColumnName, getGenNewID().genNewID(env));
			}
			if(table != null&&table.TableType==BillMetaTablePropItem.Type_Dimension) {
				rstNeedData.bkUpdateInt("id", getGenNewID().genNewID(env));
			}
			for (int i = 0; i < asKeys.length; i++) {
				BillMetaField oFld = this.metaTable.MetaFields.GetFieldByDBColumn(asKeys[i], tableIndex);
				boolean bHasValue = false;
				Object vValue = null;
				if (oFld != null ) {
					EBillFieldType fieldType = oFld.FieldType;
					// 单据ID和明细ID字段不从粘贴的值取
					if (fieldType == EBillFieldType.ebftBillID || fieldType == EBillFieldType.ebftBillDtlID) {
					}
					else
					{
						// Pasted text wins; otherwise non-head fields get their default value or
						// the result of their default formula.
						if (oFld.CanPaste) {
							vValue = asValues[i].trim();
							bHasValue = true;
						}
						// 表头字段不取默认值
						else if (oFld.HasDefaultValue && !metaTable.HeadFields.exists(oFld.Key)) {
							vValue = oFld.DefaultValue;
							bHasValue = true;
						} else if (oFld.DefaultFormulaValue.length() > 0 && !metaTable.HeadFields.exists(oFld.Key)) {
							vValue = this.evaluate(this, oFld.DefaultFormulaValue,
									"计算 " + metaTable.Caption + "的" + oFld.Caption + "默认值");
							bHasValue = true;
						}
						if (bHasValue) {
							SetFieldValueByObject(oFld, vValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Evaluates exp against doc, which need not be this document; des describes the evaluation for
	 * messages.
	 */
	private Object evaluate(BillDocument doc, String exp, String des) throws Throwable {
		CommonExpContext context = new CommonExpContext(doc);
		return context.evaluate(exp, des);
	}

	/**
	 * Reads text shaped like getDetailStream: a header of field keys, then one new detail row per
	 * line in the current grid, until a line starting with 'Dtl='. With bReplace, every current
	 * record of the grid is deleted first, using bookmarks collected before deleting. Unknown keys
	 * are skipped, and fields without pasted values take their defaults or default formulas, head
	 * fields included.
	 */
	public void setDetailStream(boolean bReplace, String sValue) throws Throwable {
		if (sValue.length() == 0)
			return;
		// 第一行是字段名
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = sValue;
		String sLine = pTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		String[] asKeys = sLine.split("[|]", -1);
		if (asKeys.length == 0) {
			return;
		}
		Vector<BKBookmark> vDtlCount = null;
		// 删除指定的全部明细行
		if (bReplace) {
			vDtlCount = this.getAllBkmk(this.m_gridIndex, false, false);
			if (vDtlCount.size() > 0) {
				for (int i = 0; i < vDtlCount.size(); i++) {
					deleteDtl(this.m_lTableIndex, vDtlCount.get(i));
				}
			}
		}

		Vector<BKBookmark> avBkmk = new Vector<BKBookmark>();
		int nBkmks = 0;
		BKBookmark nNum;
		Object vValue = null;
		while (sStream.refValue.length() != 0) {
			// 将每个行粘贴板里面的数据值取出来
			sLine = pTakeLine(sStream);
			String[] asValues = sLine.split("[|]", -1);
			if (sLine.length() > 4 && sLine.subSequence(0, 4).equals("Dtl=")) {
				break;
			}
			// 保证字段和字段值对齐
			if (asValues.length != asKeys.length) {
				continue;
			}

			// 加行
			nNum = this.addNewDtl(this.m_gridIndex);
			avBkmk.add(nBkmks, nNum);
			for (int i = 0; i < asKeys.length; i++) {
				BillMetaField oFld = this.metaTable.MetaFields.Item(asKeys[i]);
				if (oFld == null)
					continue;
				boolean bHasValue = false;
				vValue = null;
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
					bHasValue = true;
				} else if (oFld.HasDefaultValue) {
					vValue = oFld.DefaultValue;
					bHasValue = true;
				} else if (oFld.DefaultFormulaValue.length() > 0) {
					vValue = this.evaluate(this, oFld.DefaultFormulaValue,
							"计算 " + metaTable.Caption + "的" + oFld.Caption + "默认值");
					bHasValue = true;
				}

				if (bHasValue) {
					SetFieldValueByObject(oFld, vValue);
				}
			}
		}
	}

	/**
	 * Same parsing as setDetailStream, but it returns the bookmarks of the rows it added, or null
	 * for empty input or an empty header.
	 */
	public Vector<BKBookmark> setDetailStreamForCopy(boolean bReplace, String sValue) throws Throwable {
		if (sValue.length() == 0)
			return null;
		// 第一行是字段名
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = sValue;
		String sLine = pTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		String[] asKeys = sLine.split("[|]", -1);
		if (asKeys.length == 0) {
			return null;
		}
		Vector<BKBookmark> vDtlCount = null;
		// 删除指定的全部明细行
		if (bReplace) {
			vDtlCount = this.getAllBkmk(this.m_gridIndex, false, false);
			if (vDtlCount.size() > 0) {
				for (int i = 0; i < vDtlCount.size(); i++) {
					deleteDtl(this.m_lTableIndex, vDtlCount.get(i));
				}
			}
		}

		Vector<BKBookmark> avBkmk = new Vector<BKBookmark>();
		int nBkmks = 0;
		BKBookmark nNum;
		Object vValue = null;
		while (sStream.refValue.length() != 0) {
			// 将每个行粘贴板里面的数据值取出来
			sLine = pTakeLine(sStream);
			String[] asValues = sLine.split("[|]", -1);
			if (sLine.length() > 4 && sLine.subSequence(0, 4).equals("Dtl=")) {
				break;
			}
			// 保证字段和字段值对齐
			if (asValues.length != asKeys.length) {
				continue;
			}

			// 加行
			nNum = this.addNewDtl(this.m_gridIndex);
			avBkmk.add(nBkmks, nNum);
			for (int i = 0; i < asKeys.length; i++) {
				BillMetaField oFld = this.metaTable.MetaFields.Item(asKeys[i]);
				if (oFld == null)
					continue;
				boolean bHasValue = false;
				vValue = null;
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
					bHasValue = true;
				} else if (oFld.HasDefaultValue) {
					vValue = oFld.DefaultValue;
					bHasValue = true;
				} else if (oFld.DefaultFormulaValue.length() > 0) {
					vValue = this.evaluate(this, oFld.DefaultFormulaValue,
							"计算 " + metaTable.Caption + "的" + oFld.Caption + "默认值");
					bHasValue = true;
				}

				if (bHasValue) {
					SetFieldValueByObject(oFld, vValue);
				}
			}
		}
		return avBkmk;
	}

	/**
	 * Reads the two lines of getHeadStream, dropping a leading '|' and turning '€' back into line
	 * breaks; nothing is set when the counts differ. Only head-location fields that allow pasting
	 * are set, and only with non-empty text, so the single space sent for an empty value trims to
	 * '' and leaves the field unchanged.
	 */
	public void setHeadStream(RefParameter<String> sStream) throws Throwable {
		if (sStream.refValue.length() == 0)
			return;
		// 第一行是字段名
		String sLine = pTakeLine(sStream);
		sLine = sLine.replace(" ", "");
		sLine = sLine.substring(0, 1).equalsIgnoreCase("|") ? sLine.substring(1) : sLine;
		String[] asKeys = sLine.split("[|]", -1);

		if (asKeys.length == 0) {
			return;
		}

		// 第二行是字段值
		sLine = pTakeLine(sStream);
		sLine = sLine.replace("€", "\n");
		sLine = sLine.substring(0, 1).equalsIgnoreCase("|") ? sLine.substring(1) : sLine;
		String[] asValues = sLine.split("[|]", -1);

		if (asValues.length != asKeys.length) {
			return;
		}
		BillMetaField oFld = null;
		Object vValue = null;

		for (int i = 0; i < asKeys.length; i++) {

			oFld = metaTable.MetaFields.Item(asKeys[i]);
			if(oFld.getUILocation() == EBillFieldLocation.ebflHead) {
				//只处理表头字段
				vValue = null;
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
				}
				if (vValue != null && !vValue.equals("")) {
					SetFieldValueByObject(oFld, vValue);
				}
			}			
		}
	}

	// 从数据流中取出一行
	private String pTakeLine(RefParameter<String> sData) {
		// Like sTakeLine but splits on a newline: 'a\nb' returns 'a' and leaves 'b'.
		String sStream = sData.getValue();
		int i = sData.refValue.indexOf("\n");
		if (i == -1) {
			sData.refValue = "";
			return sStream;
		}
		sData.refValue = sStream.substring(i + 1);
		return sStream.substring(0, i);
	}

	/**
	 * Sums a numeric field over the table's rows. When the table has a direction field and the
	 * grid is not for all directions, only that direction's rows count; the caller's filter is
	 * joined on. Rows holding zero are skipped. Returns zero for a missing or empty table; the
	 * row-set status is restored.
	 */
	public BigDecimal getSumValue(String fldKey, String filter) throws Throwable {
		BillMetaField oFld = getMetaTable().MetaFields.Item(fldKey);
		BKRowSet rst = getRst(oFld.getDBLocation());
		if (null == rst || rst.bkSize() == 0)
			return BigDecimal.ZERO;

		String rstStatus = rst.getRowSetStatus();
		BigDecimal sum = BigDecimal.ZERO;

		String dbColumn = oFld.DBColumnName;

		String allFilter = "";
		BillMetaTablePropItem propTab = getMetaTable().getTablePropItemEx(oFld.getDBLocation());
		if (propTab.hasDirectionFld()) {
			if (getMetaTable().getUIGrid(oFld.GridIndex) == null)
				allFilter = "";
			else
				allFilter = getMetaTable().getUIGrid(oFld.GridIndex).DtlDirection != EBillTransDirection.ebtdAll
						? "Direction=" + getMetaTable().getUIGrid(oFld.GridIndex).DtlDirection.get() : "";
		}
		allFilter = UtilSQL.joinFilter(allFilter, filter);
		rst.setFilter(allFilter);
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			BigDecimal totalFieldValue = rst.bkGetBigDecimal(dbColumn);
			if(totalFieldValue.signum() == 0) {
				rst.bkNext();
				continue;
			}
			sum = sum.add(totalFieldValue);
			rst.bkNext();
		}

		rst.setRowSetStatus(rstStatus);

		return sum;
	}

	public String GetNeedSortSQL(int lTableIndex) {
		return m_asNeedSortSQL[lTableIndex];
	}

	/**
	 * Index 0 and indexes past the array are ignored.
	 */
	public void SetNeedSortSQL(int lTableIndex, String sSortSQL) {
		if (lTableIndex <= 0)
			return;
		if (this.m_asNeedSortSQL.length <= lTableIndex)
			return;

		m_asNeedSortSQL[lTableIndex] = sSortSQL;
	}

	public String GetLoadSortSQL(int lTableIndex) {
		return m_asLoadSortSQL[lTableIndex];
	}

	public void SetLoadSortSQL(int lTableIndex, String sSortSQL) {
		m_asLoadSortSQL[lTableIndex] = sSortSQL;
	}

	/**
	 * Collects the field's column values in row-set order, under whatever filter is applied, and
	 * puts the cursor back.
	 */
	public ArrayList<Object> enumFieldValues(String fieldName) throws SQLException {
		ArrayList<Object> values = new ArrayList<Object>();
		BillMetaLinkedTable metaTable = this.getMetaTable();
		BillMetaField oFld = metaTable.MetaFields.Item(fieldName);
		int tableIndex = oFld.getDBLocation();
		BKRowSet rst = this.getRst(tableIndex);
		if (rst.bkSize() > 0) {
			BKBookmark oldBkmk = rst.getBookMark();
			int columnIndex = rst.getColumIndexByColumnName(oFld.DBColumnName);
			rst.bkFirst();
			while (!rst.bkIsAfterLast()) {
				values.add(rst.bkGetObject(columnIndex));
				rst.bkNext();
			}
			if (oldBkmk != null) {
				rst.setBookMark(oldBkmk);
			}
		}
		return values;
	}

	// 获取网格扩列的字段值
	private Object getFieldValueInExpandedGrid(BillMetaField metaFld, boolean bOriginal) throws Throwable {
		// Reads a field shown in an expanded grid from the virtual row set, whose column is the
		// field's matrix column plus one. A plain cell value is returned directly. Otherwise the
		// value is built from the backing rows listed for the cell: numeric fields are added up as
		// BigDecimal from the type's initial value, item-ID fields take one row's value, and other
		// types are joined as text.
		int gridIndex = metaFld.GridIndex;
		BillMetaUIGrid oUIGrid = metaTable.MetaGrids.Item(gridIndex);
		int fldTableIndex = metaFld.getDBLocation();
		if (fldTableIndex == 0 && !oUIGrid.isFixRowHasBookmark()) {
			return null;
		}
		int lVirtualTblIndex = oUIGrid.ExpandTblIndex;
		BKRowSet virtualRst = this.getRst(lVirtualTblIndex);
		if (virtualRst == null || virtualRst.bkSize() == 0) {
			return null;
		}
		Object result = virtualRst.bkGetObject(metaFld.getColIndexInExpandedGrid() + 1);
		if (result != null && !(result instanceof TableIndexBookmarks)) {
			return result;
		}
		// Cells of ordinary fields, whose table is neither column-row nor dimension, and cells
		// with a material extension property are returned as they are.
		if (!metaFld.Expand && (!metaTable.isColumnRowTable(fldTableIndex) && !metaTable.isDimensionTable(fldTableIndex))
				|| metaFld.getMtlExPropFld() != null) {
			return result;
		}

		TableIndexBookmarks tblIdxBkmks = getTblIdxBkmks(virtualRst, oUIGrid, metaFld);
		// 如果是扩充列字段，则取实际的数据存放字段链接字段
		BillMetaField oLinkDataFld = metaFld.Expand ? metaFld.getLinkDataFld() : metaFld;
		Object ret = null;
		int i = (tblIdxBkmks != null ? tblIdxBkmks.size() : 0) - 1;
		for (; i >= 0; i--) {
			// 先取字段类型的初始值，再逐条累加
			if (ret == null) {
				ret = BillHelper.ConvertValue(null, oLinkDataFld, true);
			}
			BKRowSet dataRst = this.getRst(tblIdxBkmks.getTableIndex(i));
			String sOldFilter = dataRst.getStrFilter();
			try {
				// The data row set's filter is cleared so that the stored bookmark can be reached,
				// then restored.
				dataRst.setFilter("");
				dataRst.setBookMark(tblIdxBkmks.getBookmark(i));
				Object oValue = dataRst.bkGetObject(oLinkDataFld.DBColumnName, bOriginal);
				if (oLinkDataFld.FieldType.isNumericType()) {
					ret = VariantConvertor.toBigDecimal(oValue).add(VariantConvertor.toBigDecimal(ret));
				} else if (oLinkDataFld.FieldType == EBillFieldType.ebftItemID) {
					ret = dataRst.bkGetObject(oLinkDataFld.DBColumnName, bOriginal);
				} else {
					ret = "" + ret + dataRst.bkGetObject(oLinkDataFld.DBColumnName, bOriginal);
				}
			} finally {
				dataRst.setFilter(sOldFilter);
			}
		}
		return ret;
	}

	/**
	 * Leaf rows of the expand dictionary tree keep their bookmarks in the virtual cell. Other rows
	 * find matching data rows with a fast filter built from the row's and column's fix values.
	 * Table 0, or no matches, gives null.
	 */
	private TableIndexBookmarks getTblIdxBkmks(BKRowSet virtualRst, BillMetaUIGrid metaGrid,
			BillMetaField expandDataField) throws Throwable {
		FixValue rowFixValue = ((Row) virtualRst.bkGetObject("fieldMatrixRow__")).fixValue;
		boolean isLeaf = rowFixValue.isLeafInExpandDicTree();
		// 扩列字段如果叶子节点就从虚表里面取
		if (isLeaf) {
			return (TableIndexBookmarks) virtualRst
					.bkGetObject(expandDataField.getColIndexInExpandedGrid() + 1);
		}
		// 非叶子结点：有链接数据字段时取其所在表，否则取字段本身所在表
		int tableIndex = expandDataField.getLinkDataFld() != null ? expandDataField.getLinkDataFld().getDBLocation() : expandDataField.getDBLocation();
		if(tableIndex==0) {
			return null;
		}
		FixValue colFixValue = metaGrid.getMatrixCol(expandDataField.getColIndexInExpandedGrid()).fixValue;
		IndexFilter[] filters = FixValue.getFastFilter(rowFixValue, colFixValue);
		BKRowSet rstData = this.getRst(tableIndex);
		BKBookmark[] bkmks = rstData.fastFilter(filters, null);
		if (bkmks == null) {
			return null;
		}
		TableIndexBookmarks result = new TableIndexBookmarks();
		for (BKBookmark bkmk : bkmks) {
			result.add(tableIndex, bkmk);
		}
		return result;
	}

	/**
	 * Adds up the column over the data rows matching the grid row's and column's fix values, using
	 * their field keys as the index; gives zero when nothing matches.
	 */
	public BigDecimal getExpandDataFieldValue(int gridIndex, int colIndex, int tableIndex, String dbColumnName)
			throws Throwable {
		BillMetaUIGrid metaGrid = this.getMetaTable().getUIGrid(gridIndex);
		BKRowSet virtualRst = this.getRst(metaGrid.ExpandTblIndex);
		BKRowSet dataRst = this.getRst(tableIndex);
		FixValue rowFixValue = ((Row) virtualRst.bkGetObject("fieldMatrixRow__")).fixValue;
		FixValue colFixValue = metaGrid.getMatrixCol(colIndex).fixValue;
		IndexFilter[] filters = FixValue.getFastFilter(rowFixValue, colFixValue);
		BKBookmark bkmks[] = dataRst.fastFilter(filters,
				StringUtil.join(rowFixValue.getFieldKeys(), colFixValue.getFieldKeys(), ","));
		if (bkmks == null || bkmks.length == 0) {
			return BigDecimal.ZERO;
		}

		BigDecimal result = BigDecimal.ZERO;
		String rstStatus = dataRst.getRowSetStatus();
		for (BKBookmark bkmk : bkmks) {
			dataRst.setBookMark(bkmk);
			result = result.add(dataRst.bkGetBigDecimal(dbColumnName));
		}
		dataRst.setRowSetStatus(rstStatus);
		return result;
	}

    /**
     * Writes a value shown in an expanded grid back to its data rows. For dimension and column-row
     * tables the cell's single bookmark is updated, or a new detail row is created and recorded in
     * the cell when none exists. Expanded fields without a material extension property do the
     * same, also recording a new row in each column with an equal fix value and in the row's
     * bookmark list. Other fields write the cell and each listed backing row that has the column.
     * More than one bookmark for a cell throws.
     */
    private void setFieldValueInExpandedGrid(BillMetaField metaFld, Object value) throws Throwable {
        int i;
        BKRowSet virtualRst;
        BillMetaUIGrid oUIGrid;
        int lVirtualTblIndex;
        BKBookmark vDataBkmk;
        BKRowSet dataRst;
        String dbColName;

        if (metaFld.getDBLocation() == 0) {
            return;
        }
        int gridIndex = metaFld.GridIndex;
        oUIGrid = metaTable.MetaGrids.Item(gridIndex);
        lVirtualTblIndex = oUIGrid.ExpandTblIndex;
        virtualRst = this.getRst(lVirtualTblIndex);
        if (virtualRst.bkSize() == 0) {
            return;
        }
        int colIndex = metaFld.getColIndexInExpandedGrid();
        int dataTableIndex = (metaFld.getLinkDataFld() != null) ? metaFld.getLinkDataFld().getDBLocation() : metaFld.getDBLocation();
        if (metaTable.isDimensionOrColumnRowTable(dataTableIndex)) {
            TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks)virtualRst.bkGetObject(colIndex + 1);
            int bkmkCount = (tblIdxBkmks != null) ? tblIdxBkmks.size() : 0;
            dataRst = this.getRst(dataTableIndex);
            if (bkmkCount == 0) {
                // addNewDtl with a null grid adds to the current table, so the data table is
                // selected first.
                this.setTableIndex(dataTableIndex);
                vDataBkmk = this.addNewDtl((Integer)null);
                virtualRst.bkUpdateObject(colIndex + 1, new TableIndexBookmarks(dataTableIndex, vDataBkmk));
            } else if (bkmkCount == 1) {
                dataRst.setBookMark(tblIdxBkmks.getOnlyOneBookmark());
            } else {
                throw new RuntimeException("有多个Bookmark,无法更新.");
            }
            dbColName = (metaFld.getLinkDataFld() != null) ? metaFld.getLinkDataFld().DBColumnName : metaFld.DBColumnName;
            dataRst.bkUpdateObject(dbColName, value);
        } else if (metaFld.Expand && metaFld.getMtlExPropFld() == null) {
            TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks)virtualRst.bkGetObject(colIndex + 1);
            FieldMatrix matrix = oUIGrid.getMatrix();
            FixValue orgFixValue = matrix.getCol(colIndex).fixValue;
            int bkmkCount = (tblIdxBkmks != null) ? tblIdxBkmks.size() : 0;
            BillMetaField oLinkDataFld = metaFld.getLinkDataFld();
            dataRst = this.getRst(dataTableIndex);
            if (bkmkCount == 0) {
                FixValue fv;
                BillMetaField tmpFld;
                Row row = (Row)virtualRst.bkGetObject("fieldMatrixRow__");
                this.setTableIndex(dataTableIndex);
                vDataBkmk = this.addNewDtl((Integer)null);
                for (int nCol = 0; nCol < matrix.getColCount(); nCol++) {
                    fv = matrix.getCol(nCol).fixValue;
                    tmpFld = row.get(nCol) == null ? null : row.get(nCol).getField();
                    if (fv != null && fv.equalsMapValue(orgFixValue) && tmpFld!=null && tmpFld.getDBLocation()>0) {
                        virtualRst.bkUpdateObject(nCol + 1, new TableIndexBookmarks(dataTableIndex, vDataBkmk));
                    }
                }
                ExpandBill.addTableIndexBookmark(virtualRst, "fieldMatrixTableIndexBookmarks__", dataTableIndex, vDataBkmk);
            } else if (bkmkCount == 1) {
                dataRst.setBookMark(tblIdxBkmks.getOnlyOneBookmark());
            } else {
                throw new RuntimeException("有多个Bookmark,无法更新.");
            }
            dataRst.bkUpdateObject(oLinkDataFld.DBColumnName, value);
        } else {
            dbColName = metaFld.DBColumnName;
            virtualRst.bkUpdateObject(colIndex + 1, value);
            TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks)virtualRst.bkGetObject("fieldMatrixTableIndexBookmarks__");
            int count = (tblIdxBkmks == null) ? 0 : tblIdxBkmks.size();
            Row row = (Row)virtualRst.bkGetObject("fieldMatrixRow__");
            // With no backing rows and no column expansion, a multi-row table gets a new detail
            // row recorded on the virtual row, while a single table is written in place.
            if (count == 0 && !row.hasColumnExpand()) {
                dataRst = this.getRst(dataTableIndex);
                this.setTableIndex(dataTableIndex);
                if (!metaTable.IsSingleTable(dataTableIndex)) {
                    vDataBkmk = this.addNewDtl((Integer)null);
                    ExpandBill.addTableIndexBookmark(virtualRst, "fieldMatrixTableIndexBookmarks__", dataTableIndex, vDataBkmk);
                }
                dataRst.bkUpdateObject(dbColName, value);
            }
            for (i = 0; i < count; i++) {
                dataRst = this.getRst(tblIdxBkmks.getTableIndex(i));
                if (dataRst.existColumn(dbColName)) {
                    dataRst.setBookMark(tblIdxBkmks.getBookmark(i));
                    dataRst.bkUpdateObject(dbColName, value);
                }
            }
        }
    }	
    
    /**
     * Deletes the data rows listed on the virtual row unless the grid has an expand row; deleteDtl
     * calls it once for each row of the record.
     */
    private void pDealVirTualRstDataForDelDtl(int gridIndex, BKRowSet VirtualRst) throws Throwable {
        BillMetaUIGrid metaGrid = this.metaTable.getUIGrid(gridIndex);
        if (metaGrid.getExpandRow() != null) {
            return;
        }
        TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks)VirtualRst.bkGetObject("fieldMatrixTableIndexBookmarks__");
        int count = (tblIdxBkmks == null) ? 0 : tblIdxBkmks.size();
        for (int i = 0; i < count; i++) {
            BKRowSet dataRst = this.getRst(tblIdxBkmks.getTableIndex(i));
            dataRst.setBookMark(tblIdxBkmks.getBookmark(i));
            dataRst.bkDeleteRow();
        }
    }	
    
    /**
     * Returns the cached ID when it is non-zero. A new-design table without update tables gets 1,
     * and a new bill draws a fresh ID from the generator. Otherwise the first updatable loaded
     * table with a BillID column supplies its first visible row's value, or the original value of
     * its first deleted row when every row is deleted. The search stops at the first positive ID
     * and restores each row-set status.
     */
    public int getBillID() throws Throwable {
    	if(DataConstant.isNewDesigner && !getMetaTable().hasUpdateTable()){
    		return 1;
    	}
        
        if (this.billID == 0) {
            int tableCount;
            if (this.getIsNewBill()) {
                this.billID = this.getGenNewID().genNewID(this.env);
            } else {
                tableCount = this.getMetaTable().GetTableCount();
                for (int tableIndex = 1; tableIndex <= tableCount; tableIndex++) {
                    BillMetaTablePropItem table = this.getMetaTable().getTablePropItem(tableIndex);
                    if (table.ForUpdateDB) {
                        BKRowSet rst = this.getRstCanNull(tableIndex);
                        if (rst != null) {
                            String rstStatus = rst.getRowSetStatus();
                            if (table.getBillIDField() != null) {
                                String billIDCol = table.getBillIDField().DBColumnName;
                                rst.bkSetShowDeleted(false);
                                if (rst.bkFirst()){
                                    this.billID = rst.bkGetInt(billIDCol);
                                }
                                else {
                                    rst.bkSetShowDeleted(true);
                                    if (rst.bkFirst()){
                                        this.billID = rst.bkGetOriginalInt(billIDCol);
                                    }
                                }
                            }
                            rst.setRowSetStatus(rstStatus);
                            if (this.billID > 0) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return this.billID;
    }

	public int getBillIDNewAllocate() {
		return billID;
	}
	
    /**
     * Distinct non-zero BillIDs from the first updatable table that yields any, in the order they
     * are first seen.
     */
    public Vector<Integer> getBillIDVector() throws Throwable {
        Vector<Integer> result = new Vector<Integer>();
        int tableCount = this.getMetaTable().GetTableCount();
        for (int tableIndex = 1; tableIndex <= tableCount && result.size() <= 0; tableIndex++) {
            BillMetaTablePropItem table = this.getMetaTable().getTablePropItem(tableIndex);
            if (table.ForUpdateDB && this.getRst(tableIndex) != null) {
                BKRowSet rst = this.getRst(tableIndex);
                String rstStatus = rst.getRowSetStatus();
                if (table.getBillIDField() != null) {
                    String billIDField = table.getBillIDField().DBColumnName;
                    rst.bkBeforeFirst();
                    while (rst.bkNext()) {
                        Integer billID = rst.bkGetInt(billIDField);
                        if (!result.contains(billID) && billID != 0) {
                            result.add(billID);
                        }
                    }
                }
                rst.setRowSetStatus(rstStatus);
            }
        }
        return result;
    }    

    /**
     * Primary key of the table's current row.
     */
    public int getPrimaryID(int tableIndex) throws Throwable {
        BKRowSet rst = this.getRst(tableIndex);
        int id = rst.bkGetInt(this.metaTable.getTablePropItemEx(tableIndex).GetPrimaryField().DBColumnName);
        return id;
    }
    
    /**
     * Primary key at a bookmark, or 0 for table 0, an invalid bookmark or a table without a
     * primary field. When the primary column is the BillID column and still 0, the bill ID is
     * fetched and written into the row. The row-set status is restored.
     */
    public int getPrimaryID(int tableIndex,BKBookmark bookmark) throws Throwable {
    	if(tableIndex == 0) return 0; 
    		
        BKRowSet rst = this.getRst(tableIndex);
        String rstStatus = rst.getRowSetStatus();
        DebugUtil.asert(bookmark == null);
        if (!rst.checkBkmk(bookmark)) {
        	rst.setRowSetStatus(rstStatus);
        	return 0;
        }

        if(this.metaTable.getTablePropItemEx(tableIndex).GetPrimaryField() == null){
        	rst.setRowSetStatus(rstStatus);
        	return 0;
        }
        
        rst.setBookMark(bookmark);
        String sPrimaryColumn = this.metaTable.getTablePropItemEx(tableIndex).GetPrimaryField().DBColumnName;
        int id = rst.bkGetInt(sPrimaryColumn);
        if (id == 0 && sPrimaryColumn.equalsIgnoreCase(metaTable.getTablePropItemEx(tableIndex).getBillIDField().DBColumnName)){
        	id = this.getBillID();
        	rst.bkUpdateObject(sPrimaryColumn, id);
        }
        rst.setRowSetStatus(rstStatus);
        return id;
    }  
    
    /**
     * Finds the row by primary key starting from the first row and returns the bookmark where
     * bkFind left the cursor; the row-set status is restored.
     */
    public BKBookmark getBookmark(int tableIndex, int primaryID) throws Throwable {
        BKRowSet rst = this.getRst(tableIndex);
        String rstStatus = rst.getRowSetStatus();
        rst.bkFirst();
        rst.bkFind((this.metaTable.getTablePropItemEx(tableIndex).GetPrimaryField().DBColumnName + "=" + primaryID));
        BKBookmark bookmark = rst.getBookMark();
        rst.setRowSetStatus(rstStatus);
        return bookmark;
    }     
    
    public boolean getSubtotalShown(int nGrid){
    	BKRowSet rst = this.getSubRst(nGrid);
    	if(rst!=null){
    		return true;
    	}else{
    		return false;
    	}
    }
    
	/**
	 * Reads exactly what writeExternal wrote, in the same order. A different table key is resolved
	 * in the parent metadata, and template and vest processing run on that table before
	 * initByMetaTable. pageCount arrives as text. The two flags after the filters choose between
	 * the selective and the full row-set readers.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		try {
	        BillMetaLinkedTable metaTable;
	        int tableCount;
	        String key = StringUtil.readUTF(in);
	        if (this.metaTable != null && this.metaTable.Key.equals(key)) {
	            metaTable = this.metaTable;
	            this.initByMetaTable(metaTable);
	        } else {
	        	if (key == null) throw new BKError(12345,"BillDocument.readExternal","key lost when BillDocument.readExternal");
	            BillMetaData metaData = this.getParentMetaData();
	            DebugUtil.asert(metaData.MetaTables.Item(key) == null);
	            metaTable = metaData.MetaTables.Item(key).getLinkedTable();
	            BillMetaTableTemplateProcess process = new BillMetaTableTemplateProcess(metaData, metaTable);
	            process.doProccess();
	            if(metaTable.isVest()){
	                BillMetaTableVestProcess vestProcess = new BillMetaTableVestProcess(metaData, metaTable);
	                vestProcess.doProccess();
	            }
	            this.initByMetaTable(metaTable);
	        }
	        this.billStatus = in.readInt();
	        this.billID = in.readInt();
	        this.LockNum = in.readInt();
	        this.DtlLockNum = in.readInt();
	        this.LockNumMap = SerializeUtil.readObjectHashMapInt(in);
	        tableCount = this.metaTable.GetTableCount();
	        int i;
	        for (i = 1; i <= tableCount; i++) {
	            this.unUpdateDBHasSerialed[i] = in.readBoolean();
	        }
	        for (i = 0; i <= tableCount; i++) {
	            this.pageCount[i] = VariantConvertor.toInt(StringUtil.readUTF(in));
	        }
	        String filter = "";
	        for (i = 0; i <= tableCount; i++) {
	            filter = StringUtil.readUTF(in);
	            this.vFilter[i] = filter;
	            if (i!=0){
		            this.m_asNeedSortSQL[i] = StringUtil.readUTF(in);
		            this.m_asLoadSortSQL[i] = StringUtil.readUTF(in);
	            }
	        }	        
	        boolean isSwitchOff = in.readBoolean();
	        boolean isWriteAll = in.readBoolean();
	        // The flag comes from the stream; the isWriteAll field is left as it was.
	        if(!isWriteAll){
		        this.readExternalRst(in, tableCount, isSwitchOff);
	        }else{
	        	this.readAllRst(in,tableCount,isSwitchOff);
	        }
	        this.paraDictionary = ParaCollection.loadFromString(StringUtil.readUTF(in));
	        this.ToUpdateStatus = in.readBoolean();
	        this.Log = StringUtil.readUTF(in);
	        this.ResultCode = in.readInt();
	        this.GroupSortFldKeys = StringUtil.readUTF(in);
	        this.Sorts = StringUtil.readUTF(in);
	        this.headValue = ParaCollection.loadFromString(StringUtil.readUTF(in));
	        this.m_tableIndex = in.readInt();
	        this.m_gridIndex = in.readInt();
	        this.m_bHookBaseBill = in.readBoolean();
	        this.m_sLeftBillKeys = StringUtil.readUTF(in);
	        this.m_sRightBillKeys = StringUtil.readUTF(in);
	        this.m_sLeftBillKeysFilters = StringUtil.readUTF(in);
	        this.m_sRightBillKeysFilters = StringUtil.readUTF(in);
	        this.m_SqlUpdate = in.readBoolean();
	        this.mbInitedMapFocus = false;
	        this.isNewBill = null;
	        this.rstWorkflowData = SerializeUtil.readRowSet(in);
	        this.workitemID = in.readInt(); // 用于工作流
	        this._metaKey = StringUtil.readUTF(in);
	        this._subWorkFlowBillKey = StringUtil.readUTF(in);
	        this._subWorkFlowKey = StringUtil.readUTF(in);
	        this._parentInstanceID = in.readInt();
	        this._commitWorkItem = in.readInt();
	        this._committedWorkItem = in.readInt();	        
	        this.workflowEntry = SerializeUtil.readBillExternalWorkflowEntry(in);// 外部工作流处理数据
	        if(in.readBoolean()){
	        	this.WFSplitVar = new BillMetaWFSplitVar();
	        	this.WFSplitVar.readExternal(in);
	        }
	        this.workflowDocType = in.readInt(); 
	        this.workflowEntityID = in.readInt();
	        // A 1 marks a serialized workflow object; 0 means none was written.
	        int t = in.readInt();
	        if(t == 1){
	        	if(this.billDocWorkFlow == null) this.billDocWorkFlow = BillDocument.createBillDocWorkFlow();
	        	this.billDocWorkFlow.readExternal(in);
	        }
	        this.DimensionDictMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
	        this.DimensionTableMap = SerializeUtil.readObjectHashMapIgnoreCaseS(in);
	        this.mapRelationData = SerializeUtil.readMapRelationData(in);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Mirror of writeExternalRst: with the switch-off flag set nothing was written and nothing is
	 * read. Otherwise the same update and serialized-table tests pick which slots are present, so
	 * unUpdateDBHasSerialed must already hold the writer's flags.
	 */
	private void readExternalRst(ObjectInput in, int tableCount,boolean isSwitchOff) throws IOException, ClassNotFoundException {
		if (!isSwitchOff) {
		    int i;
		    for (i = 1; i <= tableCount; i++) {
		        if (this.metaTable.PropItems.Item(i).ForUpdateDB) {
			            this.vRst[i] = SerializeUtil.readRowSet(in);
		        } else if (isUnUpdateDB() && metaTable.PropItems.Item(i).LoadDataEveryTime == false) {
			            this.vRst[i] = null;
		        } else {
			            this.vRst[i] = SerializeUtil.readRowSet(in);
		        }
		    }
		    Boolean bUpdateDB = false;
		    Boolean bLoadDataEveryTime = false;
		    int gridCount = this.metaTable.GetGridCount();
		    for (i = 0; i < gridCount; i++) {
			        int tableIndex = this.metaTable.MetaGrids.Item(i).TableIndex;
			        if (tableIndex >= 1 && tableIndex <= tableCount) {
				            bUpdateDB = this.metaTable.PropItems.Item(tableIndex).ForUpdateDB;
				            bLoadDataEveryTime = this.metaTable.PropItems.Item(tableIndex).LoadDataEveryTime;
			        } else {
				            bUpdateDB = true;
			        }
			        if (bUpdateDB) {
				            this.vSubRst.set(i, SerializeUtil.readRowSet(in));
			        } else if (!this.isUnUpdateDB() || bLoadDataEveryTime) {
				            this.vSubRst.set(i, SerializeUtil.readRowSet(in));
			        }
		    }
		    this.markUnUpdateDBHasSerialed();
		    if (metaTable.TableType == EBillTableType.ebttBill) {
		        this.rstMapData = SerializeUtil.readRowSet(in);
		        this.rstGridTblBkmks = SerializeUtil.readRowSet(in);
		        this.rstMapTree = SerializeUtil.readRowSet(in);
		        if (rstMapTree == null) {
			            try {
		                rstMapTree = ModCommon.createMapTreeRst();
		            } catch (Throwable e) {
		                throw BKException.dealEx(e);
		            }
			        }
		    }
		}
	}
	

	/**
	 * Reads every table and grid slot unconditionally, mirroring writeAllRst, then the bill's map
	 * sets.
	 */
	private void readAllRst(ObjectInput in, int tabCount,boolean bReadMapTree) throws IOException, ClassNotFoundException {
		for (int i = 1; i <= tabCount; i++) {
			vRst[i] = SerializeUtil.readRowSet(in);
		}
		int gridCount = metaTable.GetGridCount();
		for (int i = 0; i < gridCount; i++) {
			vSubRst.set(i, SerializeUtil.readRowSet(in));
		}
		markUnUpdateDBHasSerialed();
		if (metaTable.TableType == EBillTableType.ebttBill) {
			rstMapData = SerializeUtil.readRowSet(in);
			rstGridTblBkmks = SerializeUtil.readRowSet(in);
			rstMapTree = SerializeUtil.readRowSet(in);
			if (rstMapTree == null)
				try {
					rstMapTree = ModCommon.createMapTreeRst();
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}
		}
	}

	public boolean isWriteAll() {
		return isWriteAll;
	}

	public void setWriteAll(boolean isWriteAll) {
		this.isWriteAll = isWriteAll;
	}

	/**
	 * readExternal consumes the same items in the same sequence, so a change to this order must be
	 * made on both sides.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		if (metaTable == null)
			throw new BKError("BillDocument\u5bf9\u8c61\u6784\u5efa\u5931\u8d25");
		StringUtil.writeUTF(out, metaTable.Key);
		out.writeInt(billStatus);
		out.writeInt(billID);
		out.writeInt(LockNum);
		out.writeInt(DtlLockNum);
		SerializeUtil.writeObjectHashMapInt(out, LockNumMap);

		int tabCount = metaTable.GetTableCount();
		int i;
		for (i = 1; i <= tabCount; i++)
			out.writeBoolean(unUpdateDBHasSerialed[i]);
		for (i = 0; i <= tabCount; i++) {
			StringUtil.writeUTF(out, "" + pageCount[i]);
		}
		for (i = 0; i <= tabCount; i++) {
			StringUtil.writeUTF(out, vFilter[i]);
			if (i != 0) {
				StringUtil.writeUTF(out, m_asNeedSortSQL[i]);
				StringUtil.writeUTF(out, m_asLoadSortSQL[i]);
			}
		}

		out.writeBoolean(SwitchOff);
		out.writeBoolean(isWriteAll);

		if (!isWriteAll()) {
			writeExternalRst(out, tabCount);

		} else {
			writeAllRst(out, tabCount);
		}
		StringUtil.writeUTF(out, ParaCollection.saveToString(paraDictionary));
		out.writeBoolean(ToUpdateStatus);
		StringUtil.writeUTF(out, Log);

		out.writeInt(ResultCode);
		StringUtil.writeUTF(out, GroupSortFldKeys);
		StringUtil.writeUTF(out, Sorts);
		StringUtil.writeUTF(out, ParaCollection.saveToString(headValue));
		out.writeInt(m_tableIndex);
		out.writeInt(m_gridIndex);
		out.writeBoolean(m_bHookBaseBill);

		StringUtil.writeUTF(out, m_sLeftBillKeys);
		StringUtil.writeUTF(out, m_sRightBillKeys);
		StringUtil.writeUTF(out, m_sLeftBillKeysFilters);
		StringUtil.writeUTF(out, m_sRightBillKeysFilters);
		out.writeBoolean(m_SqlUpdate);

		SerializeUtil.writeObject(out, rstWorkflowData);
		out.writeInt(workitemID);
		StringUtil.writeUTF(out, this._metaKey);
		StringUtil.writeUTF(out, this._subWorkFlowBillKey);
		StringUtil.writeUTF(out, this._subWorkFlowKey);
		out.writeInt(this._parentInstanceID);
		out.writeInt(this._commitWorkItem);
		out.writeInt(this._committedWorkItem);
		SerializeUtil.writeObject(out, workflowEntry);

		boolean exist = WFSplitVar != null;
		out.writeBoolean(exist);
		if (exist) {
			WFSplitVar.writeExternal(out);
		}
		out.writeInt(this.workflowDocType);
		out.writeInt(this.workflowEntityID);
		out.writeInt(this.billDocWorkFlow == null ? 0 : 1);
		if (this.billDocWorkFlow != null)
			this.billDocWorkFlow.writeExternal(out);
		SerializeUtil.writeObjectHashMapIgnoreCaseI(out, DimensionDictMap);
		SerializeUtil.writeObjectHashMapIgnoreCaseS(out, DimensionTableMap);
		SerializeUtil.writeObject(out, mapRelationData);
	}

	/**
	 * Writes data row sets only when SwitchOff is false, applying the same update and
	 * serialized-table rules as the XML writer. Bill map sets are snapshotted, written around
	 * pSyncGridTblBkmks and restored from the snapshots; an empty map tree is written as null.
	 */
	private void writeExternalRst(ObjectOutput out, int tabCount) throws IOException {
		if (!SwitchOff) {
			int i;
			for (i = 1; i <= tabCount; i++) {
				if (metaTable.PropItems.Item(i).ForUpdateDB) {
					BKRowSet rs = SwitchOff ? null : vRst[i];
					SerializeUtil.writeObject(out, rs);
				}
				else if(!this.isUnUpdateDB() || metaTable.PropItems.Item(i).LoadDataEveryTime){
					BKRowSet rs = SwitchOff ? null : vRst[i];
					SerializeUtil.writeObject(out, rs);
				}
			}
			Boolean bUpdateDB = false;
			Boolean bLoadDataEveryTime = false;
			int gridCount = metaTable.GetGridCount();
			for (i = 0; i < gridCount; i++) {
				int tableIndex = metaTable.MetaGrids
						.Item(i).TableIndex;
				if (1 <= tableIndex && tableIndex <= tabCount) {
					bUpdateDB = metaTable.PropItems.Item(tableIndex).ForUpdateDB;
					bLoadDataEveryTime = metaTable.PropItems.Item(tableIndex).LoadDataEveryTime;
				} else {
					bUpdateDB = true;
				}
				if (bUpdateDB) {
					BKRowSet rs = SwitchOff ? null : vSubRst
							.get(i);
					SerializeUtil.writeObject(out, rs);

				}
				else if(!this.isUnUpdateDB() || bLoadDataEveryTime){
					BKRowSet rs = SwitchOff ? null : vSubRst
							.get(i);
					SerializeUtil.writeObject(out, rs);					
				}
			}
			if (metaTable.TableType == EBillTableType.ebttBill) {
				try {
					// Snapshot both row sets so they can be restored after pSyncGridTblBkmks changes them
					byte[] mapData = SerializeUtil.writeObject(rstMapData);
					if (rstGridTblBkmks != null)
						rstGridTblBkmks.setFilter("");
					byte[] gridTblBkmks = SerializeUtil
							.writeObject(rstGridTblBkmks);

					SerializeUtil.writeObject(out, rstMapData);
					pSyncGridTblBkmks();
					SerializeUtil.writeObject(out, rstGridTblBkmks);
					rstMapData = SerializeUtil.readRowSet(mapData);
					rstGridTblBkmks = SerializeUtil.readRowSet(gridTblBkmks);

					BKRowSet rs = rstMapTree;
					if (rs != null && rs.bkSize() == 0)
						rs = null;
					SerializeUtil.writeObject(out, rs);
				} catch (Throwable e) {
					throw (BKException.dealEx(e));
				}
			}
		}
	}

	/**
	 * Writes every table and grid slot, with null in place of each row set when SwitchOff is set,
	 * so the reader can consume slots by count alone.
	 */
	private void writeAllRst(ObjectOutput out, int tabCount) throws IOException {
		int i;
		for (i = 1; i <= tabCount; i++) {
			BKRowSet rs = SwitchOff ? null : vRst[i];
			SerializeUtil.writeObject(out, rs);
		}
		int gridCount = metaTable.GetGridCount();
		for (i = 0; i < gridCount; i++) {
			BKRowSet rs = SwitchOff ? null : vSubRst.get(i);
			SerializeUtil.writeObject(out, rs);
		}

		if (metaTable.TableType == EBillTableType.ebttBill) {
			try {
				// Snapshot both row sets so they can be restored after pSyncGridTblBkmks changes them
				byte[] mapData = SerializeUtil.writeObject(rstMapData);
				if (rstGridTblBkmks != null)
					rstGridTblBkmks.setFilter("");
				byte[] gridTblBkmks = SerializeUtil.writeObject(rstGridTblBkmks);

				SerializeUtil.writeObject(out, rstMapData);
				pSyncGridTblBkmks();
				SerializeUtil.writeObject(out, rstGridTblBkmks);
				rstMapData = SerializeUtil.readRowSet(mapData);
				rstGridTblBkmks = SerializeUtil.readRowSet(gridTblBkmks);
				BKRowSet rs = rstMapTree;
				if (rs != null && rs.bkSize() == 0)
					rs = null;
				SerializeUtil.writeObject(out, rs);
			} catch (Throwable e) {
				throw (BKException.dealEx(e));
			}
		}
	}

	public void setBillID(int billID) {
		this.billID = billID;
	}

	public void setWorkItemID(int id) {
		this.workitemID = id;
	}

	public int getWorkItemID() {
		return this.workitemID;
	}

	/**
	 * True when workflow rows exist; an SQLException also counts as attached.
	 */
	public boolean isWorkflowAttached() {
		try {
			if (this.rstWorkflowData == null || this.rstWorkflowData.bkSize() == 0) {
				return false;
			}
		} catch (SQLException e) {
		}
		return true;
	}

	/**
	 * Reads InstanceState from the current workflow row; any state other than NOTOPEN counts as
	 * started, and so does an SQLException.
	 */
	public boolean isWorkflowStarted() {
		try {
			if (this.rstWorkflowData == null || this.rstWorkflowData.bkSize() == 0) {
				return false;
			}
			int state = rstWorkflowData.bkGetInt("InstanceState");
			return state != InstanceState.NOTOPEN;
		} catch (SQLException e) {
		}
		return true;
	}

	/**
	 * InstanceID from the first workflow row, or -1 when there is none or reading fails.
	 */
	public int getAttachedWorkflowInstance() {
		if (this.rstWorkflowData != null) {
			try {
				if (this.rstWorkflowData.bkSize() <= 0) {
					return -1;
				} else {
					this.rstWorkflowData.bkFirst();
					return this.rstWorkflowData.bkGetInt("InstanceID");
				}
			} catch (SQLException e) {
				return -1;
			}
		}
		return -1;
	}

	public int getAttachedWorkflowID() {
		if (this.rstWorkflowData != null) {
			try {
				if (this.rstWorkflowData.bkSize() <= 0) {
					return -1;
				} else {
					this.rstWorkflowData.bkFirst();
					return this.rstWorkflowData.bkGetInt("WorkFlowID");
				}
			} catch (SQLException e) {
				return -1;
			}
		}
		return -1;
	}

	public String getAttachedWorkflowKey() {
		if (this.rstWorkflowData != null) {
			try {
				if (this.rstWorkflowData.bkSize() <= 0) {
					return "";
				} else {
					this.rstWorkflowData.bkFirst();
					return this.rstWorkflowData.bkGetString("MetaKey");
				}
			} catch (SQLException e) {
				return "";
			}
		}
		return "";
	}

	public void setMetaKey(String metaKey) {
		this._metaKey = metaKey;
	}

	public String getMetaKey() {
		return this._metaKey;
	}

	public void setSubWorkFlowBillKey(String key) {
		this._subWorkFlowBillKey = key;
	}

	public String getSubWorkFlowBillKey() {
		return this._subWorkFlowBillKey;
	}

	public void setSubWorkFlowKey(String key) {
		this._subWorkFlowKey = key;
	}

	public String getSubWorkFlowKey() {
		return this._subWorkFlowKey;
	}

	public void setParentInstanceID(int id) {
		this._parentInstanceID = id;
	}

	public int getParentInstanceID() {
		return this._parentInstanceID;
	}

	public void setCommitWorkItem(int id) {
		this._commitWorkItem = id;
	}

	public int getCommitWorkItem() {
		return this._commitWorkItem;
	}

	public void setCommittedWorkItem(int id) {
		this._committedWorkItem = id;
	}

	public int getCommittedWorkItem() {
		return this._committedWorkItem;
	}

	/**
	 * Clears data through clearData, then releases the caches and helper maps; ExpandFldSourceData
	 * ends up null rather than empty.
	 */
	public void clear() {
		clearData();
		dataCache = null;
		if (ExpandFldSourceData != null) {
			ExpandFldSourceData.clear();
		}
		ExpandFldSourceData = null;
		if (MapCanPushValueDic != null) {
			MapCanPushValueDic.clear();
		}
		MapCanPushValueDic = null;
		if (MapPushedValueDic != null) {
			MapPushedValueDic.clear();
		}
		MapPushedValueDic = null;
		if (colVFld2TableFld != null) {
			colVFld2TableFld.clear();
		}
		colVFld2TableFld = null;
	}

	private Object dealMultiDictValue(BillMetaField oFld, Object value) {
		return value;
	}

	public BKRowSet getOneDtlForSave() {
		if (!IsSaveOneDtl)
			return null;
		return this.getRst(getOneDtlTableIndexForSave());
	}

	public String getOneDtlForSaveTableName() {
		if (!IsSaveOneDtl)
			return null;
		return (getMetaTable().PropItems.Item(getOneDtlTableIndexForSave()))
				.TableName;
	}

	/**
	 * The first multi-row table holding rows, which getRst may load first; -1 when the flag is off
	 * or no table qualifies.
	 */
	public int getOneDtlTableIndexForSave() {
		if (!IsSaveOneDtl)
			return -1;
		try {
			for (int i = 1; i <= getMetaTable().GetTableCount(); i++) {
				if (!getMetaTable().IsSingleTable(i) && getRst(i) != null
						&& getRst(i).bkSize() > 0) {
					return i;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void setWorkflowDocType(int newWorkflowDocType) {
		workflowDocType = newWorkflowDocType;
	}

	public int getWorkflowDocType() {
		return workflowDocType;
	}

	public void setWorkflowEntityID(int newWorkflowEntityID) {
		workflowEntityID = newWorkflowEntityID;
	}

	public int getWorkflowEntityID() {
		return workflowEntityID;
	}

	/**
	 * Creates the workflow holder on first use.
	 */
	public void addWorkItem(Serializable workItem) {
		if (this.billDocWorkFlow == null) {
			this.billDocWorkFlow =  BillDocument.createBillDocWorkFlow();
		}
		this.billDocWorkFlow.addWorkItem(workItem);
	}
	
	public void removeWorkItem(Serializable workItem) {
		if (this.billDocWorkFlow != null) {
			this.billDocWorkFlow.removeWorkItem(workItem);
		}
	}
	
	public int getWorkItemCount() {
		if (this.billDocWorkFlow != null) {
			return this.billDocWorkFlow.getWorkItemCount();
		}
		return 0;
	}
	public Serializable getWorkItem(int index) {
		 return this.billDocWorkFlow.getWorkItem(index);
	}
	public void clearWorkItem() {
		if (this.billDocWorkFlow != null) {
			this.billDocWorkFlow.clear();
		}
	}
	public MapData getMapData() {
		return mapRelationData;
	}

	public void setMapData(MapData mapdata) {
		this.mapRelationData = mapdata;
	}
	
	/**
	 * Returns whether at least one row set in vRst or vSubRst needs web serialization handling.
	 */
	public boolean isNeedDealWebSerailize() {
		if (vRst != null) {
			for (int i = 0; i < vRst.length; i++) {
				BKRowSet r = vRst[i];
				if (r != null && r.isNeedDealWebSerailize()) {
					return true;
				}
			}
		}
		if (vSubRst != null) {
			for (BKRowSet r : vSubRst) {
				if (r != null && r.isNeedDealWebSerailize()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the flag on every loaded table and subtotal row set.
	 */
	public void setNeedDealWebSerailize(boolean b) {
		if (vRst != null) {
			for (int i = 0; i < vRst.length; i++) {
				BKRowSet r = vRst[i];
				if (r != null) {
					r.setNeedDealWebSerailize(b);
				}
			}
		}
		if (vSubRst != null) {
			for (BKRowSet r : vSubRst) {
				if (r != null) {
					r.setNeedDealWebSerailize(b);
				}
			}
		}
	}
	
	/**
	 * Acts only on bill tables and positive IDs. A row whose primary ID already has mapped
	 * children cannot be deleted and throws a BKError. Otherwise its map item is removed, together
	 * with its parent when that parent is a root with this item as its only child.
	 */
	private void deleteMapRelation(int nTableIndex, int primaryID)
			throws Throwable {
		if (primaryID <= 0)
			return;
		if (getMetaTable().TableType != EBillTableType.ebttBill) {
			return;
		}
		MapData mapData = MapDataLoader.getMapData(this, false, false);
		if (mapData == null)
			return;
		if (mapData.size() == 0)
			return;

		if (mapData.hasChild(primaryID)) {
			throw new BKError(12345, "Doc.DeleteMapRelation", "\u8868" + nTableIndex
					+ " \u4e2d\u4e3b\u952e\u4e3a" + primaryID
					+ "\u7684\u6570\u636e\u884c\u5df2\u7ecf\u53d1\u751f\u6620\u5c04,\u4e0d\u80fd\u505a\u5220\u9664!");
		}

		// Look up the record
		MapItem mapItem = mapData.getMapItem(primaryID);
		if (mapItem != null) {
			MapItem mapItemPre = mapData.getMapItem(mapItem.getParent());
			if (mapItemPre != null && mapItemPre.isRoot()
					&& mapItemPre.getChildCount() == 1)
				mapData.removeMapItem(mapItem.getParent());
			mapData.removeMapItem(primaryID);
		}
	}
	
	/**
	 * Closing the document just clears it.
	 */
	@Override
	public void close() throws IOException {
		clear();
	}
	/**
	 * Matches the relation's source key against the meta key or the table's source key, ignoring
	 * case.
	 */
	public boolean isMapSourceBill(MapMetaLinkedRelation relation) {
		return (relation.SrcBillKey.equalsIgnoreCase(this.getMetaKey())) || (relation.SrcBillKey.equalsIgnoreCase(this.getMetaTable().getSourceKey())); 
	}
}
