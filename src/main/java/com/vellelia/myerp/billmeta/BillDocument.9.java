package com.vellelia.myerp.billmeta;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillDocWorkFlow;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.expand.Row;
import com.vellelia.myerp.expand.TableIndexBookmarks;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A bill instance built on a BillMetaLinkedTable. Per-table arrays are indexed by table index,
 * with slot 0 for the root; it is serialized field by field through Externalizable.
 */
public class BillDocument extends XMLPropertyBagObject implements
		Externalizable,IBillDocument  {

	private String vFilter[] = null; // 过滤条件(0:root)
	private BKRowSet vRst[] = null; // 主RecordSet(0:root)
	private ArrayList<BKRowSet> vSubRst = null; // 子RecordSet(0:root) 子表表头的数据
	private BillMetaLinkedTable metaTable;
	private IBillDocWorkFlow billDocWorkFlow;
	private boolean[] unUpdateDBHasSerialed = null;
	public int LockNum; // Lab_LockNum
	public int DtlLockNum; // Lab_DtlLockNum
	public HashMap<Integer,Integer> LockNumMap =  new HashMap<Integer,Integer>(); // 每页的锁
	public HashMapKeyIgnoreCase<Integer> DimensionDictMap = new HashMapKeyIgnoreCase<Integer>();
	public HashMapKeyIgnoreCase<String> DimensionTableMap = new HashMapKeyIgnoreCase<String>();
	private int[] pageCount = null;
	public ParaCollection paraDictionary = new ParaCollection(); // 记录规则要传递的参数
	private ParaCollection headValue; // 只记录菜单传递参数
	public boolean ToUpdateStatus = false;
	public String Log;
	public String GroupSortFldKeys;
	public String Sorts;
	public int ResultCode = 0; // 0.None;1.OK;2.UnSave;3.Delete;4.NewState(前3个是界面状态) 
	private int m_tableIndex = 0; // 记录当前表的位置
	private int m_gridIndex = 0;
	private boolean m_bHookBaseBill; // 下面的全局变量是"钩稽"用,不能放在MetaTable中
	private String m_sLeftBillKeys;
	private String m_sRightBillKeys;
	private String m_sLeftBillKeysFilters;
	private String m_sRightBillKeysFilters;
	public BKRowSet rstMapData; // 借鉴来的钩稽数据
	public BKRowSet rstMapTree; // 借鉴来的钩稽树结果集
	private MapData mapRelationData = null;
	public BKRowSet rstGridTblBkmks; // 各表格用当前行形成的Bookmark内容(不能从Grid表情况推算出来,因为Grid表情
										// 行数的多少受限制于Detail…Count)
	public BKRowSet rstWorkflowData; // 随Bill保存及往数据库写入的工作流列表
	private int workitemID = -1; // 用于工作流
	public BillExternalWorkflowEntry workflowEntry;// 外部工作流处理数据
	public BillMetaWFSplitVar WFSplitVar; // 外部工作流处理变量，用以输出上个活动的处理人和处理人组的信息。
	private Boolean isNewBill = null;
	private int billStatus = INIT;
	private int billID = 0;
	private Env env; 
	private Boolean m_SqlUpdate = true;
	private boolean mbInitedMapFocus = false; // 是否初始化完成根据钩稽关系得到的焦点表达式
	private int workflowDocType = 0;// 0：不启用；1：可选启用；2：强制启用
	private int workflowEntityID = -1;
	private String m_asNeedSortSQL[];
	private String m_asLoadSortSQL[];
	private boolean isWriteAll = false;
	
	private String _metaKey = null; // 用于 spliter 中 记录单据的metakey
	private String _subWorkFlowBillKey = null; // 用于 spliter 中 表头的key
	private String _subWorkFlowKey = null; // 用于spliter getService验证用
	private int _parentInstanceID = -1;
	private int _commitWorkItem = -1;
	private int _committedWorkItem = -1;

    /**
     * Writes one cell of an expanded grid. The value goes to the backing data rows recorded on the
     * current virtual row, and a backing detail row is created when the cell has none yet.
     */
    private void setFieldValueInExpandedGrid(BillMetaField metaFld, Object value) throws Throwable {
        int i;
        BKRowSet virtualRst;
        BillMetaUIGrid oUIGrid;
        int lVirtualTblIndex;
        BKBookmark vDataBkmk;
        BKRowSet dataRst;
        String dbColName;

        // A field at DB location 0 has no data table, so nothing is written.
        if (metaFld.getDBLocation() == 0) {
            return;
        }
        int gridIndex = metaFld.GridIndex;
        oUIGrid = metaTable.MetaGrids.Item(gridIndex);
        lVirtualTblIndex = oUIGrid.ExpandTblIndex;
        virtualRst = this.getRst(lVirtualTblIndex);
        // With no current row in the virtual row set there is nothing to update.
        if (virtualRst.bkSize() == 0) {
            return;
        }
        int colIndex = metaFld.getColIndexInExpandedGrid();
        // When a linked data field exists, its table decides where the value is stored.
        int dataTableIndex = (metaFld.getLinkDataFld() != null) ? metaFld.getLinkDataFld().getDBLocation() : metaFld.getDBLocation();
        if (metaTable.isDimensionOrColumnRowTable(dataTableIndex)) {
            // Virtual columns are 1-based, so grid column 0 keeps its bookmarks in column 1.
            TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks)virtualRst.bkGetObject(colIndex + 1);
            int bkmkCount = (tblIdxBkmks != null) ? tblIdxBkmks.size() : 0;
            dataRst = this.getRst(dataTableIndex);
            // No backing row yet: the data table is selected, a detail row is added, and its
            // bookmark is stored in the cell so later writes reuse it.
            if (bkmkCount == 0) {
                this.setTableIndex(dataTableIndex);
                vDataBkmk = this.addNewDtl((Integer)null);
                virtualRst.bkUpdateObject(colIndex + 1, new TableIndexBookmarks(dataTableIndex, vDataBkmk));
            } else if (bkmkCount == 1) {
                dataRst.setBookMark(tblIdxBkmks.getOnlyOneBookmark());
            } else {
                // More than one backing row is ambiguous, so the update is refused rather than
                // applied to several rows.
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
            // The new row is shared by every column whose fix value maps equal to this column's
            // and whose field is bound to a table. The whole expanded group then points at one
            // data row.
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
                // The row is also listed at virtual-row level so that deleting the row removes it.
                ExpandBill.addTableIndexBookmark(virtualRst, "fieldMatrixTableIndexBookmarks__", dataTableIndex, vDataBkmk);
            } else if (bkmkCount == 1) {
                dataRst.setBookMark(tblIdxBkmks.getOnlyOneBookmark());
            } else {
                throw new RuntimeException("有多个Bookmark,无法更新.");
            }
            dataRst.bkUpdateObject(oLinkDataFld.DBColumnName, value);
        } else {
            dbColName = metaFld.DBColumnName;
            // A plain column keeps its value in the virtual row as well.
            virtualRst.bkUpdateObject(colIndex + 1, value);
            TableIndexBookmarks tblIdxBkmks = (TableIndexBookmarks)virtualRst.bkGetObject("fieldMatrixTableIndexBookmarks__");
            int count = (tblIdxBkmks == null) ? 0 : tblIdxBkmks.size();
            Row row = (Row)virtualRst.bkGetObject("fieldMatrixRow__");
            // Only a row without column expansion gets a backing row here. A single table has no
            // detail row to add and is updated in place.
            if (count == 0 && !row.hasColumnExpand()) {
                dataRst = this.getRst(dataTableIndex);
                this.setTableIndex(dataTableIndex);
                if (!metaTable.IsSingleTable(dataTableIndex)) {
                    vDataBkmk = this.addNewDtl((Integer)null);
                    ExpandBill.addTableIndexBookmark(virtualRst, "fieldMatrixTableIndexBookmarks__", dataTableIndex, vDataBkmk);
                }
                dataRst.bkUpdateObject(dbColName, value);
            }
            // Propagates to every recorded data row whose table has the column. Tables without it
            // are skipped.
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
     * Deletes every data row recorded for a virtual row. Grids with an expand row are left
     * untouched.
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
     * Resolves the bill ID lazily and caches it, with 0 meaning unresolved. If no table yields an
     * ID, the scan runs again on the next call.
     */
    public int getBillID() throws Throwable {
    	// With the new designer and no update table, a constant 1 is returned.
    	if(DataConstant.isNewDesigner && !getMetaTable().hasUpdateTable()){
    		return 1;
    	}
        
        if (this.billID == 0) {
            int tableCount;
            if (this.getIsNewBill()) {
                this.billID = this.getGenNewID().genNewID(this.env);
            } else {
                tableCount = this.getMetaTable().GetTableCount();
                // Only update tables are scanned, in table order, and the first one giving an ID
                // above 0 wins.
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
                                    // When every visible row is deleted, the original value of the
                                    // first deleted row is used, so a bill deleted in full still
                                    // reports its ID.
                                    rst.bkSetShowDeleted(true);
                                    if (rst.bkFirst()){
                                        this.billID = rst.bkGetOriginalInt(billIDCol);
                                    }
                                }
                            }
                            // The saved row-set status is restored so callers see no cursor
                            // change.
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

	/**
	 * Returns the cached ID without resolving it, so it can be 0.
	 */
	public int getBillIDNewAllocate() {
		return billID;
	}
	
    public Vector<Integer> getBillIDVector() throws Throwable {
        Vector<Integer> result = new Vector<Integer>();
        int tableCount = this.getMetaTable().GetTableCount();
        // The loop stops after the first table that yields any ID. The result holds that table's
        // distinct non-zero IDs in row order.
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

    public int getPrimaryID(int tableIndex) throws Throwable {
        BKRowSet rst = this.getRst(tableIndex);
        int id = rst.bkGetInt(this.metaTable.getTablePropItemEx(tableIndex).GetPrimaryField().DBColumnName);
        return id;
    }
    
    public int getPrimaryID(int tableIndex,BKBookmark bookmark) throws Throwable {
    	// Table 0 is the root and has no primary ID.
    	if(tableIndex == 0) return 0; 
    		
        BKRowSet rst = this.getRst(tableIndex);
        String rstStatus = rst.getRowSetStatus();
        DebugUtil.asert(bookmark == null);
        // An invalid bookmark or a missing primary field gives 0, with the row-set status
        // restored.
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
        // When the primary column is the bill ID column and still 0, the bill ID is filled in and
        // also written into the row.
        if (id == 0 && sPrimaryColumn.equalsIgnoreCase(metaTable.getTablePropItemEx(tableIndex).getBillIDField().DBColumnName)){
        	id = this.getBillID();
        	rst.bkUpdateObject(sPrimaryColumn, id);
        }
        rst.setRowSetStatus(rstStatus);
        return id;
    }  
    
    public BKBookmark getBookmark(int tableIndex, int primaryID) throws Throwable {
        BKRowSet rst = this.getRst(tableIndex);
        String rstStatus = rst.getRowSetStatus();
        // The search starts from the first row. The bookmark is taken before the status is
        // restored.
        rst.bkFirst();
        rst.bkFind((this.metaTable.getTablePropItemEx(tableIndex).GetPrimaryField().DBColumnName + "=" + primaryID));
        BKBookmark bookmark = rst.getBookMark();
        rst.setRowSetStatus(rstStatus);
        return bookmark;
    }     
    
    /**
     * Subtotals count as shown exactly when the grid has a sub row set.
     */
    public boolean getSubtotalShown(int nGrid){
    	BKRowSet rst = this.getSubRst(nGrid);
    	if(rst!=null){
    		return true;
    	}else{
    		return false;
    	}
    }
    
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		try {
	        BillMetaLinkedTable metaTable;
	        int tableCount;
	        String key = StringUtil.readUTF(in);
	        // The current meta table is reused when the key matches, which skips template and vest
	        // processing.
	        if (this.metaTable != null && this.metaTable.Key.equals(key)) {
	            metaTable = this.metaTable;
	            this.initByMetaTable(metaTable);
	        } else {
	        	if (key == null) throw new BKError(12345,"BillDocument.readExternal","key lost when BillDocument.readExternal");
	            BillMetaData metaData = this.getParentMetaData();
	            DebugUtil.asert(metaData.MetaTables.Item(key) == null);
	            metaTable = metaData.MetaTables.Item(key).getLinkedTable();
	            // Template processing runs before vest processing, and both run before
	            // initByMetaTable sizes the per-table arrays filled below.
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
	        // This flag covers tables 1..tableCount, while page counts and filters also include
	        // the root slot 0.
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
	            // Sort SQL exists only for real tables, not for the root.
	            if (i!=0){
		            this.m_asNeedSortSQL[i] = StringUtil.readUTF(in);
		            this.m_asLoadSortSQL[i] = StringUtil.readUTF(in);
	            }
	        }	        
	        boolean isSwitchOff = in.readBoolean();
	        // This local flag only chooses the reader; the isWriteAll field keeps its value.
	        boolean isWriteAll = in.readBoolean();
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
	        // These two are not read from the stream; they reset so they are derived again after
	        // loading.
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
	        // A presence flag comes first. When it is false, WFSplitVar keeps its current value.
	        if(in.readBoolean()){
	        	this.WFSplitVar = new BillMetaWFSplitVar();
	        	this.WFSplitVar.readExternal(in);
	        }
	        this.workflowDocType = in.readInt(); 
	        this.workflowEntityID = in.readInt();
	        // Only a marker of 1 is followed by workflow data.
	        int t = in.readInt();
	        if(t == 1){
	        	if(this.billDocWorkFlow == null) this.billDocWorkFlow = BillDocument.createBillDocWorkFlow();
	        	this.billDocWorkFlow.readExternal(in);
	        }
	        this.DimensionDictMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
	        this.DimensionTableMap = SerializeUtil.readObjectHashMapIgnoreCaseS(in);
	        this.mapRelationData = SerializeUtil.readMapRelationData(in);
		} catch (Throwable ex) {
			// Any failure, including a stream error, is rethrown through BKException.dealEx.
			throw BKException.dealEx(ex);
		}
	}

	private void readExternalRst(ObjectInput in, int tableCount,boolean isSwitchOff) throws IOException, ClassNotFoundException {
		// When switched off, no row sets are read and the existing ones stay in place.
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
			        // A grid bound outside 1..tableCount, such as the root, is treated as an
			        // update table and always read.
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
		    // Marking happens only after all the reads, so the isUnUpdateDB() checks above see the
		    // state before marking.
		    this.markUnUpdateDBHasSerialed();
		    // Map data is present only for bill-type tables.
		    if (metaTable.TableType == EBillTableType.ebttBill) {
		        this.rstMapData = SerializeUtil.readRowSet(in);
		        this.rstGridTblBkmks = SerializeUtil.readRowSet(in);
		        this.rstMapTree = SerializeUtil.readRowSet(in);
		        // An empty map tree is created when none was stored, so a bill never ends up with
		        // a null tree here.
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
}
