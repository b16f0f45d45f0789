package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.JDictionaryIEDialog;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.subopt.ExportExcelByTemplate;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.tools.FinanceInterface.frmOutput;
import com.vellelia.myerp.tools.FinanceInterface.modFunction;
import com.vellelia.myerp.tools.FinanceInterface.modOutput;
import com.vellelia.myerp.ui.SplitBill.SplitBillEx;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import javax.swing.JFileChooser;

public class BillUIFunction implements IUIFunction,IUIFunction2 {
	/**
	 * A single static cache is shared by every instance and every viewer. The add path locks on
	 * it.
	 */
	private static CachedRowSets cachedRowSets = new CachedRowSets();

	private class GetFormatValueFromSqlImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String FormatValue = ""; // 返回值
			String Sql = "";
			String sp = "";
			String Temp = "";
			String sKey = VarUtil.toString(paras[0]);
			Sql = VarUtil.toString(paras[1]);
			sp = VarUtil.toString(paras[2]);

			BKRowSet rst = BillMidLib.MBillContext_DBQuery(Sql, App.getEnv(ui));
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				while (!rst.bkIsAfterLast()) {
					Temp = sp + rst.bkGetString(sKey);
					FormatValue = FormatValue + Temp;
					rst.bkNext();
				}
				// 去掉开头的分隔符
				FormatValue = FormatValue.substring(sp.length());
			}
			return FormatValue;
		}
	}

	private class Update2RstImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Exactly six arguments: row set index, insert-if-missing flag, key columns, key
			// values, target columns, target values. The lists are ":"-separated.
			if (paras.length != 6) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			BKRowSet rst = ui.getBillDoc().getRst(VarUtil.toInt(paras[0]));
			String sOldFilter = rst.getStrFilter(); 
			
			String[] filter = StringUtil.split(VarUtil.toString(paras[2]), ":");
			Object[] filterValue = StringUtil.split(VarUtil.toString(paras[3]), ":");
			// Each key column needs one value. Mismatched counts are rejected before the filter is
			// built.
			if (filter.length != filterValue.length) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			StringBuffer sFilter = new StringBuffer();
			for (int i = 0; i < filter.length; i++) {
				String stmp = filter[i] + "=" + filterValue[i] + " and ";
				sFilter.append(stmp);
			}
			String sCurFilter = "";
			if (sFilter.length() > 0) {
				// This drops the trailing " and " (5 characters). With keys "a:b" and values
				// "1:2", "a=1 and b=2 and " becomes "a=1 and b=2".
				sCurFilter = sFilter.substring(0, sFilter.length() - 5);
			}
			
			rst.setFilter(sCurFilter);
			// No row matches the keys. The old filter is restored before the early return. When
			// paras[1] is true, a row is inserted and given the key values so that the update
			// below can reach it.
			if (rst.bkSize() == 0) {
				rst.setFilter(sOldFilter); 
				if (!VarUtil.toBool(paras[1])) {
					return true;
				}
				
				rst.bkInsertRow();
				for (int i = 0; i < filter.length; i++) {
					rst.bkUpdateObject(filter[i], filterValue[i]);
				}
			}

			String[] row = StringUtil.split(VarUtil.toString(paras[4]), ":");
			Object[] rowValue = StringUtil.split(VarUtil.toString(paras[5]), ":");
			if (row.length != rowValue.length) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}
			
			// The same key filter is applied again, so every matching row gets the
			// paras[4]/paras[5] column values, including a row just inserted.
			rst.setFilter(sCurFilter);
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				for (int i = 0; i < row.length; i++) {
					rst.bkUpdateObject(row[i], rowValue[i]);
				}
			}
			
			// The caller's filter is put back, so the row set is visible as it was before the
			// call.
			rst.setFilter(sOldFilter); 
			return true;
		}
	}

	private class GetValueRstImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length != 5) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			Object ret = paras[4]; // 默认的返回值

			BKRowSet rst = ui.getBillDoc().getRst(VarUtil.toInt(paras[0]));
			String sOldFilter = rst.getStrFilter(); 
			String[] filter = StringUtil.splitHasNVL(VarUtil.toString(paras[1]), ":");
			String[] filterValue = StringUtil.splitHasNVL(VarUtil.toString(paras[2]), ":");
			if (filter.length != filterValue.length) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			StringBuffer sFilter = new StringBuffer();
			for (int i = 0; i < filter.length; i++) {
				// Pairs with an empty key or an empty value are skipped. If every pair is skipped,
				// no filter is set and the first row under the current filter is read.
				if (StringUtil.isEmpty(filter[i]) || StringUtil.isEmpty(filterValue[i])) {
					continue;
				}
				
				String stmp = filter[i] + "=" + filterValue[i] + " and ";
				sFilter.append(stmp);
			}
			if (sFilter.length() > 0) {
				rst.setFilter(sFilter.substring(0, sFilter.length() - 5));
			}

			// If no row matches, paras[4] is returned as the default.
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				ret = rst.bkGetObject(VarUtil.toString(paras[3]));
			}

			rst.setFilter(sOldFilter); 
			return ret;
		}
	}

	/**
	 *  按过滤条件取第一行的指定列值
	 */
	private class GetValueRstEXImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			if (paras.length != 4) {
				throw new BKError(12345, "", App.t("参数设置不对"));
			}

			Object ret = paras[3]; // 默认的返回值

			BKRowSet rst = ui.getBillDoc().getRst(VarUtil.toInt(paras[0]));
			String sOldFilter = rst.getStrFilter(); 
			String sFilter = paras[1].toString();

			// An empty filter keeps the row set's current filter instead of clearing it.
			if (sFilter.length() > 0) {
				rst.setFilter(sFilter);
			}

			if (rst.bkSize() > 0) {
				rst.bkFirst();
				ret = rst.bkGetObject(VarUtil.toString(paras[2]));
			}

			rst.setFilter(sOldFilter); 
			return ret;
		}
	}

	/**
	 *  查找一个符合条件的行
	 */
	private class FindRowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lFindRow = 0;
			int lOldGrid = ui.getActiveGrid();
			int lOldRow = ui.getActiveRow();

			// The formula is evaluated against the active grid and row. The loop moves them, so
			// they are saved before and restored after. It returns 0 when no row matches.
			ui.setActiveGrid(VarUtil.toInt(paras[0]));

			for (int lRow = ui.getFirstDataRow(); lRow <= ui.getActiveGridRows(); lRow++) {
				ui.setActiveRow(lRow);
				if (ui.getUIExp().evaluateBoolean(VarUtil.toString(paras[1]), "FindRow公式解析错误")) {
					lFindRow = lRow;
					break;
				}
			}

			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldRow);

			return lFindRow;
		}
	}
	
	private class GetGridFilterImpl implements IUIFunctionImpl {		
		@Override  
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			return ui.GetGridFilter(gridIndex);
		}
	}
	
	private class PropertyValueImpl implements IUIFunctionImpl {		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sTableKey = "";
			if (paras.length > 2) {
				sTableKey = VarUtil.toString(paras[2]);
			}
			else {
				sTableKey = ui.getMetaTable().Key;
			}
			String sKey = VarUtil.toString(paras[0]);

			// Values are stored under group "PropertyGroup" with the key "table.key". Without a
			// third parameter the current table key is used, so this must match the form used by
			// PropertySet.
			Object ret = FavoriteTool.getGlobalInstance(App.getEnv(ui)).getFavorite("PropertyGroup", sTableKey + "." + sKey);
			if (ret == null) {
				ret = paras[1];
			}
			
			DebugUtil.debug("key=" + sTableKey + "." + sKey + "  ret=" + ret);
			return ret;
		}
	}

	private class PropertySetImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sTableKey = "";
			if (paras.length > 2) {
				sTableKey = VarUtil.toString(paras[2]);
			}
			else {
				sTableKey = ui.getMetaTable().Key;
			}
			String sKey = VarUtil.toString(paras[0]);
			String value = VarUtil.toString(paras[1]);
			FavoriteTool.getGlobalInstance(App.getEnv(ui)).setFavorite("PropertyGroup",
					sTableKey + "." + sKey, value);
			return true;
		}
	}

	public class AddCacheBySQLImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			String sSQL = VarUtil.toString(paras[1]);
			synchronized (cachedRowSets) {
				// For a key that is already cached, only a refresh is done and the SQL passed in
				// is not used.
				if (cachedRowSets.containsKey(sKey)) {
					cachedRowSets.refresh(sKey, App.getEnv(ui));
				} else {
					cachedRowSets.add(sKey, sSQL, App.getEnv(ui));
				}
			}

			return true;
		}
	}
	
	public class UStrImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return VarUtil.toString(paras[0]).toUpperCase();
		}
	}

	public class RemoveCacheImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			if (cachedRowSets.containsKey(sKey)) {
				cachedRowSets.remove(sKey);
			}

			return true;
		}
	}

	public class GetDataFromCacheImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			// "" is returned both for an unknown key and for a filter that matches no row.
			BKRowSet rst = cachedRowSets.get(sKey, App.getEnv(ui));
			if (rst == null) {
				return "";
			}

			String sColName = VarUtil.toString(paras[2]);
			// The filter is set on the cached row set itself, and it stays there after the call
			// returns.
			rst.setFilter(VarUtil.toString(paras[1]));
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				return rst.bkGetObject(sColName);
			}

			return "";
		}
	}
	
	public class GetStatusCaptionByKeyImpl implements IUIFunctionImpl {		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillMetaLinkedTable table = ui.getMetaTable();
			BillMetaStatusCollection statusCol = table.getParentMetaData().getStatusCollection();
			
			String scaption = "";
			for (BillMetaStatus oStatus : statusCol.values()) {
				if (oStatus.Key.equalsIgnoreCase(VarUtil.toString(paras[0]))) {
					scaption = oStatus.Caption;
					break;
				}
			}
			return scaption;
		}
	}

	public class ResetPageImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The grid index defaults to 0. It is mapped to its table index before the page count
			// is reset to 0.
			int nGridIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
			int nTableIndex = ui.getMetaTable().GetTableIndexByGridIndex(nGridIndex);
			ui.getBillDoc().setPageCount(nTableIndex, 0);			
			return true;
		}
	}
	
	public class GetCurPageImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			int nGridIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
			int nCurPage = 0;
			// Without a form, or on any error, 0 is returned rather than raising.
			try {
				if (ui.getBillUIForm() == null)
					return 0;

				nCurPage = ui.getBillForm().getGrid(nGridIndex).getCurrentPage();
			} catch (Throwable e) {
				DebugUtil.error(e);
				return 0;
			}			
			return nCurPage;
		}
	}
	
	public class GotoPageImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
			int nGridIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : 0;
			//转到第几页，从1开始
			int nPage = VarUtil.toInt(paras[1]) - 1;

			int nPageCount = ui.getBillForm().getGrid(nGridIndex).getPageCount();
			nPage = nPage > nPageCount ? nPageCount : nPage;
			ui.getBillForm().getGrid(nGridIndex).setCurrentPage(nPage);
			
			return true;
		}
	}

	public class InputBoxImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return pInputBox(ui, paras);
		}
	}
	
	public class SplitBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 弹出对话框
			pSplitBill(ui, paras);
			return true;
		}
	}
	
	/**
	 * 新拆单窗口
	 */
	public class SplitBillExImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			new SplitBillEx(ui, paras);
			return true;
		}
	}
	
	public class CheckItemCountImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// An Integer[] argument counts as its length. Any other value counts as a single item.
			if (paras[0] instanceof Integer[]) {
				Integer[] ID = (Integer[]) paras[0];
				return ID.length;
			}
			return 1;
		}
	}
	
	public class MultiExportExcelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
			String sTempFileName = paras[0].toString();//临时文件名
			boolean bExportAll = false;
			
			byte[] content = FileDownload.instance.downloadFile(sTempFileName);
			
			String sExcelName = ui.getMetaTable().Key;
	        String sDir = "";
	        
	        File file = null; 
			InputStream s = null;
			try {
				s = new ByteArrayInputStream(content);
				// On the web, the file is written to a temp file and handed to the client.
				// Otherwise the user picks a local path.
				if (App.isWebMid() == true) {
					file = PathUtil.createTmpFile(ui.getEnv(),"MultiExportExcel", sExcelName + ".xls");
					excelExportImportTool.exportToExcel(ui, s, file.getAbsolutePath(), bExportAll,true);
					AttachmentUtil.writeWebCommand(file);	
				}
				else{
					JFileChooser jfc = App.getStaticFileChooser(".xls", "Excel");
					jfc.setFileSelectionMode(0);
					jfc.setDialogTitle("导出到Excel文件");
					jfc.setDialogType(1);
					
					// sDir is always "" here, so the save dialog always runs.
					if (sDir.length() > 0) {
						sExcelName = sDir + File.separator + sExcelName + ".xls";
						jfc.setSelectedFile(new File(sExcelName));
					} else {
						jfc.setSelectedFile(new File(sExcelName + ".xls"));
						
						int ret = jfc.showSaveDialog(ui.getBillForm().toComponent());
						// Cancelling the dialog is not an error, and true is still returned.
						if (ret == JFileChooser.CANCEL_OPTION)
							return true;
					}
					
					file = jfc.getSelectedFile();
					// Missing parent folders are created so that the export can write the file.
					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();
					
					String sExportFileName = file.getPath();
					excelExportImportTool.exportToExcel(ui, s, sExportFileName, bExportAll,true);
				}
			}finally{
				if (s != null) s.close();
			}
				
			return true;
		}
	}
	
	/**
	 * 设置页签下所有附在面板上的字段是否可编辑
	 */
	private class SetTabFieldsEnableImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sPanelKey = VarUtil.toString(paras[0]);
			boolean bEnable = VarUtil.toBool(paras[1]);
			BillMetaLinkedTable oTable = ui.getBillDoc().getMetaTable();
			for (BillMetaField oFld: oTable.MetaFields.values()) {
				String sTempPanel = null;
				BillMetaUICommon oUICommon = oFld.getUICommon();
				// A field's panel comes from its UI settings. If those are absent, a grid field
				// uses its grid's panel. Any other field keeps null, which never matches the key.
				if (oUICommon != null ) {
					sTempPanel = oUICommon.PanelKey;
				} 
				else if (oFld.getUILocation() == EBillFieldLocation.ebflUIGrid) {
					sTempPanel = oTable.getUIGrid(oFld.GridIndex).PanelKey;
				}
				if (sPanelKey.equalsIgnoreCase(sTempPanel)) {
					ui.getBillUIForm().setFieldEnable(oFld, bEnable);
				}
			}
			return true;
		}
	}
	
	private class CountImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int count = 0;
			int gridIndex = VarUtil.toInt(paras[0]);
			String filter = VarUtil.toString(paras[1]);
			int lOldActiveGrid = ui.getActiveGrid();
			int lOldActiveRow = ui.getActiveRow();
			// Same pattern as FindRow: each row is made active so the filter formula can read it,
			// then the previous grid and row are restored.
			ui.setActiveGrid(gridIndex);
			int nFirstRow = ui.getFirstDataRow();
			for (int i = nFirstRow; i <= ui.getActiveGridRows(); i++) {
				ui.setActiveRow(i);
				if (ui.getUIExp().evaluateBoolean(filter, f)) {
					count++;
				}
			}
			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);
			return count;
		}
	}
	
	/**
	 * 按模板导出Excel
	 */
	public class ExportExcelImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// 第1个参数，否显示选择表单，默认显示；
			// 第2个参数，批量导出时，是否需要后台执行任务（耗时操作）；
			// 第3个参数，关联表关键字，空则使用单据自身作为关联表；
			// 第4个参数，存档UI操作；
			// 第5个参数，导出选项[1-按明细；2-按辅助项；3-按余额]
			boolean showSelectForm = paras.length >0 ? VarUtil.toBoolean(paras[0]) :true;
			boolean bBatch = paras.length >1 ? VarUtil.toBoolean(paras[1]) : true;
			String sRelationalKey	=	paras.length >2 ? VarUtil.toString(paras[2]) : "";
			String sSaveUIOpt = paras.length >3 ? VarUtil.toString(paras[3]) : "";
			int type = paras.length >4 ? VarUtil.toInt(paras[4]) : 1;
			boolean onlyTemplet = paras.length >5 ? VarUtil.toBoolean(paras[5]) : false;
			boolean delBlankRow = paras.length >6 ? VarUtil.toBoolean(paras[6]) : false;
			boolean bSingleShowProgressBar = paras.length > 7 ? VarUtil.toBoolean(paras[7]) :false;
			
			return ExportExcelByTemplate.doExportExcel(ui, showSelectForm, bBatch, sRelationalKey, sSaveUIOpt, type, onlyTemplet, delBlankRow, bSingleShowProgressBar);
		}
	}

	/**
	 * 通用导出导入对话框
	 */
	public class DictionaryExportImportImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
	    	if (App.isWebMid() == true) {
	    		Env env = App.getEnv(ui);
	    		ModUIHelper.showModalMulti(env, ui, ui, ui.getInstanceViewerMgr(), new String[] { "TM_STD_EX_IM" });
	    		ParaCollection uiVars = ui.getUIVariable();
	    		// The flag left by the modal form is removed so that a later call starts without
	    		// it.
	    		if(uiVars != null && uiVars.containsKey("__Exp_ModelFinish")) {
	    			if (uiVars.getBooleanPara("__Exp_ModelFinish") == true) {
	    				uiVars.remove("__Exp_ModelFinish"); // 清空这个变量
	    			}
	    		}
	    	} else {
	    		new JDictionaryIEDialog(App.getEnv(ui), ui.getInstanceViewerMgr(), null);
	    	}
	    	return true;
		}
	}

	/**
	 * 财务接口总控界面
	 */
	public class AuditInterfaceImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// There is no desktop dialog on the web, so this always throws there.
			if (App.isWebMid() == true) {
				throw new BKError(12345, "AuditInterfaceImpl", "请使用配置实现该功能");
			}else{
				Env env = App.getEnv(ui);
				int lCorpID = env.getCorpID();
				
				BillViewer uiT = modOutput.getBillViewer(env , App.getGlobalViewerMgr());
				
				RefParameter<Integer> lCurrentPIDIndex = new RefParameter<Integer>();
				
				try {

					String[] aPeriodID = modFunction.GetAllPeriods(uiT, lCorpID, lCurrentPIDIndex);
					
					frmOutput frm = new frmOutput(new Frame() , env , App.getGlobalViewerMgr());
					frm.SetFromPeriod(aPeriodID, lCurrentPIDIndex.refValue);
					frm.SetToPeriod(aPeriodID, lCurrentPIDIndex.refValue);
					frm.setVisible(true);
					
				} catch (Throwable e) {
					DebugUtil.error(e);
					return false;
				}
			}
			return true;
		}
	}
}
