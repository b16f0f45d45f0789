/*
 * Drives a dictionary import and export dialog on a BillViewer form. Grid 0 holds a dictionary's
 * item tree and grid 1 holds the fields that may be exported. refreshDictionary fills both grids
 * through fillGrid; doExport then reads the checked rows back (column 0 checkbox, column 2 id or
 * field key) to write an Excel file. doImport loads an Excel file and then calls refreshDictionary
 * again so both grids show the new data. In the grid models, data rows start at model row 2, and
 * every method here relies on that offset.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billform.FieldFilterFactory;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.ExcelExportImportUtil;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.businesslog.BusinessLogHandler;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.TreeRowItem;

/**
 * 字典导入导出界面
 */
public class WebDicIEDialog {

	/**
	 * Returns "caption,key;caption,key;" for each dictionary table the role may enter. Commas and
	 * semicolons inside values are escaped with a backslash, so caption "A,B" with key "K" gives
	 * "A\,B,K;". Gives "" when no dictionary qualifies.
	 */
	public static String initDictionayList(Env _env) {

		BillMetaData _billmeta = BillUIHelp.getBillMetaData();
		BillMetaTableCollection tables = BillMetaData.getInstanceNoCheck().MetaTables;

		StringBuffer sb = new StringBuffer();
		int roleid = _env.getRoleID();
		boolean mergeRoleRight = _billmeta.MergeRoleRights;
		for (int i = 0; i < tables.Count(); i++) {
			BillMetaTable tb = tables.Item(i);
			if ((tb.TableType == EBillTableType.ebttDictionary) && 
				CRights.hasEntryRight(_env, App.getMetaRight(_env, mergeRoleRight), tb.getKey(), mergeRoleRight, roleid)
			) {
				// SetRoleRight and tables with Key2ID 2000 are left out even when the role has
				// entry rights.
				if (tb.Key.equals("SetRoleRight")||tb.Key2ID==2000) 
					continue;
				sb.append(";").append(tb.Caption.replaceAll(",","\\\\,").replaceAll(";","\\\\;"))
						.append(",").append(tb.Key.replaceAll(",","\\\\,").replaceAll(";","\\\\;"));
			}
		}

		String dictListRet = sb.toString();
		if (dictListRet.length() > 0) {
			// Each entry was written with a leading ";", so the first one is dropped and a closing
			// ";" is added.
			dictListRet = dictListRet.substring(1) + ";";
		}
		return dictListRet;
	}
	
	/**
	 * Grid 0 gets a root row (value -1, level 0, captioned by getItemCaption(-1)), followed by the
	 * item tree unless the dictionary is chain-data. Grid 1 is then rebuilt for the same key.
	 */
	public Object refreshDictionary(BillViewer viewer, String dictKey) throws Throwable {
		Env _env = viewer.getEnv();

		List _list = new ArrayList();
		IDictionary dict = null;
		if ((dict = BKDictionarys.INSTANCE.getDictionaryInstance(_env, dictKey)) != null) 
		{
			_list.add(new TreeRowItem(this, -1, dict.getItemCaption(-1, null), 0));
			if (!dict.isChainDataItem()) {
				collectDictionaryItems(dict, -1, _list, 0);
			}

		}
		// Keys pair by position with each item's [caption, value], so cengci gets the caption and
		// hiddenID gets the item id.
		fillGrid(viewer,0, 2, "cengci:hiddenID", _list);
		this.fillFieldGrids(viewer,dictKey);
		return null;
	}

	
	/**
	 * Builds a three-level tree: the table caption at level 0, a section row at level 1 for the
	 * head fields and for each grid, and exportable fields at level 2. Field rows carry the field
	 * key as their value, and doExport later concatenates these keys.
	 */
	private void fillFieldGrids(BillViewer viewer ,String dictKey) 
	{
		BillMetaLinkedTable table = null;
		try {
			table = BillUIHelp.getMetaTable(dictKey);
		} catch (BKError e) {
			// Unknown dictionary keys leave grid 1 untouched.
			return;
		}
		List _list = new ArrayList();
		String caption = table.Caption;
		_list.add(new TreeRowItem(this, "", caption, 0));
		try {
			BillMetaFieldCollection headFields = table.HeadFields;

			if ((headFields != null) && (headFields.Count() > 0)) {
				_list.add(new TreeRowItem(this, "", "表头", 1));// level=1

				for (BillMetaField field : headFields) 
				{
					EnumFieldExportMask mask = EnumFieldExportMask.parseField(field);

					// Only fields whose export mask contains 24 are offered.
					if (mask.contains(24)) 
					{
						_list.add(new TreeRowItem(this, field.Key, field.Caption + "(" + field.Key + ")", 2));
					}
				}
			}
			int MetaGridCount = table.GetGridCount();
			for (int i = 0; i < MetaGridCount; i++) 
			{

				if ((i == 0) && (table.isTreeGrid(i))) 
				{
					// a tree grid in the first position is skipped
				} 
				else
				{
					BillMetaUIGrid grid = table.MetaGrids.Item(i);
					ArrayList<BillMetaField> fs = grid.getColFields();
					// Grids with no column fields get no section row.
					if ((fs == null) || (fs.size() <= 0)) {
						continue;
					}
					_list.add(new TreeRowItem(this, "", WebDicIEDialog.getGridCaption(table, i), 1));

					for (BillMetaField field : fs) 
					{
						EnumFieldExportMask mask = EnumFieldExportMask.parseField(field);

						if (mask.contains(24)) {
							_list.add(new TreeRowItem(this, field.Key, field.Caption + "(" + field.Key + ")", 2));
						}
					}
				}
			}

			fillGrid(viewer, 1,2, "cengci_1:hideKey", _list);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks up from the grid's panel to the nearest tab for a caption and stops at the owning
	 * table. When nothing yields a caption, "明细" plus the index is used, e.g. "明细2".
	 */
	private static String getGridCaption(BillMetaLinkedTable table, int gridIndex) {
		String caption = "";
		if (table != null) 
		{
			BillMetaUIGrid metaGrid = table.MetaGrids.Item(gridIndex);
			String panelKey = metaGrid.PanelKey;
			BillMetaUIPanel panel = table.PanelDic.get(panelKey);
			XMLPropertyBagBaseObject parentItem = panel.getParentItem();
			while (parentItem != null) 
			{
				if ((parentItem instanceof BillMetaUITab)) {
					caption = App.t(((BillMetaUITab)parentItem).Caption);
					break;
				}
				if ((parentItem instanceof BillMetaLinkedTable)) {
					break;
				}
				parentItem = parentItem.getParentItem();
			}

			if ((panel.getParentItem() instanceof BillMetaUITab)) {
				caption = ((BillMetaUITab)panel.getParentItem()).Caption;
			}

		}

		if (StringUtil.isBlankOrStrNull(caption)) {
			caption = "明细" + gridIndex;
		}

		return caption;
	}

	
	
	/**
	 * Depth-first, pre-order collection, so each parent row comes directly before its subtree.
	 * Rows get level parent+1, so root children are level 1. Flat dictionaries stop after one
	 * level.
	 */
	private List collectDictionaryItems(IDictionary dict, int parentID, List result, int level) {
		Integer[] subItems = dict.getChildren(parentID, null, EnumItemMatchMask.eimmAll);
		if (subItems == null) {
			return result;
		}
		level++;

		for (int i = 0; i < subItems.length; i++) {
			int sub = subItems[i].intValue();

			// Deleted items are skipped together with their whole subtree, since the recursion
			// below is never reached for them.
			if (dict.getStatus(sub) == EDictRecStatus.edrsDELETED) {
				continue;
			}
			String str = dict.getItemCaption(sub, null);
			result.add(new TreeRowItem(this, Integer.valueOf(sub), str, level));
			if (!dict.getMetaTable().IsFlatDict) {
				collectDictionaryItems(dict, sub, result, level);
			}
		}
		return result;
	}
	
	
	
	/**
	 * Appends one row per list item, restores the previous active grid and row on exit, and
	 * returns false after filling.
	 */
	private static boolean fillGrid(BillViewer viewer,int grid, int col, String keyArr, List list) throws Throwable 
	{
		
		int oldGrid = viewer.getActiveGrid();
		int oldRow = viewer.getActiveRow();
		viewer.setActiveGrid(grid);
		String[] keys = keyArr.split(":");
		// Loop index i starts at 2 to match the model's data-row offset. For a 3-item list, rows
		// 2..4 are filled and list index i-2 maps to 0..2.
		int size = 2 + list.size();
		BillFormTableModel2 model =  viewer.getBillForm().getGridModel(grid);
		for (int i = 2; i < size; i++) 
		{
			// Selecting the previous row before addNewRow places each new row after the last one.
			viewer.setActiveRow(i-1);
			viewer.addNewRow();
			
			if (i <= 0) 
			{
				viewer.setActiveGrid(oldGrid);
				viewer.setActiveRow(oldRow);
				return true;
			}
			TreeRowItem item = (TreeRowItem)list.get(i - 2);
			List temp = new ArrayList();
			temp.add(((TreeRowItem)list.get(i - 2)).caption);
			temp.add(((TreeRowItem)list.get(i - 2)).value);
			model.setRowLevel(i, item.level);  
			
			for (int k = 0; k <= keys.length - 1; k++) 
			{
				// Writes into the active row; the row level set above drives the tree indentation.
				viewer.setValue(keys[k], false, true, temp.get(k));
			}
		}
		viewer.getBillForm().repaintGrid(grid);
		viewer.setActiveGrid(oldGrid);
		viewer.setActiveRow(oldRow);
		return false;
	}

	 /**
	  * Collects the checked item ids from grid 0 (excluding the root -1) and the checked field
	  * keys from grid 1, joined by ";". It opens the dictionary's table in a fresh BillViewer and
	  * writes it to a temp .xls, then hands the file to the web client.
	  */
	 public static void doExport(BillViewer viewer,String dictKey) {
		 if(StringUtil.isBlankOrNull(dictKey)){
			 throw new BKError(12345, "WebDicIEDialog.doExport()", "导出字典key不能为空");
		 }
		 
		 BillFormTableModel2 model = viewer.getBillForm().getGridModel(0);
		 BillFormTableModel2 chekBoxmodel = viewer.getBillForm().getGridModel(1);
		 Env env = viewer.getEnv();
		 int size = model.getRowCount() - 2;
		 int fieldSize = chekBoxmodel.getRowCount()-2;
		 List idlist = new ArrayList();
		 String fieldID = "";
		 for(int i = 0;i<size;i++){//生成ID选择列表
			 int id = VarUtil.toInt(model.getValueAt(i + 2, 2));
			 boolean retultBol = (Boolean) model.getValueAt(i + 2, 0);
			 if((retultBol)&&(id != -1)){
					idlist.add(id);
			 }
		 }
		 Integer[] idArray = (Integer[]) idlist.toArray(new Integer[idlist.size()]);

		 for(int j = 2;j<fieldSize + 2;j++){//生成字段选择列表
			 boolean retultBol = (Boolean)chekBoxmodel.getValueAt(j, 0);

			 if(retultBol){
				 fieldID = fieldID + chekBoxmodel.getValueAt(j, 2).toString() + ";";
			 }
		}
		if(!StringUtil.isBlankOrStrNull(fieldID))
		 fieldID = fieldID.substring(0,fieldID.length()-1);
		
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, dictKey);

		// Chain-data dictionaries may export with no item selected; every other dictionary needs
		// at least one.
		if((idArray.length <= 0)&&(!dict.isChainDataItem())){
			throw new BKError(12345,"WebDicIEDialog.doExport()", "未选择导出项,请先选择导出项!");
		}
				 
		if(StringUtil.isBlankOrStrNull(fieldID)){
			throw new BKError(12345,"WebDicIEDialog.doExport()", "未选择导出字段");
		}
		
		try {
			BillMetaLinkedTable table = null;
			BillMetaTableCollection tables = BillMetaData.getInstanceNoCheck().MetaTables;

			for (int i = 0; i < tables.Count(); i++) {
				BillMetaTable tb = tables.Item(i);
				// Key matching ignores case, and when several tables match, the last one is used.
				if ((tb.TableType == EBillTableType.ebttDictionary) && (tb.Key.equalsIgnoreCase(dictKey))) {
					table = tb.getLinkedTable();
				}
			}

			if(StringUtil.isBlankOrNull(table)){
				return;
			}
			BillDocument doc = new BillDocument(env, table);

			BillViewer ViewerMgr = new BillViewer(viewer.getInstanceViewerMgr(), doc);

			ViewerMgr.showBill(true, true);
			String dicName = table.Caption;
			if (!StringUtil.isBlankOrNull(table.CaptionFormula)) {
				// A formula caption is evaluated without its first character; other captions are
				// only translated.
				if (BillNormal.IsFormula(table.CaptionFormula)) {
					dicName = App.t(ViewerMgr.getUIExp().evaluateString(table.CaptionFormula.substring(1)));
				}
				else {
					dicName = App.t(table.CaptionFormula);
				}
			}
			else {
				dicName = App.t(dicName);
			}
			dicName = StringUtil.removeExcelIllegals(dicName) + ".xls";

			String exportFile = PathUtil.createTmpFile(env, "dicExport", dicName).getAbsolutePath();
			File file = new File(exportFile);
			String saveUIOptKey = "";
			if (ViewerMgr.getMetaTable().SaveUIOptKey != null) {
				saveUIOptKey = ViewerMgr.getMetaTable().SaveUIOptKey;
			}

			// These are static ModExcel settings, set here before every write.
			ModExcel.setTotal(false);
			ModExcel.setDelBlankRow(false);
		
			ModExcel.writeExcel(ViewerMgr, exportFile, dicName, true, true, "Code", saveUIOptKey, FieldFilterFactory.INSTANCE.createFieldFilter(fieldID));

			ExcelExportImportUtil exportImportUtil = new ExcelExportImportUtil();
			if(dict.isChainDataItem())
			{
				// Both calls read and rewrite the same file. The non-chain variant also receives
				// the selected ids.
				exportImportUtil.exportToExcel(ViewerMgr,exportFile,exportFile);	
			}
			else
			{
				exportImportUtil.exportToExcelForTools(ViewerMgr,exportFile,exportFile,idArray);	
			}
			// split the exported ID list into chunks of about 120 characters for the log
			String logstr = StringUtil.join(idArray, ",");
			ArrayList logarray = new ArrayList();
			int logint = 0;
			// Splits at the first comma at or after index 120, so each chunk holds whole ids. A
			// 300-char list becomes two or three entries; a list longer than 120 with no later
			// comma stays whole.
			while(logstr.length()>120){
				logint = logstr.indexOf(",", 120);
				if (logint < 0) {
					break;
				}
				logarray.add(logstr.substring(0, logint));
				logstr = logstr.substring(logint + 1);
			}
			logarray.add(logstr);
			for (Object s : logarray) {
				String str = (String) s;
				BusinessLogHandler.recordSystemLog(env,"用户[" + env.getUserName() + "(" + env.getUserCode() + ")]执行字典导出操作，导出字典：" + table.Caption + "(" + table.Key + "),ID in (" + str + ")");
			}

			if (file.exists()) {
				AttachmentUtil.writeWebCommand(file);
			} else {
				throw new BKError(12345, "DicExport", "字典导出失败,文件不存在:" + exportFile);
			}
		} catch (BKError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new BKError(12345, "DicExport", "字典导出失败:" + e.getMessage());
		}
	}
	 

	/**
	 * Import failures are shown to the user, but the refresh still runs, so the grids are rebuilt
	 * either way. Refresh failures are only printed.
	 */
	public static void doImport(BillViewer viewer,String dictName,String dictKey, boolean isTop) 
	{
		 Env env=viewer.getEnv();
		 ExcelExportImportUtil importUtil = new ExcelExportImportUtil();
			try
			{
				importUtil.importBillFromExcel(env, viewer.getInstanceViewerMgr(),dictName, false, isTop,true);
			}catch (Throwable e) 
			{
             	App.showErrorBox(e);
			}
			try{
				WebDicIEDialog test = new WebDicIEDialog();
				test.refreshDictionary(viewer, dictKey);
				
			}catch (Exception e) {
                e.printStackTrace();
           }catch (Throwable e) {
                e.printStackTrace();

           }
	 }
}
