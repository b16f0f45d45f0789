package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IBillDocDatacache;
import com.vellelia.myerp.common.intf.IBillDocWorkFlow;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument {

	public boolean IsSaveOneDtl = false;
	public IBillDocDatacache dataCache = null;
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
	public ParaCollection paraDictionary = new ParaCollection();
	private ParaCollection headValue;

	public boolean ToUpdateStatus = false;

	public String Log;

	public String GroupSortFldKeys;
	public String Sorts;
	public int ResultCode = 0;

	private int m_tableIndex = 0;
	private int m_gridIndex = 0;
	private boolean m_bHookBaseBill;
	private String m_sLeftBillKeys;
	private String m_sRightBillKeys;
	private String m_sLeftBillKeysFilters;
	private String m_sRightBillKeysFilters;

	public Boolean SwitchOff = false;

	public BKRowSet rstMapData;
	public BKRowSet rstMapTree;
	private MapData mapRelationData = null;

	public BKRowSet rstGridTblBkmks;

	public BKRowSet rstWorkflowData;
	private int workitemID = -1;
	
	public BillExternalWorkflowEntry workflowEntry;
	public BillMetaWFSplitVar WFSplitVar;

	private int billStatus = BillDocument.INIT;
	private int billID = 0;

	private Boolean m_SqlUpdate = true;


	public HashMap<String, Object> MapCanPushValueDic;


	public HashMap<String, Object> MapPushedValueDic;

	
	public HashMap<String, String> colVFld2TableFld;

	public TreeMap<BillMetaField,BKRowSet> ExpandFldSourceData = new TreeMap<BillMetaField,BKRowSet>();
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
	

	/**
	 * Must read in the same order writeAllRst writes: tables 1..tabCount, then grids, then map
	 * data, grid bookmarks and map tree. vRst needs at least tabCount+1 slots, and vSubRst must
	 * already hold gridCount entries, because set() does not grow the list.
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

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Everything below depends on the table and grid counts from metaTable. Its Key is written
		// first so the reader can resolve the meta before reading the rest.
		if (metaTable == null)
			throw new BKError("BillDocument\u5bf9\u8c61\u6784\u5efa\u5931\u8d25");
		StringUtil.writeUTF(out, metaTable.Key);
		out.writeInt(billStatus);
		out.writeInt(billID);
		out.writeInt(LockNum);
		out.writeInt(DtlLockNum);
		SerializeUtil.writeObjectHashMapInt(out, LockNumMap);

		// Row sets use slots 1..tabCount. pageCount and vFilter also use slot 0, while the sort
		// SQL arrays skip it.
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

		// The isWriteAll flag written just above tells the reader which of the two row-set layouts
		// follows.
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

		// Optional parts carry a presence marker: a boolean here, and an int 0 or 1 for
		// billDocWorkFlow below.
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
	 * Writes row sets selectively, and the reader must skip exactly the same entries. A
	 * non-updating table or grid is written only when the document is not in un-update-DB mode or
	 * the table loads data every time. With SwitchOff set, no row sets and no map data are written
	 * at all.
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
				int tableIndex = ((BillMetaUIGrid) (metaTable.MetaGrids
						.Item(i))).TableIndex;
				// A grid whose TableIndex falls outside 1..tabCount has no table properties, so it
				// is treated as updating the DB and is always written.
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
					// Clearing the filter first makes the snapshot hold every bookmark row, not
					// only the visible ones.
					if (rstGridTblBkmks != null)
						rstGridTblBkmks.setFilter("");
					byte[] gridTblBkmks = SerializeUtil
							.writeObject(rstGridTblBkmks);

					// Map data goes out as it was before the sync, but grid bookmarks go out after
					// pSyncGridTblBkmks. Afterwards both fields are replaced by copies read back
					// from the snapshots, so the live document keeps its pre-sync state.
					SerializeUtil.writeObject(out, rstMapData);
					pSyncGridTblBkmks();
					SerializeUtil.writeObject(out, rstGridTblBkmks);
					rstMapData = SerializeUtil.readRowSet(mapData);
					rstGridTblBkmks = SerializeUtil.readRowSet(gridTblBkmks);

					BKRowSet rs = rstMapTree;
					// An empty map tree is sent as null. On reading, readAllRst rebuilds an empty
					// one through ModCommon.createMapTreeRst.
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
	 * Writes every table and grid unconditionally. With SwitchOff set, each one is written as
	 * null, so the slot count still matches.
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

	public boolean isWorkflowAttached() {
		try {
			// A SQLException is swallowed and the method reports the workflow as attached.
			if (this.rstWorkflowData == null || this.rstWorkflowData.bkSize() == 0) {
				return false;
			}
		} catch (SQLException e) {
		}
		return true;
	}

	public boolean isWorkflowStarted() {
		try {
			if (this.rstWorkflowData == null || this.rstWorkflowData.bkSize() == 0) {
				return false;
			}
			// Reads the current row without moving to the first. An InstanceState of -1 means not
			// started. On a SQLException the method reports started.
			int state = rstWorkflowData.bkGetInt("InstanceState");
			return state != -1;
		} catch (SQLException e) {
		}
		return true;
	}

	public int getAttachedWorkflowInstance() {
		if (this.rstWorkflowData != null) {
			try {
				if (this.rstWorkflowData.bkSize() <= 0) {
					return -1;
				} else {
					// Moves the workflow row set's cursor to the first row as a side effect. The
					// getters below do the same.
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
	 * Each collection is emptied before the field is nulled, so any other holder of the same map
	 * also sees it empty.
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
	 * Returns the first non-single table that has rows. It returns -1 when IsSaveOneDtl is off,
	 * when no such table exists, or when the row count cannot be read.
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
	/**
	 * Requires a prior addWorkItem, which is the only place billDocWorkFlow is created here.
	 */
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
	 * A primaryID of 0 or below means the row has no saved key, so there is nothing to unmap. Only
	 * bill-type tables keep map relations.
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

		// A row that other data has already been mapped from cannot be deleted. This throws
		// BKError 12345 rather than leaving orphaned mappings.
		if (mapData.hasChild(primaryID)) {
			throw new BKError(12345, "Doc.DeleteMapRelation", "\u8868" + nTableIndex
					+ " \u4e2d\u4e3b\u952e\u4e3a" + primaryID
					+ "\u7684\u6570\u636e\u884c\u5df2\u7ecf\u53d1\u751f\u6620\u5c04,\u4e0d\u80fd\u505a\u5220\u9664!");
		}

		// Look up the record
		MapItem mapItem = mapData.getMapItem(primaryID);
		if (mapItem != null) {
			// If the row is the only child of a root item, that root is removed too, so no empty
			// root is left behind.
			MapItem mapItemPre = mapData.getMapItem(mapItem.getParent());
			if (mapItemPre != null && mapItemPre.isRoot()
					&& mapItemPre.getChildCount() == 1)
				mapData.removeMapItem(mapItem.getParent());
			mapData.removeMapItem(primaryID);
		}
	}
	
	@Override
	public void close() throws IOException {
		clear();
	}
	public boolean isMapSourceBill(MapMetaLinkedRelation relation) {
		// Matches the relation's source either by this document's meta key or by the table's
		// source key, ignoring case. SrcBillKey must not be null.
		return (relation.SrcBillKey.equalsIgnoreCase(this.getMetaKey())) || (relation.SrcBillKey.equalsIgnoreCase(this.getMetaTable().getSourceKey())); 
	}
}
