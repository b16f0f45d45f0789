package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIItemFormula;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.common.ThreadLocalCache;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.globalformula.IUIFunctionImpl2;
import com.vellelia.myerp.billui.uiopt.IUIOperationCenter;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import java.util.HashMap;

public class BillUIFunction implements IUIFunction,IUIFunction2 {	
	
	private class InsertMapViewRowsImpl implements IUIFunctionImpl {

		private void pInsertSubNode(BillViewer ui,BillFormGrid2 grid,String msPara, BKRowSet rst,
				int nParentID, int level) throws Throwable {
			String sShowCaption = "";
			int row;
			String sBillKey = "";
			RefParameter<String> sKey = new RefParameter<String>();
			
			// sKey starts as "0r" plus the detail ID. The caption helpers append "/" and a bill
			// type, giving for example "0r15/7".
			sKey.refValue = "0r" + rst.bkGetString("BillDtlID");
			if ( msPara.trim().length() == 0 ) {
				sShowCaption = this.pGetShowCaption(ui,rst,sKey);
			}
			else {
				sShowCaption = this.pGetShowHeadCaption(ui,msPara,rst,sKey);
			}
			
			// A bill type is found only when the key holds exactly one "/". When a caption helper
			// returns early because no bill row was found, nothing is appended: "0r15" splits into
			// one part, so the bill key column stays empty.
			String[] asTmp = sKey.getValue().split("/");
			String billTypeId = asTmp.length != 2 ? "" : asTmp[1];
			String billId = rst.bkGetString("BillID");
			if ( ! "".equals(billTypeId)) {
				sBillKey = BillKey2ID.getBillKeyByID( Integer.parseInt(billTypeId) );
			}
			
			// 记录所在行
			row = grid.getRowCount();
			grid.insertRow(row-1,true);
			grid.setCellValue(row,0,sShowCaption);
			grid.setCellValue(row,1,sBillKey);
			grid.setCellValue(row,2,billId);
			grid.setRowLevel(row,level);
			
			// This filter keeps only the children of nParentID. The recursive call replaces the
			// filter, so each child's filter and bookmark are saved before descending and restored
			// after. Without the restore, bkNext would move within the grandchild filter.
			rst.setFilter("ParentID=" + nParentID);
			// When the filter matches nothing, the cursor sits outside the rows and the recursion
			// stops here.
			if( rst.bkIsAfterLast() == false && rst.bkIsBeforeFirst() == false ) {
				while( rst.bkIsAfterLast() == false ) {
					String vParentFilter = rst.getStrFilter();
					BKBookmark vParentBKmark = rst.getBookMark();
					int nSubParentID = rst.bkGetInt("MapDataID");
					
					// Nodes are added depth-first, one level deeper per call, so each subtree
					// follows its parent row.
					this.pInsertSubNode(ui,grid,msPara,rst,nSubParentID,level+1);
					
					rst.setFilter(vParentFilter);
					rst.setBookMark(vParentBKmark);
					rst.bkNext();
				}
			}
		}

		private String pGetShowCaption(BillViewer ui,BKRowSet rstData, RefParameter<String> sKey) throws Throwable {
			String sRet;
			
			// Used when no field list is given. The caption has the form "<bill caption> <No>
			// 行号: <RowNo>  下推 <focus field caption>: <Amount>".
			BKRowSet rst = BillMidLib.MBillOperator_GetBillNoRow(rstData.bkGetInt("BillDtlID"),App.getEnv(ui));
			// If no bill row exists for the detail ID, the caption is empty and sKey gets no bill
			// type.
			if ( rst.bkSize() == 0 ) {
				return "";
			}
			rst.bkFirst();

			int nBillKeyID = rst.bkGetInt("BillType");
			
			String sCaption = "";
			String sFocusCaption = "";

			sCaption = BillUIHelp.getBillMetaData().MetaTables.Item(BillKey2ID.getBillKeyByID(nBillKeyID)).Caption;
			sFocusCaption = BillUIHelp.getBillMetaData().MetaTables.Item(BillKey2ID.getBillKeyByID(nBillKeyID)).getLinkedTable().MetaFields.Item(rstData.bkGetString("Focus")).Caption;
			// The bill type appended here comes from the looked-up bill row.
			sKey.refValue = sKey.getValue() + "/" + rst.bkGetString("BillType");
			sRet = String.format("%s %s   "+App.t("行号")+": %s  "+App.t("下推")+" %s: %s",
					           App.t(sCaption),
					           rst.bkGetString("No"),
					           rst.bkGetString("RowNo"),
					           App.t(sFocusCaption),
					           rstData.bkGetBigDecimal("Amount",4));
			return sRet;
		}

		private String pGetShowHeadCaption(BillViewer ui,String msPara,BKRowSet rstData, RefParameter<String> sKey) throws Throwable {
			String sDataSQL;
			BKRowSet rst = BillMidLib.MBillOperator_GetBillNoRow(rstData.bkGetInt("BillDtlID"),App.getEnv(ui));
			if ( rst.bkSize() == 0 ) {
				return "";
			}
			int nBillKeyID = rst.bkGetInt("BillType");
			BillMetaLinkedTable oMetaTable = BillUIHelp.getMetaTable( BillKey2ID.getBillKeyByID(nBillKeyID));
			
			// This query selects the requested fields from the bill's tables for this BillID only.
			sDataSQL = this.pGenerateLoadDataSQL(oMetaTable,msPara) + " where h.BillID=" + rstData.bkGetString("BillID");
			rst = BillMidLib.MBillContext_DBQuery(sDataSQL,App.getEnv(ui));

			String sCaption = oMetaTable.Caption;
			// msPara is a comma-separated list of field keys. Keys missing from the table, and
			// fields with no DB location, are skipped here exactly as in pGenerateLoadDataSQL, so
			// every column read below was selected.
			String[] asMapFld = msPara.split(",");
			String pGetShowHeadCaption = sCaption;
			BillMetaStatusCollection statusCol = oMetaTable.getParentMetaData().getStatusCollection();
			if ( rst.bkSize() > 0 ) {
				rst.bkFirst();
				for(int i=0; i<asMapFld.length; i++) {
					if ( oMetaTable.MetaFields.exists(asMapFld[i]) ) {
						BillMetaField oSrcFld = oMetaTable.MetaFields.Item(asMapFld[i]);
						if ( oSrcFld.getDBLocation() == EBillFieldLocation.ebflNone.get() ) continue;
						// A status field shows its status caption instead of the stored number.
						// The first pass collects the keys of all statuses whose Value equals the
						// stored value.
						if ( oSrcFld.DBColumnName.equalsIgnoreCase("Status") || asMapFld[i].equalsIgnoreCase("Status") ) {
							HashMap<String,String> colStatusKey = new HashMap<String,String>();
							for( BillMetaStatus oStatus : statusCol.values() ) {
								// 先找出当前的状态key
								if ( colStatusKey.containsKey(oStatus.Key) == false && 
								     oStatus.Value == rst.bkGetInt(oSrcFld.DBColumnName) ) {
									colStatusKey.put(oStatus.Key, oStatus.Key);
								}
							}
							BillMetaWorkFlow oWork = oMetaTable.MetaWorkFlow;
							// When a workflow item's own status matches, its caption is appended
							// once and the item's results are skipped. Otherwise the caption is
							// appended for every result whose next status matches, so one status
							// can appear several times.
							outer: for( BillMetaWorkFlowItem oItem : oWork.values() ) {
								if ( colStatusKey.containsKey(oItem.StatusKey) ) {
									BillMetaStatus oStatus = statusCol.Item(oItem.StatusKey);
									pGetShowHeadCaption = pGetShowHeadCaption + " " + oSrcFld.Caption + ":" + oStatus.Caption;
									continue outer;
								}
								for( BillMetaWFResult oWFRet : oItem.values() ) {
									if ( colStatusKey.containsKey(oWFRet.NextStatusKey) ) {
										BillMetaStatus oStatus = statusCol.Item(oWFRet.NextStatusKey);
										pGetShowHeadCaption = pGetShowHeadCaption + " " + oSrcFld.Caption + ":" + oStatus.Caption;										
									}
								}
							}
						}
						else {
							pGetShowHeadCaption = pGetShowHeadCaption + " " + oSrcFld.Caption + ":" + rst.bkGetString(oSrcFld.DBColumnName);
						}
					}
				} // end for
			}
							
			// In this path the bill type comes from rstData's BillType, not from the looked-up
			// bill row.
			sKey.refValue = sKey.getValue() + "/" + rstData.bkGetString("BillType");
			return pGetShowHeadCaption;
		}

		private String pGenerateLoadDataSQL(BillMetaLinkedTable oMetaTable,
				String msPara) {
			String sTableNameSQL="";
			String sColumns = "";
			
			// Table 0 is aliased h, and table i is aliased d<i> and joined on BillID. With three
			// tables: "T0 h join T1 d1 on h.BillID=d1.BillID join T2 d2 on h.BillID=d2.BillID".
			for(int i = 0; i < oMetaTable.GetTableCount(); i++) {
				if ( i == 0 ) {
					sTableNameSQL = oMetaTable.getTableName(i) + " h";
				}
				else {
					sTableNameSQL = sTableNameSQL + " join " + oMetaTable.getTableName(i) + " d" + i +
							                                   " on h." + "BillID" + "=d" + i + "." + "BillID";
				}
			}
			
			String[] asMapFld = msPara.split(",");
			for(int i = 0; i < asMapFld.length; i++) {
				if ( oMetaTable.MetaFields.exists(asMapFld[i]) ) {
					BillMetaField oSrcFld = oMetaTable.MetaFields.Item(asMapFld[i]);
					if ( oSrcFld.getDBLocation() == EBillFieldLocation.ebflNone.get() ) continue;
					String sPos;
					if( oSrcFld.getDBLocation() == EBillFieldLocation.ebflHead.get() ) {
						sPos = "h.";
					}
					else {
						// A detail field's alias is built from its DB location, so that location
						// must equal the table's index in the join.
						sPos = "d" + oSrcFld.getDBLocation() + ".";
					}
					if ( sColumns.contains("," + sPos + oSrcFld.DBColumnName + ",") == false ) {
						if( sColumns.length() == 0 ) {
							sColumns = sPos + oSrcFld.DBColumnName;
						}
						else {
							sColumns = sColumns + "," + sPos + oSrcFld.DBColumnName;
						}
					}
				}
			}
			
			String sRet = "select " + sColumns + " from " + sTableNameSQL;
			return sRet;
		}
	}
	
	private class GetFirstCheckListBoxValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return ui.getBillUIForm().getValue((String)paras[0]);
		}
		
	}
	
	private class GetUIVariableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Object obj = ui.getUIVariable().getObject(paras[0].toString());
			return obj;
		}
		
	}
	
	private class GetParentUIVariableImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			// Without a parent this returns an empty string, not null.
			if (ui.getBillParent() != null) {
				return ui.getBillParent().getUIVariable().getObject(paras[0].toString());
			}
			return "";
		}
		
	}
	
	
	private class GetPropImpl implements IUIFunctionImpl,IUIFunctionImpl2 {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return BillUIItemFormula.getProp(ui, paras,null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems)
				throws Throwable {
			return BillUIItemFormula.getProp(ui, paras,dependItems);
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			// The first argument is registered as a dependency only when exactly two arguments are
			// given.
			if(node.jjtGetNumChildren() == 2) {
				globalExpProcess.setChildIsDepend(node, 0);
			}
			
		}

	}
	
	private class CheckUIHasErrImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			// The error type is -1 when no argument is passed. Any error found is raised as
			// BKError 12345; otherwise the result is true.
			int errorType = -1;
			if (paras.length > 0) {
				errorType = VarUtil.toInt(paras[0]);
			}
			String sErr = BillFormHelp.getFirstError(ui.getBillForm(),errorType);
			if (StringUtil.isBlankOrNull(sErr) == false) {
				throw new BKError(12345, "", sErr);
			}
			return true;
		}
	}
		
	private class RunUIOptImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			IUIOperationCenter optCenter = ui.getUIOperationCenter();
			optCenter.doOpt((String)paras[0]);
			return true;
		}		
	}
	
	private class HasParentImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			BillViewer o = ui.getBillParent();
			boolean b = false;
			// The flag is set only by a single argument equal to 1. For multi-bill tables, leaving
			// the flag unset requires a grandparent, while setting it accepts any parent. Other
			// table types accept any parent.
			if (paras.length == 1 && 1 == VarUtil.toInt(paras[0])) {
				b = true;
			}
			if (ui.getBillDoc().getMetaTable().TableType == EBillTableType.ebttMultiBill) {
				if (b) {
					return (o != null);
				}
				else {
					return (o != null && o.getBillParent() != null);
				}
			}
			else {
				return (o != null);
			}
		}
	}
	
	private class ReadOnlyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			// A viewer without a UI form counts as read-only.
			if (ui.getBillUIForm() == null) {
				return true;
			}
			else {
				return ui.getBillUIForm().isReadOnly();
			}
		}
		
	}

	private class SetValueByFavoriteImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui,String f, Object[] paras) throws Throwable {
			String _separator1 = VarUtil.toString(ui.evaluate("_separator1()",
					"\u53d6\u5f97 \u5b57\u6bb5key\u548c\u7528\u6237\u559c\u597d\u503c\u4e4b\u95f4\u7684\u5206\u9694\u7b26"));
			String _separator2 = VarUtil.toString(ui.evaluate("_separator2()",
					"\u53d6\u5f97 \u5b57\u6bb5\u4e4b\u95f4\u7684\u5206\u9694\u7b26"));
			String sFavorite = VarUtil.toString(paras[0]);
			// paras[0] holds entries separated by _separator2, each in the form
			// "key<_separator1>value". A key with no value clears the field, and entries with more
			// than two parts are ignored. Keys of the meta table are set directly; any other key
			// goes through ExtraValueSet with its key and value wrapped in braces.
			String[] fieldFavorites = StringUtil.splitHasNVL(sFavorite,_separator2, true);
			for(String fieldFavorite : fieldFavorites) {
				String[] favorite =  StringUtil.splitHasNVL(fieldFavorite,_separator1, true);
				if (favorite.length > 0) {
					if (ui.getMetaTable().MetaFields.exists(favorite[0])) {
						if (favorite.length == 1) {
							ui.setValue(favorite[0], null);
						}
						else if(favorite.length == 2) {
							ui.setValue(favorite[0], favorite[1]);
						}
					}
					else {
						if (favorite.length == 1) {
							ui.evaluateUIExp("ExtraValueSet({"+favorite[0]+"},{})");
						}
						else if(favorite.length == 2) {
							ui.evaluateUIExp("ExtraValueSet({"+favorite[0]+"},{"+favorite[1]+"})");
						}
					}
				}
			}
			return true;
		}
		
	}
	
	private class ValueImpl implements IUIFunctionImpl,IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pGetValue(ui, paras, null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems)
				throws Throwable {
			return pGetValue(ui, paras, dependItems);
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			globalExpProcess.setChildIsDepend(node, 0);
		}
		
	}

	private class ValueNoErrorImpl implements IUIFunctionImpl,IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return eval(ui,paras,null);
		}

		@Override
		public Object eval(BillViewer ui, Object[] paras, IDependence dependItems)
				throws Throwable {
			// Any failure, including a bad argument, yields null instead of an error.
			try {
				return pGetValue(ui, paras, dependItems);
			}
			catch(Throwable ex) {
				return null;
			}

		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			globalExpProcess.setChildIsDepend(node, 0);
		}
		
	}
	
	private class ExistValueImpl implements IUIFunctionImpl,IUIFunctionImpl2 {

		@Override
		public Object eval(BillViewer ui, Object[] paras,
				IDependence dependItems) throws Throwable {
			// Failures here are logged and give null. The string-form eval below lets them
			// propagate.
			try {
				return pExistValue(ui, (String)paras[0],paras[1],dependItems);
			}
			catch(Throwable ex) {
				DebugUtil.error(ex);
				return null;
			}
		}

		@Override
		public void parseDepend(String functionName, ASTFunOp node,
				IParseExpDepend globalExpProcess) throws Throwable {
			globalExpProcess.setChildIsDepend(node, 0);
		}

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pExistValue(ui, (String)paras[0],paras[1],null);
		}
		
	}
	
	private boolean pExistValue(BillViewer ui,String fieldKey,Object value, IDependence dependItems) throws Throwable {
		BillMetaField field= ui.getMetaTable().MetaFields.ItemNotNull(fieldKey);
		if (dependItems != null && field != null) {
			dependItems.addDependItem(field);
		}
		// A head field compares its single value. A grid field scans rows from the first data row
		// up to, but not including, getLastDataRow.
		if (field.getUILocation() == EBillFieldLocation.ebflHead) {
			return VariantConvertor.isEquals(ui.getValue(field),value);
		}
		else {
			int gridIndex = field.GridIndex;
			int columnIndex = field.getColIndexInExpandedGrid();
			int rowIndex;
			for (rowIndex=ui.getFirstDataRow(gridIndex);rowIndex<ui.getLastDataRow(gridIndex);rowIndex++) {
			Object fieldValue = ui.getBillForm().getCellValue(gridIndex,rowIndex,columnIndex);
			if (VariantConvertor.isEquals(fieldValue, value)) {
				return true;
			}
			}
			return false;
		}
	}
	
	private class ValueColRowImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pValueColRow(ui, paras);
		}

	}
	
	private class MAXVALUEImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pGetUIMaxValue(ui, paras);
		}

	}
    
   private class IsEmptyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Object v =ui.getValue((String)paras[0]);
			return VarUtil.isEmpty(v);
		}
		
	}
   
   private class NodeExistImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return BillUIItemFormula.nodeExist(ui, paras);
		}
		
	}
   
   private class CurValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			Object v = ui.getCurValue();
			// A null current value is returned as "".
			return v == null ? "" : v;
		}
   }
	
   private class CheckHasNextMapImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			return pCheckHasNextMap(ui);
		}
   }
   
   private class OpenBillImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillUIHandle.OpenBill(ui, paras);
			return null;
		}
		
   }
   
	private class OpenNewBillImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer parentUI, String f, Object[] paras)
				throws Throwable {
			// The thread-cached manager is used only when there is no parent UI.
			IBillViewerMgr parentViewerMgr = ThreadLocalCache.mgrCache.get();
			if (parentUI != null) {
				parentViewerMgr = parentUI.getInstanceViewerMgr();
			}
			return openBill(parentUI, parentViewerMgr, paras, false);
		}
	}


	private static Object openBill(BillViewer parentUI,
			IBillViewerMgr parentViewerMgr, Object[] paras, boolean attachParent)
			throws Throwable {
		// While rights are loading, no bill is opened, but the call still reports true.
		if (BillUIHelp.getIsLoadingRight()) {
			return true;
		}
		String metaKey = VarUtil.toString(paras[0]);
		String initFormula = null;
		if (paras.length > 1) {
			initFormula = VarUtil.toString(paras[1]);
		}
		IBillViewerMgr viewerMgr = null;
		// An optional third argument must be an IBillViewerMgr; anything else fails the cast.
		if (paras.length > 2) {
			viewerMgr = (IBillViewerMgr)paras[2];
		}

		BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(metaKey);
		BillDocument doc = new BillDocument(App.getEnv(parentUI), metaTable);		
		BillViewer newUI = new BillViewer(parentViewerMgr,doc);
		if (attachParent) {
			newUI.setBillParent(parentUI);
		}
		if (viewerMgr != null) {
			newUI.setInstanceViewerMgr(viewerMgr);
		}
		newUI.setMbModal(false); //不是模态窗口
		newUI.setMbShowInnerParent(true);
	    
		// An init formula replaces the default entry operation. An empty formula counts as absent.
		if (initFormula != null && initFormula.isEmpty() == false) {
			newUI.evaluateUIExp(initFormula);
		}
		else {
			newUI.doEntryUIOperation();
		}
		return true;
	}
   
   private class SetTreeIconImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillUIHandle.setTreeIcon(ui, paras);
			return true;
		}
   }
   
   private class SetEnable implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			// An unknown field key is ignored and still returns true.
			if ( oFld == null ) return true;
			boolean enable = VarUtil.toBoolean(paras[1]);
			ui.getBillUIForm().setFieldEnable(oFld,enable);
			// The repaint makes the enable change visible.
			ui.getBillForm().repaint();
			return true;
		}
   }

}
