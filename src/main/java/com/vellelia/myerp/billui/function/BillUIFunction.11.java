package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIProgress;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

// Bill UI function dispatcher. These private implementations cover sorting, selecting all rows,
// setting grid data and the active grid, running an option over several bills, reading selected
// detail values, and updating progress bars.
public class BillUIFunction implements IUIFunction, IUIFunction2 {
	/**
	 * Sorts the parent bill's active grid by up to three drop-down conditions (column key plus
	 * mode), then refreshes the grid and, when editable, adds a row after the old last row.
	 */
	private class SortImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {

			
			ArrayList<String> keyList = new ArrayList<String>();
			ArrayList<String> tagList = new ArrayList<String>();
			String key1 = ui.getValue("Sort_Condition@one").toString().trim();
			String tag1 = ui.getValue("mode@one").toString();
			// A blank key or the value "true" means no condition was chosen; the third slot also
			// treats "0" as empty.
			if (!key1.isEmpty() && key1 != null &&!"true".equals(key1)) {
				keyList.add(key1);
				tagList.add(tag1);
				System.out.println("key1="+key1+" , tag1="+tag1);
			}
			
			String key2 = ui.getValue("Sort_Condition@two").toString().trim();
			String tag2 = ui.getValue("mode@two").toString();
			if (!key2.isEmpty() && key2 != null&&!"true".equals(key2)) {
				keyList.add(key2);
				tagList.add(tag2);
				System.out.println("key2="+key2+" , tag2="+tag2);
			}
			
			String key3 = ui.getValue("Sort_Condition@three").toString().trim();
			String tag3 = ui.getValue("mode@three").toString();
			if (!key3.isEmpty() && key3 != null&&!"0".equals(key3.trim())&&!"true".equals(key3)) {
				keyList.add(key3);
				tagList.add(tag3);
				System.out.println("key3="+key3+" , tag3="+tag3);
			}			
			
			String sSort = "";
			for(int i=0; i<keyList.size(); i++){
				String DBColumnName = keyList.get(i);
				String tag = tagList.get(i);
				// A column already present in the sort string is skipped, so the first slot that
				// names it wins.
				if( DBColumnName.length() > 0 &&
						sSort.indexOf(DBColumnName) < 0 ){
					// Each entry gets a trailing comma, e.g. "Code ASC,Name DESC,"; the final
					// comma is cut off below.
					sSort += DBColumnName + " " +tag + ",";
				}
			}
			sSort = sSort.trim();
			
			// With no grids there is nothing to sort, so the function stops before touching sort
			// state.
			if(ui.getBillParent().getBillDoc().getMetaTable().MetaGrids.Count() == 0) return true;
			int iParentActiveGrid = ui.getBillParent().getActiveGrid();
			// Row count is read before the refresh so the new row goes after the rows that existed
			// before sorting.
			int iParentRows = ui.getBillParent().getGridRows(iParentActiveGrid);
			if(sSort.length() > 0 ){		
				sSort = sSort.substring(0,sSort.length()-1);// 去掉末尾逗号
				ui.getBillParent().getBillDoc().Sorts = sSort;
				System.out.println("sSort="+sSort);
				// The string is stored on the document and also applied to the active grid's
				// sorter; both must be set.
				ui.getBillParent().GetGridSort(ui.getBillParent().getActiveGrid()).SetSortByStr(sSort);
				
			}
			
			ui.getBillParent().getBillUIForm().gridRefresh(false);
		
			if(!ui.getBillParent().getBillUIForm().isReadOnly()){
				try {					
					ui.getBillParent().getBillUIForm().insertNewRowAfter(iParentActiveGrid, iParentRows);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}			
			
			return true;
		}

	}
	
	/**
	 * Fills the three sort drop-downs with the visible, sortable fields of the active grid's
	 * table.
	 */
	private class GetSortFieldImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int lActiveGrid = ui.getBillParent().getActiveGrid();
			if(lActiveGrid < 0 ) return true;
			BillDocument oBillDoc = ui.getBillParent().getBillDoc();
			BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
			
			if(oTable.MetaGrids.Count() == 0) return true;
			int lTableIndex = ((BillMetaUIGrid) oTable.MetaGrids.Item(lActiveGrid)).TableIndex;
			// The first grid returns early when its table is not marked for database update.
			if(!oTable.getTablePropItem(lTableIndex).ForUpdateDB && lActiveGrid == 0) return true;
			
			BillMetaFieldCollection oSortFlds = new BillMetaFieldCollection();
			for(int i =0; i< oTable.MetaFields.values().size();i++){
				BillMetaField oField = oTable.MetaFields.Item(i);
				if(oField.CanSort && oField.DBColumnName.length() > 0 && 
						oField.getUILocation() != EBillFieldLocation.ebflNone &&
						ui.evaluateBooleanExp(oField.getVisibleWhen(), "" , true)){
						
					// An item-property field whose key is already listed adds its item field
					// instead, if that is not listed yet.
					if(!oSortFlds.exists(oField.Key)){
						oSortFlds.Add(oField);
					}
					else if(oField.FieldType == EBillFieldType.ebftItemProp && !oSortFlds.exists(oField.getItemKey()))
						oSortFlds.Add(oField.getItemField());
				}
			}
            String sGroupSortFldKeys  =  oBillDoc.GroupSortFldKeys;
            // Group sort keys take priority; subtotal fields are used only when no group keys are
            // set.
            if ( !StringUtil.isBlankOrNull(sGroupSortFldKeys)){
	            oSortFlds = pLoadGroupFlds(oTable,oSortFlds,sGroupSortFldKeys);
	        }
	        else
	         {
	        	if ( oBillDoc.getSubtotalShown(0)){
	        		oSortFlds = pLoadSubTotal(ui,oTable,oSortFlds);
	        	}
	        }
			// The list starts with a blank entry so a condition can be cleared; each field adds
			// "caption,column;", using the column name when the caption is blank.
			String str = " ,;";
			for(int i=0;i<oSortFlds.Count();i++){
				String caption = oSortFlds.Item(i).Caption;
				if(caption == null || oSortFlds.Item(i).Caption.trim().length() <= 0 ){
					caption = oSortFlds.Item(i).DBColumnName;
				}
			str += caption + "," + oSortFlds.Item(i).DBColumnName + ";";						
			}
			
			ui.getBillUIForm().setDropItems("Sort_Condition@one",str,"false");
			ui.getBillUIForm().setDropItems("Sort_Condition@two",str,"false");
			ui.getBillUIForm().setDropItems("Sort_Condition@three",str,"false");


			return true;
		}
	    private BillMetaFieldCollection pLoadGroupFlds(BillMetaLinkedTable oMetaTable,BillMetaFieldCollection oSortFlds,String GroupSortFldKeys){
			BillMetaFieldCollection oFlds = oSortFlds;
	        // String.split takes a regex, so this splits on the two-character sequence ",;" and
	        // not on either character alone.
	        String[]  asKeys   = GroupSortFldKeys.split(",;");
	        BillMetaField oFld  = null;
	        Iterator<BillMetaField> it=null;
	        for (int i = 0; i < asKeys.length; i++) {
	        	oFld = oMetaTable.MetaFields.Item(asKeys[i]);
	        	it = oSortFlds.iterator();
	        	while ( it.hasNext()) {
	        		if (it.next().getItemFieldKey() ==  oFld.Key ){
	        			oFlds.Add(it.next());
	        			oSortFlds.Remove(it.next().Key);
	        		}
	        	}
	        }
	        return oFlds;
	    }
	    /**
	     * Adds item-ID fields linked to listed fields when the detail grids have keyed subtotals;
	     * a runtime error is printed and the list gathered so far is returned.
	     */
	    private BillMetaFieldCollection pLoadSubTotal(BillViewer ui,BillMetaLinkedTable oMetaTable,BillMetaFieldCollection oSortFlds){
	    	BillMetaSubtotal oSubTotal  = null;
	        BillMetaLinkedTable table = ui.getBillParent().getBillDoc().getMetaTable();
	        try
	        {
		        for (int i = 0; i < table.getDetailGridCount(); i++)
		        { 
		        	for (int j = 0; j < table.getUIGrid(i).getSubTotals().Count(); j++)
		        	{
		        		if (table.getUIGrid(i).getSubTotals().Item(j) != null )
		        		{
		        				oSubTotal = table.getUIGrid(i).getSubTotals().Item(j);
			        			if (oSubTotal.Key.length()>0)
				        		{
				        				BillMetaFieldCollection oFldClt = oMetaTable.getItemFlds();
				        				BillMetaField oFld              = null;
				        				Iterator<BillMetaField> it      = null;
				        				for (int k = 0; k < oFldClt.Count(); k++) 
				        						{
				        							oFld = oFldClt.Item(k);
				        							if (oFld.FieldType  == EBillFieldType.ebftItemID )
				        							{
				        									it = oSortFlds.iterator();
				        									while (it.hasNext()) 
				        									{
				        											if (it.next().getItemFieldKey() == oFld.Key && !oSortFlds.exists(oFld.Key) ) 
				        											{
				        													oSortFlds.Add(oFld);
				        											}
				        									}
				        							}
				        					}
				        		}
		        		}//end if 
		        	}
		        }
	        }//end try
	        catch(RuntimeException e)
	        {e.printStackTrace();}
	        return oSortFlds;
	    }
	}
	
	/**
	 * Sets the selection field of every row in the active grid to 1 or 0, as the first parameter
	 * says. The optional second parameter names the field; it defaults to "Select".
	 */
	private class SelectAllImpl implements IUIFunctionImpl {
	
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			int lGridIdx = ui.getActiveGrid();
			Vector<BKBookmark> bkmks = ui.getAllBookmark(lGridIdx,false,true);
			if(bkmks == null){
				return false;
			}
			//取字段参数
			String sKey = "Select"; 
			if(aoParas.length > 1) sKey = aoParas[1].toString();
			//全选还是不选
            boolean bSelectAll = VarUtil.toBoolean(aoParas[0]);
            
            BillForm billForm = ui.BFUI();
            BillUIForm uiForm = ui.getBillUIForm();
            BillMetaField metaField = ui.getMetaTable().MetaFields.Item(sKey);
            int colIndex = uiForm.getGridColumnIndexByField(lGridIdx, metaField);
            for(BKBookmark bkmk:bkmks){
            	int r = ui.setActiveRowByBookMark(lGridIdx, bkmk);
            	// Rows without the field are skipped, and disabled cells keep their value.
            	if(!uiForm.existField(lGridIdx, r, metaField, bkmk))
            		continue;
            	ui.setRowNoShownEtc(lGridIdx, r, bkmk);
            	
				if(billForm.getCellEnable(lGridIdx, r, colIndex))
					ui.setValue(lGridIdx, r, metaField, false,false,true, bSelectAll?1:0);
			}
            return true;
		}
	}	

	private class SetActiveGridImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			ui.setActiveGrid(VarUtil.toInt(aoParas[0]));
			return true;
		}
	}

	
	/**
	 * Parameters: source grid, source row expr, target grid, target row expr, target keys and
	 * source value exprs (both split on ":"), run-triggers flag, optional end-row expr, optional
	 * write-to-active-row flag.
	 */
	private class SetGridDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			if(aoParas.length < 7)
				throw new BKError(12345, "","参数设置不对");
			String sTrg = aoParas[3].toString(); 
			int nOldGrid = ui.getActiveGrid();
			int nOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(VarUtil.toInt(aoParas[0]));
			int nRow = (int)ui.getUIExp().evaluateInt(aoParas[1].toString(), "SetGridData公式中" + aoParas[1] + "解析错误");
			ui.setActiveRow(nRow);
			String[] asPara = aoParas[5].toString().split(":");
			String[] asKey =     aoParas[4].toString().split(":");
			ArrayList<Object> value = new ArrayList<Object>();
			// Values are evaluated while the source grid and row are active, before switching to
			// the target.
			for(int i=0; i<asPara.length; i++){ 
				Object v = ui.getUIExp().evaluate(asPara[i], "etGridData公式中" + asPara[i] + "解析错误");
				value.add(v);
			}
			ui.setActiveGrid(VarUtil.toInt(aoParas[2]));
			nRow = (int)ui.getUIExp().evaluateInt(sTrg, "SSetGridData公式中Row解析错误");
			int nRow2 = nRow;
			if(aoParas.length > 7 && aoParas[7].toString().length() > 0)
				nRow2 = (int)ui.getUIExp().evaluateInt(aoParas[7].toString(), "SetGridData公式中Row解析错误");
			boolean bSetActiveData = false;
			if(aoParas.length > 8 ) bSetActiveData = VarUtil.toBoolean(aoParas[8]);
			
			boolean bRunTrg = VarUtil.toBoolean(aoParas[6]);
			if(bSetActiveData ){
				ui.setActiveRow(nOldActiveRow);
				// Keys pair with values by index; more keys than values throws an index error.
				for( int i=0; i<asKey.length; i++) {
					ui.setValue(asKey[i], bRunTrg, true, value.get(i));
				}
			}
			else {
				// Rows nRow through nRow2 are written inclusively; an end row before the start
				// writes nothing.
				if( nRow <= nRow2 ){
					for (int r = nRow; r<=nRow2; r++) {
						ui.setActiveRow(r);
						for( int i=0; i<asKey.length; i++) {
							ui.setValue(asKey[i], bRunTrg, true, value.get(i));
						}
					}
				}
			}
			// The caller's grid and row are restored in every branch.
			ui.setActiveGrid(nOldGrid);
			ui.setActiveRow(nOldActiveRow);
			return true;
		}
	}

	/**
	 * Runs a UI option on each listed bill in a hidden viewer and returns false if any bill failed
	 * the option's enable check.
	 */
	private class MultiOptImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			String sUIOptKey = aoParas[0].toString();
			String sTableKey = aoParas[1].toString();
			String sBillID = aoParas[2].toString();
			String sBillIDSql = "";
			if(aoParas.length > 3)  sBillIDSql = aoParas[3].toString();		
			
			String sProgressBarKey = "ProgressBar";
			// Parameter 5 is a multi flag when boolean; any other non-blank value names the
			// progress bar and turns the multi flag off.
			if(aoParas.length > 5 && !StringUtil.isBoolean(aoParas[5]))  sProgressBarKey = aoParas[5].toString();
			
			IUnitTypeProgressBar progress = null;
			if(App.canPaint()){
				progress = ui.getBillForm().getProgressBarType(sProgressBarKey);
			}
			if(progress!=null){
				progress.setStringPainted(true);
				progress.setMinPos(0);
				progress.setMaxPos(100);
				progress.setPos(0);
			}
			String[] asID = null;
			// IDs from the query's first column take precedence; the colon-separated list is used
			// only when the query is absent or returns no rows.
			if(sBillIDSql.length() > 0 ){
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sBillIDSql, App.getEnv(ui));
				if(rst.bkSize() > 0 ){
					asID = new String[rst.bkSize()];
					rst.bkFirst();
					for(int i=0; i<rst.bkSize(); i++) {
						asID[i] = rst.bkGetString(1);
						rst.bkNext();
					}
				}
			}
			if(asID == null && sBillID.length() > 0 )
				asID = sBillID.split(":");
			if(asID == null ) return false;
			if(asID.length == 0) return false;
			
			BillMetaUIOpt oUIOpt = null;
			boolean bReserve = false;
			BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(sTableKey); 
			BillMetaData metaData = linkedTable.getParentMetaData();
			// A "-R" suffix, in any case, sets the reserve flag and is stripped before the option
			// is looked up.
			if(sUIOptKey.substring(sUIOptKey.length() - 2).equalsIgnoreCase("-R")){
				bReserve = true;
				oUIOpt = linkedTable.getUIOpt(sUIOptKey.substring(0, sUIOptKey.length() - 2));
			}
			else oUIOpt = linkedTable.getUIOpt(sUIOptKey);
			
			Env env = App.getEnv(ui);
			
			// One document and viewer are reused for every bill; reset clears the previous bill
			// before its load.
			BillDocument oDoc = new BillDocument(env, linkedTable);
			BillViewer billUI = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
			billUI.getUIVariable().putAll(ui.getUIVariable());
			
			String sDoc = "";
			boolean bNext = false;
			boolean bAllFinish = true;
			String sOutDesFldKey = "";
			String sOutDes = "";
			for(int i=0; i<asID.length; i++){
				bNext = false;
				// Progress before each bill, e.g. four bills give 0, 25, 50, 75, then 100 at the
				// end.
				if(progress!=null) progress.setPos( i*100/asID.length);
				oDoc.reset();
				oDoc.setTableFilter(0, "BillID=" + asID[i]);
				sDoc = oDoc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc,"LoadObject",env);
				oDoc.loadFromStr(metaData,sDoc);
				billUI.setBillDoc(oDoc);
				billUI.showBill(true,true);
				billUI.setMbShowed(true);
                if(!ModUICommon.checkOptEnable(oUIOpt,oDoc,bReserve,ui,billUI,null)) {
                	bAllFinish = false;
                	if(aoParas.length > 4) sOutDesFldKey = aoParas[4].toString();
                	// Failure messages are collected only when parameter 4 names a field to
                	// receive them.
                	if(sOutDesFldKey.length() > 0)
                		sOutDes += "BillID=" + asID[i] + " 单据不符合操作条件\r\n";
                	bNext = true;
				}
				if(!bNext){
					oDoc.ResultCode = 1;
					
		        	if( !StringUtil.isBlankOrNull(oUIOpt.runAsExp) ) {
		        		 billUI.getUIExp().evaluate(oUIOpt, EMetaOptProperty.emopRunAsExp, oUIOpt.runAsExp, "");
	        		}
		        	else {  
		        		boolean bMustMulti = true;
		        		if(aoParas.length > 5){
		        			if(StringUtil.isBoolean(aoParas[5]))
		        				bMustMulti = VarUtil.toBoolean(aoParas[5]);
		        			else if(!StringUtil.isBlankOrNull(aoParas[5]))
		        				bMustMulti = false;
		        		}
                		if(bMustMulti)
                			billUI.doUIOpteration(sUIOptKey);
                		else
                			billUI.doUIOpteration(sUIOptKey,false,true);
		        	}
				}
			}
			billUI.UIClose();
			if(sOutDes.length() > 0){
				ui.setValue(sOutDesFldKey, false, false, sOutDes);
				ui.getBillForm().repaint();
			}
			// On the web middle tier the calling viewer is shown again, and its modal and
			// inner-parent flags are kept across the re-show.
			if(App.isWebMid()){
				ui.setMbShowed(false);
				boolean isMbModal = ui.isMbModal();
				boolean mbShowInnerParent = ui.isMbShowInnerParent();
				ui.show(true, true);
				ui.setMbModal(isMbModal);
				ui.setMbShowInnerParent(mbShowInnerParent);
			}
			if(progress!=null)  progress.setPos( 100);
			return bAllFinish;
		} 
	}

	/**
	 * Joins the distinct values of a field over the selected rows, stores them in the document's
	 * parameter dictionary, and returns the string or its distinct count.
	 */
	private class GetSelDtlFldValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			int lGridIndex = ui.getActiveGrid();
			int lRowIndex = ui.getActiveRow();
			ui.setActiveGrid(VarUtil.toInt(aoParas[0]));
			
			boolean bSelectAll = false;
			if(aoParas.length >= 4)	bSelectAll = VarUtil.toBoolean(aoParas[3]);
				
			boolean bRetCount = false;
			if(aoParas.length >= 5)	bRetCount = VarUtil.toBoolean(aoParas[4]);
			
			String sParaKey="";
			if(aoParas.length >= 6) sParaKey = VarUtil.toString(aoParas[5]);
						
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			int lCount = ui.getSelectedDtl(avBkmk, ui.getActiveGrid(), "", bSelectAll, aSelRow);
			String sFldValue = "";
			String sp = aoParas[2].toString();
			String sFldKey = aoParas[1].toString();
			String data;
			int lDistinctCount = 0; // 不重复字段值计数
			for(int lRow = 0; lRow < lCount; lRow++){
				ui.setActiveRow(aSelRow.get(lRow));
				data = VarUtil.toString(ui.getValue(sFldKey));
				if(!StringUtil.instr(sFldValue, data, sp)){
					sFldValue += sp +data;
					lDistinctCount ++;
				}
			}
			// Drops the leading separator, e.g. values A, B, A with ";" give "A;B" and count 2.
			if(sFldValue.length() > 0 ) sFldValue = sFldValue.substring(sp.length(), sFldValue.length());
				
			// Without parameter 5 the result is stored under the empty key.
			ui.getBillDoc().paraDictionary.put(sParaKey, sFldValue);
			ui.setActiveGrid(lGridIndex); 
			ui.setActiveRow(lRowIndex);
						
			if(bRetCount) return lDistinctCount;
			return sFldValue;
		}
	}
	private class SetProgressValueImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String sFuncName, Object[] aoParas) throws Throwable {
			String sFldKey = aoParas[0].toString();
			
			// With three or more parameters the bar is addressed by key: true sets a 0 to 10 range
			// and the position, false only resets a zero value to 0.
			if (aoParas.length > 2) {
				IUnitTypeProgressBar progress =
					ui.getBillForm().getProgressBarType(aoParas[0].toString());
				int pos = VarUtil.toInt(aoParas[1]);
				progress.setStringPainted(true);
				if (VarUtil.toBoolean(aoParas[2])) {
					progress.setMinPos(0);
					progress.setMaxPos(10);
					progress.setPos(pos);
				} else {
					if (VarUtil.toInt(aoParas[1]) == 0)
						progress.setPos(0);
				}
				return true;
			}
			
			BillMetaFieldCollection oMetaFields = ui.getMetaTable().MetaFields;

			if (oMetaFields.exists(sFldKey)) { 
				BillMetaField oFld = oMetaFields.Item(sFldKey); 
				if (oFld.ControlType == EControlType.etPROGRESS) {
					
					BillMetaUIProgress oProgress = oFld.getMetaUIPorgress(); 
					int lMinValue = oProgress.MinPostion; 
					int lMaxValue = oProgress.MaxPostion;
					int lParaValue =  VarUtil.toInt(aoParas[1]) ;
					// The value is clamped to the field's range, e.g. 150 with range 0 to 100
					// gives 100.
					int value = (lParaValue > lMaxValue)?lMaxValue:lParaValue ;
				    value = (value<lMinValue)?lMinValue:value;					
					ui.getBillForm().setProgressBarMinPos(sFldKey,lMinValue);
					ui.getBillForm().setProgressBarMaxPos(sFldKey,lMaxValue);
					ui.getBillForm().setProgressBarPos(sFldKey, value); 
					ui.getBillForm().repaint();
				} 
			} 
			return true;
		}
	}

	
	
}
