package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.intf.IBillDocWorkFlow;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.RowSet2XML;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one bill's data row sets, paging, filters, lock counters and workflow state, and writes
 * and reads them as XML through WriteProperties and ReadProperties. The two methods must use the
 * same element names and the same conditions.
 */
public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument{

	private static final RowSet2XML convertor = new RowSet2XML();

	private BKRowSet[] vRst = null;
	private ArrayList<BKRowSet> vSubRst = null;
	private BillMetaLinkedTable metaTable;
	private IBillDocWorkFlow billDocWorkFlow;
	private boolean[] unUpdateDBHasSerialed = null;
	private String[] m_asNeedSortSQL;
	private String[] m_asLoadSortSQL;

	private int[] pageCount = null;
	private String[] vFilter = null;

	private int m_tableIndex = 0;
	private int m_gridIndex = 0;

	private boolean m_bHookBaseBill;
	private String m_sLeftBillKeys;
	private String m_sRightBillKeys;
	private String m_sLeftBillKeysFilters;
	private String m_sRightBillKeysFilters;
	public Boolean SwitchOff = false;
	private Boolean m_SqlUpdate = true;
	private Boolean isNewBill = null;
	private ParaCollection headValue;
	private int workflowDocType = 0;
	private int workflowEntityID = -1;

	public HashMap<Integer, Integer> LockNumMap = new HashMap<>();
	public HashMapKeyIgnoreCase<Integer> DimensionDictMap = new HashMapKeyIgnoreCase<>();
	public HashMapKeyIgnoreCase<String> DimensionTableMap = new HashMapKeyIgnoreCase<>();

	public BKRowSet rstMapData;
	public BKRowSet rstMapTree;
	public BKRowSet rstGridTblBkmks;
	public BKRowSet rstWorkflowData;

	private MapData mapRelationData = null;

	private int workitemID = -1;

	public BillExternalWorkflowEntry workflowEntry;
	public BillMetaWFSplitVar WFSplitVar;

	private String _metaKey = null;
	private String _subWorkFlowBillKey = null;
	private String _subWorkFlowKey = null;
	private int _parentInstanceID = -1;
	private int _commitWorkItem = -1;
	private int _committedWorkItem = -1;

	/**
	 * Rebuilds the document from an element written by WriteProperties. When bIgnoreUnUpdateDB is
	 * true, every table and grid row set is read whatever its ForUpdateDB flag says. Any Throwable
	 * is rethrown through BKException.dealEx.
	 */
	private void ReadProperties(Document doc, Element element, int toServer, boolean bIgnoreUnUpdateDB) {
		try{
			String key = XMLPropertyBag.readElementNoCache(element, "m_sObjectKey", "");
			// Metadata is reloaded when none is bound yet, or when the stored key is non-empty and
			// differs from the bound one. A missing or empty key keeps the current metaTable.
			if (this.metaTable == null || !(key == null || key.isEmpty() || this.metaTable.Key.equals(key)))
	        {
		    	BillMetaTable bmt = this.getParentMetaData().MetaTables.Item(key);

		    	if(bmt == null) {
		    		// An unknown key stops the whole read, so no half-initialised document is
		    		// returned.
		    		throw new BKError(12345, "Doc.ReadProp", "配置读取错误 key=" + key);
		    	}

		    	BillMetaLinkedTable bmlt = bmt.getLinkedTable();
	    		initByMetaTable(bmlt);
	    	}
			else
			{
				initByMetaTable(metaTable);
			}

			billStatus = XMLPropertyBag.readElement(element, "BillStatus", BillDocument.INIT);
			billID = XMLPropertyBag.readElement(element, "BillID", 0);

			LockNum = XMLPropertyBag.<Integer> readElement(element, "LockNum", 0);
			DtlLockNum = XMLPropertyBag.<Integer> readElement(element, "DtlLockNum", 0);

			LockNumMap = SerializeUtil.loadFromString(XMLPropertyBag.readElement(element, "LockNumMap", "")); // LockNumMap readhashMap

			// The arrays are indexed by table number 1..tableCount, so they need tableCount + 1
			// slots. Slot 0 carries only pageCount and Filter.
			int tableCount = this.metaTable.GetTableCount();
			for (int i = 1; i <= tableCount; i++) {
				unUpdateDBHasSerialed[i] =  XMLPropertyBag.<Boolean> readAttribute(element, "UnUpdateDBHasSerialed" + i, false);
			}

			//读取pageCount
			String filter = "";
			for(int i = 0; i <= tableCount; i++){
				// The default of 1 matches the default passed to writeAttribute on the write side.
				pageCount[i] = XMLPropertyBag.<Integer> readAttributeInt(element, "pageCount" + i, 1);
				filter = (String) XMLPropertyBag.readAttributeNoCache(element, "Filter" + i, "");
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
					// This must match the write side. A non-updating table that is not reloaded
					// every time is not written once isUnUpdateDB() is true. It is set to null
					// here so it is fetched again instead of read from XML.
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
				int tableIndex = ((BillMetaUIGrid) this.metaTable.MetaGrids.Item(i)).TableIndex;
				// A grid whose table index falls outside 1..tableCount is treated as updatable, so
				// its row set is always read.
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
					// set() needs vSubRst to already hold gridCount entries, or it throws
					// IndexOutOfBoundsException.
					vSubRst.set(i, readRst(doc, element, toServer, "rstSubData" + i));
				}
				else
				{
					// When this is skipped, the grid keeps whatever row set it held before the
					// read.
					if(!isUnUpdateDB() || bLoadDataEveryTime)
					{
						vSubRst.set(i, readRst(doc, element, toServer, "rstSubData" + i));
					}
				}
			}
			// This runs after both read loops, so nothing it changes can affect the isUnUpdateDB()
			// decisions above.
			markUnUpdateDBHasSerialed();

			if (this.metaTable.TableType == EBillTableType.ebttBill) //只有单据表需要读输出结构
			{
				rstGridTblBkmks = readRst(doc, element, toServer, "rstGridTblBkmks");

				rstMapData = readRst(doc, element, toServer, "rstMapData");

				rstMapTree = readRst(doc, element, toServer, "rstMapTree");
				// WriteProperties writes the map tree only when it has rows. A missing element is
				// normal and becomes an empty tree.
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
			// These are cleared so they are worked out again against the data just loaded.
			this.mbInitedMapFocus = false;
			this.isNewBill = null;

			this.rstWorkflowData =  readRst(doc, element, toServer, "rstWorkflowData"); // 流程明细数据
			workitemID = XMLPropertyBag.readElement(element, "WorkItemID", -1);

			_metaKey = XMLPropertyBag.readElementNoCache(element, "MetaKey", "");
			_subWorkFlowBillKey = XMLPropertyBag.readElementNoCache(element, "SubWorkFlowBillKey", "");
			_subWorkFlowKey = XMLPropertyBag.readElementNoCache(element, "SubWorkFlowKey", "");
			_parentInstanceID = XMLPropertyBag.readAttributeInt(element, "ParentInstanceID", -1);
			_commitWorkItem = XMLPropertyBag.readAttributeInt(element, "CommitWorkItem", -1);
			_committedWorkItem = XMLPropertyBag.readAttributeInt(element, "CommittedWorkItem", -1);

			boolean hasBillDocWorkFlow = XMLPropertyBag.readAttribute(element, "HasBillDocWorkFlow", Boolean.valueOf(false));
			if(hasBillDocWorkFlow)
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

			// An existing workflow object is reused. If creation fails it stays null and the
			// WorkItem attribute is not read.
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

			readMapData(doc, element, toServer);
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * Returns null instead of throwing, so a failure here only logs and lets deserialisation go on
	 * without workflow data.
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
	 * Writes a "rowSetStatus" element and the row set's XML. A null row set, or one without
	 * metadata, writes the marker "Nothing" and no status element.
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
	                // The filter is cleared so the XML holds every row, not only the visible ones.
	                // The finally block puts it back even if conversion throws.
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

		// The reader uses this flag to decide whether map data elements follow.
		if(mapRelationData == null){
			XMLPropertyBag.writeElement(doc, element, "MapDataIsNull", "True");
		}
		else{
			XMLPropertyBag.writeElement(doc, element, "MapDataIsNull", "False");
			mapRelationData.WriteProperties(doc, element, toServer);
		}
	}

	/**
	 * Counterpart of ReadProperties. Element and attribute names here are the contract between
	 * both sides. When bIgnoreUnUpdateDB is true, all table and grid row sets are written.
	 */
	private void WriteProperties(Document doc, Element element, int toServer, boolean bIgnoreUnUpdateDB) {

		XMLPropertyBag.writeElement(doc, element, "m_sObjectKey", this.metaTable.Key, "");

		int tableCount = this.metaTable.GetTableCount();
		for(int i = 0; i < tableCount + 1; i++){ //数据源必须从0开始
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
			// When SwitchOff is true, no table, grid or output-structure row sets are written.
			// Only the scalar state below is written.
			for(int i = 1; i < tableCount + 1; i++){
				if (bIgnoreUnUpdateDB || this.metaTable.PropItems.Item(i).ForUpdateDB) // 服务端,客户端全更新
				{
					writeRst(doc, element, toServer, "rstData" + i, getRstCanNull(i));
				}
				else
				{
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
				int gridTableIndex = ((BillMetaUIGrid) this.metaTable.MetaGrids.Item(i)).TableIndex;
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
				try
				{
					// Both row sets are snapshotted as XML before pSyncGridTblBkmks changes the
					// bookmarks. They are then rebuilt from the snapshot, so writing leaves the
					// in-memory output structure as it was before the sync.
					RowSet2XML convert = new RowSet2XML();
				    String sMapData = convert.BKRowSet2XML(rstMapData);
					if(rstGridTblBkmks != null){
						// Cleared before the snapshot so that, as in writeRst, all rows are kept.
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
			// The flag is written both ways, so the reader knows whether WFSplitVar data follows.
			XMLPropertyBag.writeAttribute(element, "IsWFSplitVarValid", true, false);
			WFSplitVar.WriteProperties(doc, element, toServer);
		}
		else
		{
			XMLPropertyBag.writeAttribute(element, "IsWFSplitVarValid", false, false);
		}

		XMLPropertyBag.writeAttribute(element, "workflowDocType", workflowDocType, 0);
		XMLPropertyBag.writeAttribute(element, "workflowEntityID", workflowEntityID, -1);

		if(billDocWorkFlow!=null)
		{
			// Written only when a workflow object exists. A missing attribute reads back as false.
			XMLPropertyBag.writeAttribute(element, "HasBillDocWorkFlow", true, false);
			billDocWorkFlow.writeAttribute(doc, element, "WorkItem", toServer);
		}

		XMLPropertyBag.writeElement(doc, element, "DimensionDictMap", SerializeUtil.saveToString4HashMapIgnoreCaseO(DimensionDictMap));
		XMLPropertyBag.writeElement(doc, element, "DimensionTableMap", SerializeUtil.saveToString4HashMapIgnoreCaseO(DimensionTableMap));

		writeMapData(doc, element, toServer);
	}

	public ParaCollection paraDictionary = new ParaCollection();
	public int ResultCode = 0;
	public String GroupSortFldKeys;
	public String Sorts;
	public static int INIT;
	/**
	 * This copies INIT at construction. INIT is a non-final static, so later changes to it do not
	 * affect documents that already exist.
	 */
	private int billStatus = BillDocument.INIT;
	private int billID = 0;
	private boolean mbInitedMapFocus = false;
	public boolean ToUpdateStatus = false;
	public int LockNum;
	public int DtlLockNum;

	public String Log;

}
