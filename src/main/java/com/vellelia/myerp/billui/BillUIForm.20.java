package com.vellelia.myerp.billui;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormListener;
import com.vellelia.myerp.billform.GridRowColIndex;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIPicButton;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.subopt.Upload;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import java.io.File;

import org.apache.commons.lang.StringUtils;

// This file shows one part of the BillUIForm class: the form's listener that handles
// dictionary browsing, picture upload and blur queries for its fields and grid cells.
// Members of the class used here, declared in other parts:
//   public void setValue(String sKey, Object value, boolean bRunTrigger, boolean bRowProcess, boolean addNewRowLastRow) throws Throwable
//   public void setValue(String sKey, boolean bRunTriggers, boolean bRowProcess, boolean addNewForLastRow, Object RHS) throws Throwable
//   public void setValue(int gridIndex, int rowIndex, BillMetaField metaFld, boolean bRunTriggers, boolean bRowProcess, boolean addNewRowLastRow, Object RHS) throws Throwable
//   private BillMetaField pGetGridField(int grid, int col)
//   private BillMetaField pGetGridCellField(int grid, int row, int col)
//   protected void activeGrid(int nGrid)
//   public String getDictFldFilter(BillMetaField oFld) throws Throwable
//   public BillViewer getBillViewer()
//   private int pSetActiveRow(int lRow)
//   private Integer pDicBrowse(String fldKey, boolean bCheckAddNewRight, boolean flushImm) throws Throwable
public class BillUIForm implements IChildForm,IBillFormChevronCallback, IYIGOContainer{
	protected BillViewer billViewer;
	protected BillForm billForm;//界面表单,封装了界面表单操作的所有功能
	class Handle implements BillFormListener{
		
		@Override
		public void editButtonClick(String name) {
			try {
				
				synchronized(billViewer){
				
				pDicBrowse(name);
				
				}
			
			} catch (Throwable e) {
				App.showErrorBox(e);

			}
		}

		@Override
		public void editPicButtonClick(String name) {
			
			try{
				uploadPictrue(name);
			}
			catch(Throwable e){
				App.showErrorBox(e);
			}
		}
		
		private Upload uploadOpt = new Upload();
		
		// 网格中 图片添加
		void uploadPicture(int gridIndex,int rowIndex,int columnIndex) throws Throwable{
			int maxWidth = -1;
			int maxHeight = -1;
		
			BillMetaField metaFld = pGetGridCellField(gridIndex, rowIndex, columnIndex);		 
			BillMetaUIGridCell metaCell = metaFld.getMetaUIGridCell();
			maxWidth = metaCell.MaxWidth;
			maxHeight = metaCell.MaxHeight;
		
			String fileName = null;
			String sep = File.separator;
			if("\\".equals(sep)){
				sep += File.separator;
			}
					
			String diffPath = billViewer.getBillDoc().getMetaTable().Key + sep +  billViewer.getBillDoc().getBillID();
			String maxCfgLen = App.getLoginUIIni("Image", "MaxFileLength"); 	
			if(!StringUtil.isBlankOrNull(maxCfgLen) && StringUtil.isNumeric(maxCfgLen))
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath,Double.valueOf(maxCfgLen).intValue(),maxWidth,maxHeight);
			else
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath, 1024*1024L,maxWidth, maxHeight);
			
			// 上传取消
			if(fileName == null)
				return ;
				
			billViewer.setValue(gridIndex,rowIndex,metaFld,true,false,true, diffPath + sep + fileName);
		}
		
		
		// 非网格中 图片添加
		void uploadPictrue(String key) throws Throwable{
			int maxWidth = -1;
			int maxHeight = -1;
			
			BillMetaField metaFld = billViewer.getMetaTable().MetaFields.Item(key);		 
			BillMetaUIPicButton metaPic = metaFld.getMetaUIPictureButton();
			maxWidth = metaPic.MaxWidth;
			maxHeight = metaPic.MaxHeight;
			
			String fileName = null;
			String sep = File.separator;
			if("\\".equals(sep)){
				sep += File.separator;
			}
				
			String diffPath = billViewer.getBillDoc().getMetaTable().Key + sep +  billViewer.getBillDoc().getBillID();
			String maxCfgLen = App.getLoginUIIni("Image", "MaxFileLength"); 	
			if(!StringUtil.isBlankOrNull(maxCfgLen) && StringUtil.isNumeric(maxCfgLen))
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath,Double.valueOf(maxCfgLen).intValue(),maxWidth,maxHeight);
			else
				fileName = uploadOpt.doUploadByApp(billViewer,null,diffPath, 1024*1024L,maxWidth, maxHeight);
				
			// 上传取消
			if(fileName == null)
				return ;
				
			billViewer.setValue(key, diffPath + sep + fileName, true, true, true);
		}
		
		/** 字典模糊查询
		 */
		private Integer[] pBlurQuery(String fldKey,IBlurQuery s,String sBlurInput) throws Throwable {
			
			String sDicBrowseFilter = "";
			GridRowColIndex oGridRowColIndex = GridRowColIndex.getGridRowColIndex(fldKey);
			BillMetaField metaFld = null;
			if (oGridRowColIndex != null) {
				//是网格的字典
				Object oExtendedData = billForm.getGrid(oGridRowColIndex.gridIndex).getExtendedData(oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				if(oExtendedData != null && oExtendedData instanceof BillMetaField){
					metaFld = (BillMetaField) oExtendedData;
				}
				if(metaFld == null){
					metaFld = pGetGridField(oGridRowColIndex.gridIndex, oGridRowColIndex.columnIndex);
				}
				
			}else{
				metaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(fldKey);
			}

			if (metaFld == null) {
				return new Integer[0];
			} else if(!(metaFld.FieldType==EBillFieldType.ebftItemID
					||metaFld.FieldType==EBillFieldType.ebftMultiItemID
					||metaFld.FieldType==EBillFieldType.ebftDynamicItemID)){
				throw new RuntimeException("这个类型的控件不可能有这种操作");
			}
					
			sDicBrowseFilter = getDictFldFilter(metaFld);
			String sItemKey = "";
			if(metaFld.isHasFormulaItemKey()){
				sItemKey = (String)getBillViewer().getUIExp().evaluate(metaFld.getItemKey(), "计算动态ItemKey");
			}else{
				sItemKey = metaFld.getItemKey();
			}
			Integer ids[] = s.blurQuery(sBlurInput,BillUIHandle.getBlurQueryKeys(App.getEnv(billViewer), sItemKey), "", sDicBrowseFilter, null);
			return ids;
		}
		/** 弹出字典浏览界面
		 * @param fldKey   字段Key
		 * @param ids      模糊查询后的结果id集合
		 * @param sFilter
		 * @param sBlurInput 模糊查询条件
		 * @param flushImm 是否立即向字段写值
		 * @return 弹出字典浏览界面的返回id，网页中间层下为-1
		 */
		
		private Object pPopupDicBrowse(String fldKey,Integer[] ids,String sFilter,String sBlurInput,boolean flushImm) throws Throwable {
			
			billForm .endEdit();
			GridRowColIndex oGridRowColIndex = GridRowColIndex.getGridRowColIndex(fldKey);
			BillMetaField metaFld=null;
			boolean bHeadDic = false;//是否是表头字典
			BillMetaField oFld = null;
			String sDicBrowseFilter;
			String sDicBrowseWhereClause;
			EnumItemMatchMask eMask;
			String webShellCmd = "";
			if (oGridRowColIndex != null) {
				//是网格的字典
				Object oExtendedData = billForm.getGrid(oGridRowColIndex.gridIndex).getExtendedData(oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				if(oExtendedData != null && oExtendedData instanceof BillMetaField){
					metaFld = (BillMetaField) oExtendedData;
				}
				
				oFld = pGetGridField(oGridRowColIndex.gridIndex, oGridRowColIndex.columnIndex);
				if(metaFld == null){
					metaFld = oFld;
				}
				
				sDicBrowseFilter = billForm.getCellDicFilter(oGridRowColIndex.gridIndex,oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				sDicBrowseWhereClause  = billForm.getCellDicWhereClause(oGridRowColIndex.gridIndex,oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				eMask = billForm.getCellDicMask(oGridRowColIndex.gridIndex,oGridRowColIndex.rowIndex,oGridRowColIndex.columnIndex);
				//浏览后将焦点转回该单元格
				activeGrid(oGridRowColIndex.gridIndex);
				pSetActiveRow(oGridRowColIndex.rowIndex);
				webShellCmd = "+WebShellCommand({javascript:"
	    				+ "MAP_UIFocus.doFocus('grid_" + oGridRowColIndex.gridIndex + billViewer.getViewID() + "',"+oGridRowColIndex.rowIndex+","+oGridRowColIndex.columnIndex +")"
	    				+ "})";
			}else{
				bHeadDic = true;
				metaFld = billViewer.getBillDoc().getMetaTable().MetaFields.Item(fldKey);
				oFld = metaFld;
				sDicBrowseFilter = billForm.getHeadDicFilter(fldKey);
				sDicBrowseWhereClause = billForm.getHeadDicWhereClause(fldKey);
				eMask=billForm.getHeadDicMask(fldKey);
				webShellCmd = "+WebShellCommand({javascript:MAP_UIFocus.doFocus('HC_"+metaFld.Key.toLowerCase()+billViewer.getViewID()+"')})";
			}
			if (metaFld == null) {
				return null;
			}else if(!(metaFld.FieldType==EBillFieldType.ebftItemID
					||metaFld.FieldType==EBillFieldType.ebftMultiItemID
					||metaFld.FieldType==EBillFieldType.ebftDynamicItemID)){
						throw new RuntimeException("这个类型的控件不可能有这种操作");
					}

			BillUIExp uiExp = getBillViewer().getUIExp();
			String sItemKey;
			if(metaFld.isHasFormulaItemKey()){
				sItemKey = uiExp.evaluateString(metaFld,
						EControlProperty.epItemKey, metaFld.getItemKey(),
						"计算动态ItemKey");
			}else{
				sItemKey = metaFld.getItemKey();
			}

			uiExp.evaluate("AddVariable(DicTreeItemKey," + sItemKey + ")", "设置字典Key");
			uiExp.evaluate("AddVariable(DicTreeFieldKey," + metaFld.Key + ")", "设置字段Key");
			uiExp.evaluate("AddVariable(DicTreeFieldKey1," + oFld.Key + ")", "设置字段Key");
			uiExp.evaluate("AddVariable(DicTreeIsHeadDic," + bHeadDic + ")", "是否是头上字段");
			uiExp.evaluate("AddVariable(DicTreeBlurID,{" + StringUtil.join(ids, ",") + "})","设置字典模糊查询结果ID值");
			uiExp.evaluate("AddVariable(DicTreeFilter,{" + sDicBrowseFilter + "})", "设置字典过滤条件");
			uiExp.evaluate("AddVariable(DicTreeMask,{" + eMask + "})", "设置字典Mask");
			uiExp.evaluate("AddVariable(DicTreeBlurInput,{" + sBlurInput + "})", "设置字典模糊查询条件");
			BillMetaLinkedTable dicTable = BillUIHelp.getMetaTable(sItemKey);
			BillMetaLinkedTable dicBlurMetaTable = null;
			String sPopCfg = dicTable.DictPopupBlurCfg;//字典弹出框模糊查询界面设置（即左侧树的模糊查询）
			//需要设置DictPopupBlurCfg才可以控制弹出框中字段的
			if (StringUtil.isBlankOrNull(dicTable.DictPopupBlurCfg)) {
				if (dicTable.isNewChainItem()) {
					sPopCfg = "NewDicChainDataBlur";
				} else if (dicTable.DicChainDataItem) {
					sPopCfg = "DicChainDataBlur";
				} else {
					sPopCfg = "DicTreeBlur";
				}
			}
			
			Env env = App.getEnv(billViewer);
			
			if(App.isWebMid()){
				ModUIHelper.showModalMulti(env,billViewer,billViewer,billViewer.getInstanceViewerMgr(),new String[]{sPopCfg},false,new ModUIHelper.ICallback(){
					@Override
					public void dealBeforeLoad(BillViewer ui) {
						ui.setDicBrowseItemKey(sItemKey);
						ui.setDicBrowseFilter(sDicBrowseFilter);
						ui.setDicBrowseWhereClause(sDicBrowseWhereClause);
						ui.setDicBrowseMatchMask(eMask);
						ui.setMbModal(true);
						ui.setMbShowInnerParent(false);
						if (dicTable.isNewChainItem()) {
							try {
								initMetaGrid(ui, ui.getUIExp(), sBlurInput);
							} catch (Throwable e) {
								DebugUtil.error(e);
								throw BKException.dealBKEx(e);
							}
						}
					}
					@Override
					 public void dealAfterLoad(BillViewer newUI) throws Throwable{
				    	 
				     }
				});
				//弹出框关闭后，通过延迟表达式把返回值写入字段
				Node oNodeMobile = Exp.getParseNode("if(GetVariable({DicTreeReturnID})=-1,false,SetValue("+"{"+oFld.Key+"},GetVariable({DicTreeReturnID}),{true}))+"+webShellCmd);
			   	DelayExp delayExpMobile = new DelayExp(billViewer,oNodeMobile);
			   	delayExpMobile.setDelayExp();
				return -1;
			}
			
			dicBlurMetaTable = BillUIHelp.getBillMetaData().MetaTables.ItemNotNull(sPopCfg).getLinkedTable();		
			BillDocument dicDoc = new BillDocument(App.getEnv(billViewer), dicBlurMetaTable);
			BillViewer dicBrowserUI = new BillViewer(billViewer.getInstanceViewerMgr(), dicDoc);
			dicBrowserUI.setDicBrowseItemKey(sItemKey);
			dicBrowserUI.setDicBrowseFilter(sDicBrowseFilter);
			dicBrowserUI.setDicBrowseWhereClause(sDicBrowseWhereClause);
			dicBrowserUI.setDicBrowseMatchMask(eMask);
			dicBrowserUI.setMbModal(true);
			dicBrowserUI.setMbShowInnerParent(false);
			dicBrowserUI.setBillParent(billViewer);	
			
			
			if (dicTable.isNewChainItem()) {
				initMetaGrid(dicBrowserUI, uiExp, sBlurInput);
				if (!StringUtil.isBlankOrNull(dicTable.DictPopupBlurCfg)) {
					if (dicTable.PropItems.Count() > 0) {//表示有条件应用，这时候在后台应该对单据数据有个条件过滤，过滤出来的就是界面上除了数据的内容了
						// 数据表单做后台过滤
						dicDoc.setTableFilter(0, sDicBrowseFilter);
					}
				}
			}
			dicBrowserUI.doEntryUIOperation();// ui基本操作
			dicDoc = dicBrowserUI.getBillDoc();
			
			
			
			
			Integer nID = uiExp.evaluateInt("GetVariable({DicTreeReturnID})", "取得字典浏览的返回值");
			nID = nID == 0 ? -1 : nID;
			if (flushImm) {					
				if(nID!=null && !nID.equals(-1)){
					if(oGridRowColIndex!=null){
						billViewer.setValue(oGridRowColIndex.gridIndex, oGridRowColIndex.rowIndex, oFld, true, false, true,nID);
					}else{
						billViewer.setValue(oFld.Key, true,false, true,nID);
					}			
				}				
			}
			return nID;
		}
		
		
		/**
		 * 根据不同的字典类型，设置不同的浏览数据
		 * @param dicBrowserUI 字典浏览界面
		 * @param uiExp
		 * @param sBlurInput
		 * @throws Throwable
		 */
		private void initMetaGrid(BillViewer dicBrowserUI, BillUIExp uiExp, String sBlurInput) throws Throwable {
			BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(dicBrowserUI.getDicBrowseItemKey());//表头
			BillMetaLinkedTable browserMetaTable = dicBrowserUI.getBillDoc().getMetaTable();//表头
			String sSelect = "id,status";//第一列为id，第二列为status，
			BillMetaUIGrid browserMetaGrid = browserMetaTable.MetaGrids.Item(0);//取第一个网格
			BillMetaField metaField = null;
			BillMetaUIGrid metaGrid = null;
			for (BillMetaUIGrid uiGrid : metaTable.MetaGrids.values()) {
				if (uiGrid.EventExpand.equalsIgnoreCase("expand()")) {				
					metaGrid = uiGrid;
					break;
				}
			}
			if (metaGrid == null) {
				metaGrid = metaTable.MetaGrids.Item(0);
			}
			String[] cols = null;
			String sDictBlurFields = metaTable.DictBlurFields;//字典查询时参与模糊查询产品，如设置了数字类型字段模糊查询
			// 设置此参数后，在弹出框中显示的数据列，由此参数指定
			if (StringUtil.isBlankOrNull(sDictBlurFields)) {
				cols = metaGrid.rows.getDataRow().getColFieldKeys().split(";");//每一个键用；号分开，
			} else {
				cols = sDictBlurFields.split(",");//一个键有多个字段，用，号分开
			}
			int i = 0;
			for (String sKey : cols) {
				metaField = metaTable.MetaFields.Item(sKey);
				if (metaField != null&&!"id".equalsIgnoreCase(metaField.DBColumnName)&&!"status".equalsIgnoreCase(metaField.DBColumnName)) {
					sSelect += "," + metaField.DBColumnName + " as s" + (i++);
				}
			}
			for (; i < 10; i++) {
				sSelect += ",'' as s" + i;
			}
			String sWhereClause = "";
			String sFilter = dicBrowserUI.getDicBrowseFilter();
			EnumItemMatchMask eMask = dicBrowserUI.getDicBrowseMask();
			String sMaskFilter = "";
			if (!StringUtil.isBlankOrStrNull(sFilter)) {
				sWhereClause += "and (" + sFilter + ") ";
			}
			String whereClause = dicBrowserUI.getDicBrowseWhereClause();
			if (!StringUtil.isBlankOrNull(whereClause)) {
				sWhereClause += "and (" + whereClause + ") ";
			}
			// 加上数据权限
			String DBRightFilter = metaTable.getDBRightsFilter();
			if (metaTable.isNewChainItem() && !StringUtil.isBlankOrNull(DBRightFilter)) {
				if (BillNormal.IsFormula(DBRightFilter)) {
					DBRightFilter = uiExp.evaluate(DBRightFilter.substring(1), "计算字典数据权限").toString();
				}
				if (!StringUtil.isBlankOrNull(DBRightFilter)) {
					sWhereClause += "and (" + DBRightFilter + ") ";
				}
			}
			sMaskFilter = getDictMaskFilter(eMask);
			if (!StringUtil.isBlankOrNull(sMaskFilter)) {
				sWhereClause += "and (" + sMaskFilter + ") ";
			}
			
			String innerTableName = metaGrid.GridDBSource;
			//未设置数据源时，以字典主表为基础，关联过滤条件中用到的其它表
			int dictPrimaryTableIndex = metaTable.getDictPrimaryTableIndex();
			String dictPrimaryTableName = metaTable.getTableName(dictPrimaryTableIndex);//字典主表名
			String idField = "";
			if ((innerTableName == null || !innerTableName.contains(" ")) && !dictPrimaryTableName.contains(" ")) {// 分区表等的情况
				idField = dictPrimaryTableName + ".";
			}
			idField += "id";		
			if(innerTableName==null  || innerTableName.length()==0){
				innerTableName = dictPrimaryTableName;
				int tableCount = metaTable.GetTableCount();//数据表数目
				int tableIndex=1;
				String tmpTableName = "";
				boolean validTable=false;
				while(tableIndex <= tableCount){
					if(tableIndex!=dictPrimaryTableIndex && !metaTable.IsSingleTable(tableIndex)){
						tmpTableName = metaTable.getTableName(tableIndex);
						if(StringUtils.containsIgnoreCase(whereClause, tmpTableName))
							validTable = true;
						else
							validTable = false;
						
						if(validTable){
							innerTableName = innerTableName+" left join "+tmpTableName+" on "+idField+"="+tmpTableName+".id ";
						}
					}
					tableIndex++;
				}
			}
			
			
			String tableName = "("+ "select " + sSelect.replace("id", idField) + //此ID,ID有了表名
			" from " + innerTableName + " where " + idField + ">0 " 
			 + sWhereClause + ") h";
			
			browserMetaGrid.GridDBSource = tableName;

		}
		
		private String getDictMaskFilter(EnumItemMatchMask eMask) {
			String sMaskFilter = "";
			String sStatusFitler = "";
			String sNodeTypeFilter = "";

			// 过滤状态筛选条件
			if (!(eMask.get() == 127 || eMask.get() == 15)) {
				if (eMask.contains(1)) {
					sStatusFitler += " status = -1 or ";
				}
				if (eMask.contains(2)) {
					sStatusFitler += "  status = 0 or ";
				}
				if (eMask.contains(4)) {
					sStatusFitler += "  status = 1 or ";
				}
				if (eMask.contains(8)) {
					sStatusFitler += "  status = 2 or ";
				}
				if (sStatusFitler.length() > 0) {
					sStatusFitler = sStatusFitler.substring(0, sStatusFitler.length() - 3);
					sStatusFitler = "(" + sStatusFitler + ")";
					
					sMaskFilter = sStatusFitler;
				}
			}

			return sMaskFilter;
		}
		
		
		private void pDicBrowse(String fldKey) throws Throwable{
			BillUIForm.this.pDicBrowse(fldKey, true, true);
		}

		
	}
}
