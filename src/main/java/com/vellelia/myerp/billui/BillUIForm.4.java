package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.globalformula.DicFieldFilterWhereClause;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
	ShowArea curShowArea;
	private boolean otherDataHasShow = false;

	private int billID = -1; // 单据ID值
	
	protected BillViewer billViewer = null;
	
	protected BillForm billForm = null;
	
	public boolean mbLoading = false;
	private boolean mbLineEdit;
	public boolean BillModified = false;
	
	private BillUIGridBehavior GridBehavior = null;
	private DicFieldFilterWhereClause dicFieldFilterWhereClause; //单据载入后要清除
	
	//只针对需要加载数据的grid进行设计
	public BitSet isGridLoadData = new BitSet();
	
	/**
	 * 载入单据时调用
    */
	public boolean openBill() throws Throwable {
		// 在该实现中，将BillData中的数据显示到UI界面上
		if (billForm == null) {
			return false;
		}

		DebugUtil.debug(">BillUIForm.openBill.");
		
		mbLoading = true;

		dicFieldFilterWhereClause.clearFilterWhereClause();
		
		int lOldActiveGrid = billViewer.getActiveGrid();
		// 记录原界面活动行，处理工作流执行后改变活动行的记录
		final int lOldActiveRow = billViewer.getActiveRow();
		
		setWillSetUIStatus();
		
		BillDocument billDoc = getBillDoc();
		removeCommittedWorkItem();
		if (isReadOnly()) {
			billForm.removeAllErrInformation();
		}

		pShowHeadData();   //显示单据的表头信息
		
		BillMetaLinkedTable metaTable = getMetaTable();

		int lG = 0;
		boolean bUpdateDB = false; // 是否是需要回写到DB的表格
		boolean bLoadDataEveryTime = false; // 是否每次都要往表格中载入数据
		
		int tableCount = metaTable.PropItems.Count();
		EBillTableType tableType = metaTable.TableType;
		
		// 新设计器的聚合表其实映射为一个报表习惯的grid.实际上不适合采用单据习惯grid的代码
        if (tableType == EBillTableType.ebttReport) {
            pChangeUIGridCol();
        }
        
		// 载入<单据位置>和<报表位置>的表格数据
		for (lG = metaTable.GetGridCount() - 1; lG >= 0; lG--) {
			BillMetaUIGrid grid = (BillMetaUIGrid) metaTable.MetaGrids.Item(lG);
			int nTblIndex = grid.TableIndex;
			// Table indexes are 1-based. A grid bound to no table in 1..tableCount has no property
			// item. It counts as write-back and load-every-time only when it has neither a data
			// row nor an expand row.
			if (1 <= nTblIndex && nTblIndex <= tableCount) {
				bUpdateDB = metaTable.PropItems.Item(nTblIndex).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(nTblIndex).LoadDataEveryTime;
			} else {
				bUpdateDB = !grid.existDataRowORExpandRow();
				bLoadDataEveryTime = bUpdateDB;
			}
			if (grid.isMultiPages() && grid.TableIndex > 0) {
				IContext context = ContextUtil.get();
				// Only the Boolean.TRUE instance under IGNORE_RESETPAGEMODEL suppresses the pager
				// reset. A missing context always resets it.
				if (null == context || context.getAttribute("IGNORE_RESETPAGEMODEL") != Boolean.TRUE) {
					billForm.getGrid(lG).resetPagePane();
				}

				// The total row count is read from the parameter named after the table index, for
				// example "__nRowCount_2" for table 2.
				billForm.setPageInfo(lG, billDoc.getPageCount(nTblIndex), VarUtil.toInt(billDoc.paraDictionary.get("__nRowCount_" + nTblIndex)));
			}
			// 需回写数据库的表格，或不回写数据库的表格但指定“显示未保存的表格数据”时需填充表格
			// 要求表格每次载入时都刷新的，总是载入
			if (bUpdateDB || !billViewer.isShowUnUpDBGridData() || bLoadDataEveryTime) {
				activeGrid(lG);

				// 如果是报表，则特殊处理
				if (metaTable.TableType == EBillTableType.ebttReport) {
					billForm.clearFocusInfo(lG);
				} else {
					// 如果是同一单据，则更新上次选择的行列；否则清除选择行列信息
					if (billID != billDoc.getBillID()) {
						billID = billDoc.getBillID();
						billForm.clearFocusInfo(lG);
					}
				}
				
				//不使用单据全局公式或者是新单,不延迟加载仍原来流程走
				if (!getBillDoc().getIsNewBill() && metaTable.getParentMetaData().globalFormulaPropertyAsERP) {
					isGridLoadData.clear(lG);
				}
				else{
					gridRefresh(false, false);// 载入表格数据（不指定选择行列信息，以便由gridRefresh根据当前选择保存的行列信息加以处理）
				}
			}
		}
		
		if (tableType == EBillTableType.ebttBill) {
			for (int n = 1; n <= tableCount; n++) {
				bUpdateDB = metaTable.PropItems.Item(n).ForUpdateDB;
				bLoadDataEveryTime = metaTable.PropItems.Item(n).LoadDataEveryTime;
				if (!bUpdateDB && (bUpdateDB || billViewer.isShowUnUpDBGridData() && !bLoadDataEveryTime)
						|| !metaTable.IsSingleTable(n)) {
				}
			}
		}
		
		WorkItem item = null;
		HashSet<Integer> setWorkItemID = null;
		int workItemCount = billViewer.getWorkItemCount();
		
		// IDs of work items already held by the viewer are collected so that only items with new
		// IDs from this document are added. Duplicates by ID are skipped.
		if(workItemCount>0){//billViewer 保存的上一份单据工作项,保存好工作项ID
			setWorkItemID = new HashSet<Integer>();
			for (int i = 0; i < workItemCount; i++) {
				item = billViewer.getWorkItem(i);
				setWorkItemID.add(item.getID());
			}
		}

		final BillDocument doc = getBillDoc();

		//把新进的单据工作项加入到billViewer里面
		workItemCount = doc.getWorkItemCount();

		for (int i = 0; i < workItemCount; i++) {
			item = (WorkItem) doc.getWorkItem(i);
			
				if(setWorkItemID == null){
					billViewer.addWorkItem(item);
				}else{
					if(!setWorkItemID.contains(item.getID())){
						billViewer.addWorkItem(item);
					}
				}
		}
		
		if (billViewer.getWorkItemCount() > 0) {
			item = billViewer.getWorkItem(0);
			
			String nodeBillKey = item.getNodeBillKey();
			// Only the first work item, and only when it is attached to the document with a
			// non-empty node bill key, sets the document's work item ID.
			if ((item.isAttach2Doc()) && (nodeBillKey != null) && !nodeBillKey.isEmpty()) {
				if(doc!=null){
					doc.setWorkItemID(item.getID());
				}
			}
		}
		
		final String postDataShowAction = metaTable.PostDataShowAction;
		if ((postDataShowAction != null) && !postDataShowAction.isEmpty()) {
			billViewer.evaluateUIExp(postDataShowAction); // 执行载入解发的动作
		}
		
		// 因为新增行、设置单元格是否可编辑时，是通过billForm.GetControl或billForm.Grids[]，而不是通过BillData方式来做的
		// 所以它们和 UI状态图示 都放在表格显示完成后来设置
		setWillSetUIStatus();
		
		setWillAddNewRow();
		mbLoading = false;
		
		BillModified = false;
		
		mbLineEdit = false;
		billViewer.setShowUnUpDBGridData(true); // 表格载入过程中也可能调用过该属性

		billViewer.setActiveGrid(lOldActiveGrid); // 还原原来的活动表格索引
		int activeRow = -1;
		// The old active row is clamped to the grid's last row. For example, row 7 in a 5-row grid
		// becomes row 4. An empty grid gives -1, and no row is set. With no grids, or a negative
		// old grid or row, row 0 is used.
		if (lOldActiveGrid >= 0 && billViewer.getBillForm().getGridCount() > 0 && lOldActiveRow >= 0) {
			if(lOldActiveGrid >= 0 && lOldActiveRow >= getGridRows(lOldActiveGrid)) {
				activeRow = getGridRows(lOldActiveGrid) - 1;
			}
			else {
				activeRow = lOldActiveRow;
			}
		} else {
			activeRow = 0;
		}
		if (activeRow > -1) {
			billViewer.setActiveRow(activeRow);
			// Row 0 is set without firing the change notification.
			if (activeRow > 0) {
				billViewer.fireActiveRowChanged(lOldActiveGrid, activeRow); // 重新定位焦点后通知活动行已改变
			}
		}
		// 存在动态图表时重建表头图表控件和表格
		if(billViewer.isExistDynamicChart()){
			for (BillMetaField configField : this.getBillViewer().getMetaTable().MetaFields.values()) {
				if (configField.ControlType == EControlType.etCHART) {
					if (configField.ControlObj.isHeadControl()) {
						billForm.rebuildHead(((BillMetaField) configField).Key);
					}
				}
			}
			billForm.rebuildGrid();
		}
		return true;
	}

	
	//如果字段被取消了聚合将聚合表的字段加入到Grid中的列中
	//并且将按角度分析的字段放到前面来
	private void pChangeUIGridCol() throws Throwable {
		ParaCollection oPara = getBillDoc().paraDictionary;
		if (!oPara.exists("GatherAngle")) {
			return;
		}
		
		// Throws NumberFormatException unless SumArrangement is a decimal integer. Zero means no
		// change.
		int nArray = Integer.parseInt(oPara.get("SumArrangement"));
		if (nArray==0) {
			return;
		}
		
		String sGathAngleName = oPara.get("GatherAngle");
		BillMetaField oItemFld = billViewer.getMetaTable().MetaFields.Item(sGathAngleName);
		BillMetaFieldCollection oFlds = new BillMetaFieldCollection();
		// An item ID angle field brings along every item-property field of the same item. Any
		// other field moves alone.
		if (oItemFld.FieldType == EBillFieldType.ebftItemID) {
			for(BillMetaField oFld : billViewer.getMetaTable().MetaFields.values()) {
				if ((oFld.FieldType ==EBillFieldType.ebftItemProp) && 
					(oFld.getItemFieldKey()==oItemFld.Key) &&
					(oFld.getItemKey()==oItemFld.getItemKey())){
					oFlds.Add(oFld);
				}
			}
		} else {
			oFlds.Add(oItemFld);
		}
		int nIndex = 0;
		BillMetaUIGrid metaGrid = billViewer.getMetaTable().getUIGrid(0);
		// Angle analysis moves columns of grid 0, so a grid with column adjustment is rejected.
		if (metaGrid.getRowAfterColAdjust() != null) {
			throw new RuntimeException("角度分析不支持列调整");
		}
		
		BillMetaUIGridRow metaRow = metaGrid.getMetaDataRow();
		// Each field's column is removed from the model and added again. In the meta row it is
		// placed at 0, 1, 2… in collection order, which puts the angle fields first.
		for(BillMetaField oFld : oFlds.values()) {
			int nCol = billViewer.BFUI().getColumnIndexByKey(0, oFld.Key);
			if (nCol < 0) {
				throw new RuntimeException("角度分析的列"+oFld+"在表格中不存在");
			}
			BillFormTableModel2 model = billViewer.BFUI().getGrid(0).getModel();
			model.removeColumn(nCol);
			metaRow.removeField(oFld);
			
			BillMetaUIGridCell oCol = ((BillMetaUIGridCell)(oFld.ControlObj));
			model.insertColumn(-1, new BillFormColInfo(oFld.Key, oCol.Caption, EControlType
				.parse(oCol.CellType), oFld.FieldType, oFld));
			metaRow.insertField(nIndex, oFld);
			nIndex = nIndex + 1;
		} 
			
			//process grid sort
			if (getBillDoc().rstData().bkSize() == 0) {
				return;	
			}
			if (nArray>0) {
				if (oItemFld.FieldType == EBillFieldType.ebftItemID) {
					//在取消聚合表情况下,将维护的表记录按角度分析的字段进行排序
					if (pHasParentID(oItemFld.getItemKey())){
						getBillDoc().rstData().bkSort("index");
					} else { 
						getBillDoc().rstData().bkSort(oItemFld.Key +",Code");
					}
				} else { 
					getBillDoc().rstData().bkSort(oItemFld.Key);
				}
			}
	}
	private boolean pHasParentID(String sItemKet) throws Throwable {
		// Only the part before the first dot names the dictionary table. For example, "Dic.Name"
		// looks up "Dic". An unknown table counts as having no parent ID.
		String[] asItemKey = sItemKet.split("\\.");
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		if (!metaTables.exists(asItemKey[0])) {
			return false;
		}
		BillMetaTable oDicTbl = metaTables.Item(asItemKey[0]);
		return oDicTbl.getLinkedTable().getDicHasParentID();
	}

	public void resizeForm() throws Throwable {
		BillMetaLinkedTable metaTable = getMetaTable();
		// An empty UI option key skips the pass.
		if (metaTable.sUIOptKey.length() <= 0) {
			return;
		}
			
			for (int i = 0; i <= metaTable.GetGridCount() - 1; i++) {
				BillMetaUIGrid gridTableMeta = metaTable.getUIGrid(i);
				final int nTblIndex = gridTableMeta.TabIndex;
				boolean bUpdateDB;
				boolean bLoadDataEveryTime = false; // 是否每次都要往表格中载入数据

				if (1 <= nTblIndex && nTblIndex <= metaTable.GetTableCount()) {
					bUpdateDB = metaTable.getTablePropItem(nTblIndex).ForUpdateDB;
					bLoadDataEveryTime = metaTable.getTablePropItem(nTblIndex).LoadDataEveryTime;
				} else {
					bUpdateDB = true;
				}
				// Any grid whose table does not write back turns on showing unsaved grid data.
				// Grids outside the table range count as write-back.
				if(!bUpdateDB){
					billViewer.setShowUnUpDBGridData(true);
				}
			}
	}

	/**
	 * 根据条件先前的状态来获取字段信息
	 */
	private Object getFieldDataByObject(BillMetaField oFld,
			boolean isConditionBill) throws Throwable {
		Object data = null;
		if (isConditionBill) {
			BillViewer parentViewer = billViewer.getBillParent();
			if (parentViewer != null && parentViewer.hasConditionInited()) {
				String metaKey = billViewer.getMetaKey();
				// Condition values are keyed "metaKey,fieldKey". The result is null when there is
				// no parent viewer or its condition is not initialised.
				data = parentViewer.getConditionValue(new StringBuilder(metaKey).append(',').append(oFld.Key).toString());
			}
		} 
		else {
			data = getBillDoc().GetFieldValueByObject(oFld);
		}
		return data;
	}

	/**
	 * 将BillData中的表头数据显示到界面上
	 */
	private void pShowHeadData() throws Throwable {
		// curShowArea is switched to the head area and restored in finally, even when showing
		// fails. Under the old designer this happens while holding the billViewer lock.
		if(DataConstant.isNewDesigner) {
			ShowArea oldArea = curShowArea;
			curShowArea = ShowArea.Head();
			try{
				pShowHeadData_();
			}finally{
				curShowArea = oldArea;
			}
		}
		else {
			synchronized (billViewer) {
				ShowArea oldArea = curShowArea;
				curShowArea = ShowArea.Head();
				try{
					pShowHeadData_();
				}finally{
					curShowArea = oldArea;
				}
			}
		}
	}

	private void pShowHeadData_() throws Throwable {
		BillMetaLinkedTable metaTable = getMetaTable();
		

		// Drop-down init flags are reset first, so pInitHeadField reloads the items for the bill
		// being opened.
		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			final EControlType controlType = oFld.ControlType;
			if (controlType == EControlType.etCOMBOBOX || controlType == EControlType.etCHECKLISTBOX) {
				billForm.setCmbInited(oFld.Key, false);
			}
		}
		
		for (BillMetaField oFld : metaTable.MetaFields.values()) {
			// 处理表头字段
			if (oFld.GridIndex >= 0) {
				continue;
			}
			if(curShowArea == null || !curShowArea.prepareShowField(oFld)) {
				continue;
			}
			if (oFld.getUILocation() == EBillFieldLocation.ebflNone && !metaTable.IsSingleTable(oFld.getDBLocation())) {
				continue;
			}
			pShowHeadDataField(oFld);
			curShowArea.endShowField(oFld);
			
		}
		// Once set, later head refreshes skip fields whose DB location is -1.
		otherDataHasShow = true;
	}

	private void pInitHeadField(BillMetaField oFld) {
		BillMetaLinkedTable metaTable = getMetaTable();
		
		EControlType eControlType = oFld.ControlType;
		if (eControlType == EControlType.etCHECKLISTBOX) {
			IUnitCheckListComboBox checkListType = (IUnitCheckListComboBox) billForm.getHeadUnitType(oFld.Key);
			if(checkListType.isDropItemsInited()) {
				return;
			}
			ArrayList<String> arrCaption = new ArrayList<String>();
			ArrayList<String> arrValue = new ArrayList<String>();
			// Values and captions come back as index-paired lists and must have the same length.
			BillFormArchive.getDropDownItems(oFld, metaTable.Key,billViewer.getUIExp(), arrValue, arrCaption); // 初始化数据下拉框
			checkListType.removeAllItems(); // 清空管理集合
			int size = arrValue.size();
			for (int i = 0; i < size; i++) {
				checkListType.addItem(arrValue.get(i), arrCaption.get(i));
			}
			checkListType.setDropItemsInited(true);
		} else if (eControlType == EControlType.etCOMBOBOX) {
			IUnitCombobox comboType = (IUnitCombobox) billForm.getHeadUnitType(oFld.Key);
			if (comboType.isDropItemsInited()) {
				return;
			}
			ArrayList<String> arrCaption = new ArrayList<String>();
			ArrayList<String> arrValue = new ArrayList<String>();
			BillFormArchive.getDropDownItems(oFld, metaTable.Key,billViewer.getUIExp(), arrValue, arrCaption); // 初始化数据下拉框
			comboType.setDataType(oFld.FieldType); //设置下拉框的数据类型，可以把输入的数据转换成下拉框的键值
			comboType.removeAllItems(); // 清空管理集合
			int size = arrCaption.size();
			for (int i = 0; i < size; i++) {
				comboType.addItem(arrValue.get(i), arrCaption.get(i));
			}
			comboType.setDropItemsInited(true);
		}
	}

	private void pShowHeadDataField(BillMetaField oFld) throws Throwable {
		// Fields with DB location -1 are shown only on the first pass.
		if(otherDataHasShow && oFld.getDBLocation() == -1) {
			return;
		}
		if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {

			pInitHeadField(oFld);

			BillMetaLinkedTable metaTable = getMetaTable();
			
			boolean isConditionBill = metaTable.isCondtionMultiBill();
			
			Object data = getFieldDataByObject(oFld, isConditionBill);
			// 根据数据类型取得数据，以便存放到对应控件上
			if (BillCommon.isEmptyOrOther(oFld,data) || oFld.getDBLocation() == 0) {
					if(billViewer.getUIExp().FldHasDefaultValue(oFld)) {
						data = getFldDefaultValue(oFld, -1);
						if (data != null) {
							setValue(oFld, false, true, true,data);
						}
						return;
					}
					else if(data == null && (oFld.ControlType == EControlType.etLABEL || oFld.ControlType == EControlType.etBUTTON || oFld.ControlType == EControlType.etHYPERLINK)) {
						data = oFld.Caption;
						// A caption starting with the formula marker is evaluated without its
						// first character.
						if (BillNormal.IsFormula((String)data)) {
							data = billViewer.getUIExp().evaluate(data.toString().substring(1),
									"计算 " + metaTable.Caption + " " + oFld.Caption+ "字段的Caption值");
							setValue(oFld.Key, false, true, true,data);
							return;
						}
					}
			}

			if((oFld.FieldType == EBillFieldType.ebftDate  || oFld.FieldType == EBillFieldType.ebftTimeStamp ) && StringUtil.isBlankOrStrNull(data)) {
				boolean bDateTimeIsNull = false;
				BillMetaUIDateTime oUIDateTime = (BillMetaUIDateTime)oFld.ControlObj;
				// A blank date or timestamp keeps its blank value only when DateTimeIsNull is set
				// and the document has a filter. Otherwise the default applies.
				bDateTimeIsNull = 
					oUIDateTime.DateTimeIsNull && //默认时间为空
					billViewer.getBillDoc().getFilter() != null;
				if (!bDateTimeIsNull && billViewer.getUIExp().FldHasDefaultValue(oFld)) {
					data = getFldDefaultValue(oFld, -1);
					setValue(oFld.Key, false, true, true, data);
					return;
				}
			}
			
			setValue(oFld.Key, false, true, true, data);
		} else {
			if (oFld.getUILocation() == EBillFieldLocation.ebflNone && oFld.getLinkDataFld() == null) {
				// Grid fields missing from the expanded grid are skipped.
				if(oFld.GridIndex >= 0 && oFld.getColIndexInExpandedGrid() == -1){
					return;
				}
				
				Object data = billViewer.getBillDoc().GetFieldValueByKey(oFld.Key);

				if (data == null && billViewer.getUIExp().FldHasDefaultValue(oFld)) {
					data = getFldDefaultValue(oFld, -1);
					// A default is written back to the document unless DB location is 0.
					if (oFld.getDBLocation() != 0) {
						billViewer.getBillDoc().SetFieldValueByKey(oFld.Key, data);
						getBillViewer().setDynamicItemFld_ItemKey(oFld.Key);
					}
				}
			}
		}
	}

	/**
	 * 设置各控件的属性是否只读
	 */
	private void setUIStatus() throws Throwable {
		
		pSetEnableVisible();

		pCheckHeadFldCheckRule(); // 检查表头字段的check规则是否满足

		initFocus();
	}
	
	public void checkHeadCheckRule() throws Throwable{
		pCheckHeadFldCheckRule();
	}
	
	private void ensureAddNewRow() throws Throwable {
		if (isReadOnly() == true) {
			return;
		}
		BillMetaLinkedTable oLinkTbl = billViewer.getMetaTable();
		
		for (int lFrom = 0; lFrom < oLinkTbl.GetGridCount(); lFrom++) {
			ensureAddNewRow(lFrom);
		}
	}
	
	private void ensureAddNewRow(int gridIndex) throws Throwable {
		if (isReadOnly() == true) {
			return;
		}
		// Grids whose loading was deferred in openBill get no blank row.
		if(!isGridLoadData.get(gridIndex)) {
			return;
		}
		//记下活动行、活动列
		GridAndRows oldGridRow = getActiveGridAndRows(); 

		BillMetaLinkedTable oLinkTbl = billViewer.getMetaTable();
		int nTblIndex = oLinkTbl.GetTableIndexByGridIndex(gridIndex);
		boolean bUpdateDB;
		boolean bLoadDataEveryTime = false; // 是否每次都要往表格中载入数据

		if (1 <= nTblIndex && nTblIndex <= oLinkTbl.GetTableCount()) {
			bUpdateDB = oLinkTbl.PropItems.Item(nTblIndex).ForUpdateDB;
			bLoadDataEveryTime = oLinkTbl.PropItems.Item(nTblIndex).LoadDataEveryTime;
		} else {
			bUpdateDB = true;
		}

		// This uses the same fill rule as openBill, so only grids that were filled get a blank
		// row.
		if (bUpdateDB	|| (!bUpdateDB && (!(billViewer.isShowUnUpDBGridData()) || bLoadDataEveryTime))) {
			billForm.getGridRowCount(gridIndex);
			if (oLinkTbl.getUIGrid(gridIndex).getDataRow() != null) {
				int backupFocusRowIndex = billForm.getBackupFocusRowIndex(gridIndex);
				int backupFocusColumnIndex = billForm.getBackupFocusColumnIndex(gridIndex);
				// A blank row is appended and activated. Focus then returns to the backed-up cell
				// if that cell is still valid. The previous active grid and rows are restored
				// last.
				setActiveGridRow(gridIndex,this.addNewRow(gridIndex,-1));
				if(backupFocusRowIndex != -1 && backupFocusColumnIndex != -1 && billForm.isValidCell(gridIndex, backupFocusRowIndex, backupFocusColumnIndex))
					setActiveGridRow(gridIndex,backupFocusRowIndex);
			}
		}
		
		//复原活动行、活动列
		restoreActiveGridAndRows(oldGridRow);
	
	}
	 
	public int addNewRow(int lGrid, int lRow) throws Throwable {
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();
		BillMetaUIGrid metaGrid = metaTable.getUIGrid(lGrid);
		BillMetaUIGridRow  row = metaGrid.getDataRow();
		if (row == null) {
			// Returns 0 when the grid has no data row and -1 when no row was inserted.
			return 0;
		}
		final int nPostFixRow = metaGrid.rows.postFixRowCount();
		int nRet = -1;
		if (lRow < 0) {
			// A negative row means the last data row above the postfix rows. For example, 10 rows
			// with 2 postfix rows gives row 7.
			lRow = billForm.getGridRowCount(lGrid) - 1;
			lRow -= nPostFixRow;
		}
		// A row is appended only after the last data row, and never for view tables, read-only
		// forms, or grids denied add-new by behaviour or global formula.
		if (lRow == billForm.getGridRowCount(lGrid) - 1 - nPostFixRow
				&& (metaTable.TableType != EBillTableType.ebttView) && !isReadOnly() && !GridBehavior.getDenyGridAddnew(lGrid)
				&& billViewer.getGlobalFormulaManager().isGridCanAddNew(lGrid)) { 
			if(lRow == 0 || (getRowBookMark(lGrid,lRow) != null && !getRowBookMark(lGrid,lRow).isSubTotal())) {//可双向流并且倒数第二行是小计行时，直接在最后一行插入会报错，所以在非第一行的情况下要判断是否是小计行
				int oldActiveRow = getActiveRow(lGrid);	
				// With postfix rows the new row is inserted after lRow, so the postfix rows stay
				// at the bottom. The new row at lRow + 1 then gets defaults, enable state, checks
				// and height.
				if (nPostFixRow > 0) {
					nRet = insertNewRowAfter(lGrid, lRow); 
				} else {
					nRet = billForm.insertRow(lGrid, -1, true);
				}
				fSetRowDefault(lGrid, lRow + 1);
				pSetCellEnable(lGrid, lRow + 1,null);
				pCheckOneRow(lGrid, lRow + 1);
				
				// 调整行高
				pSetRowHeight(lGrid,lRow + 1,metaGrid.getDataRow());
				
				
				// The active row from before the insert is restored.
				setActiveGridRow(lGrid, oldActiveRow);	
			}

		}
		return nRet;
	}
	
}
