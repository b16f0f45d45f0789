/*
 * Static helpers that open dictionary dialogs for a BillViewer: find, filter mask, expression
 * input, and .xls export or import, plus a find-next search over an ID list. Most UI methods
 * branch on App.isWebMid(): when it is true they drive the UI through a formula string or a child
 * BillViewer and return -1 or null, or they throw BKError. Otherwise they build a desktop dialog
 * and read its result field right after construction, so the dialog's constructor must complete
 * the user interaction.
 */
package com.vellelia.myerp.billui.itemui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import unnamed.ExcelTableImporter;
import unnamed.ExpressionInputDialog2;
import unnamed.FilterDialog2;
import unnamed.FindNodeDialog;
import unnamed.TableExcelExporter;

public class DicTools
{
	/**字典数据常规查询对话框*/
	public static Integer dicFind(BillViewer viewer, EnumItemMatchMask defautlMatchKind,
			ArrayList wholeList, RefParameter outString) throws Throwable
	{
		// This is set before the branch, so both the web and desktop paths see the current
		// viewer's meta key under DicTreeItemKey.
		VariableFacade.addVariable(App.getEnv(viewer), "DicTreeItemKey",viewer.getMetaKey());
		
		// The web path runs one formula that stores the viewer's browse filter as DicTreeFilter,
		// shows the DicTreeFind form configured from those variables, and afterwards locates
		// DicTreeFindID in the tree when it is above 0.
		if(App.isWebMid()){
			//Web版本中通过字典树查找界面进行查找
			viewer.evaluateUIExp("DoEvaluateFormula("
					+"+" + "AddVariable({DicTreeFilter},{"+viewer.getDicBrowseFilter()+"})"
					+"+ShowMulti({DicTreeFind},"
					+            "{"
					+        	  "SetDicTreeWhereClause(0,GetVariable({DicTreeWhereClause}))"
					+            "+SetDicTreeFilter(0,GetVariable({DicTreeFilter}))"
					+            "+SetDicTreeMask(0,GetVariable({DicTreeMask}))"
					+            "+SetDicTreeBkmk(0,)"
					+            "+AddVariable({DicTreeFindEntry},0)"
					+        	  "+AddVariable({DicTreeFindInit},0)"
					+        	  "+ShowBill(true,true,false)"
					+            "+SetFormBodyStyle(3)"
					+            "+SetFormSizeByPixel(342,492)"
					+            "})"
					+ "+IF(GetVariable(DicTreeFindID)>0,DicTreeLocate(0,GetVariable(DicTreeFindID)),False)"
					+")");
			// The locate step already ran inside the formula, so -1 tells the caller there is no
			// ID to act on.
			return -1;
		}else{
			Integer id;
			FindNodeDialog dlg ;
			dlg=new FindNodeDialog(viewer, defautlMatchKind, wholeList, outString);
			id=dlg.selectedId;
			dlg.dispose();
			return id;
		}
	}


	/**数据表过滤设置对话框*/
	public static EnumItemMatchMask setMask(BillViewer parentViewer, EnumItemMatchMask defaultMask) throws Throwable
	{
		// The web path opens a child viewer on the "DicFilter" meta table, with a fresh
		// BillDocument in the parent's environment, and returns null, so callers must accept a
		// null mask.
		if(App.isWebMid()){
			BillMetaLinkedTable billMeta = BillUIHelp.getMetaTable("DicFilter");
			BillDocument mainBillDoc = new BillDocument(App.getEnv(parentViewer), billMeta);

			BillViewer billViewer = new BillViewer((parentViewer).getInstanceViewerMgr(), mainBillDoc);
			billViewer.setBillParent(parentViewer);
			billViewer.showBill(true,false,false,false,false);
			billViewer.show(true, true);
			return null;
		}else{
			FilterDialog2 dlg = new FilterDialog2(parentViewer, defaultMask);
			EnumItemMatchMask mask = dlg.selectedMask;
			dlg.dispose();
			return mask;
		}
	}
	
	/**
	 * Searches circularly, first from just after fromID to the end and then from the start up to
	 * fromID, returning the first ID that checkID accepts for matchMask, or -1. fromID itself is
	 * never tested. Example: [5, 8, 2, 9] with fromID 8 checks 2, then 9, then 5. An absent fromID
	 * gives index -1, so the first loop scans the whole list and the second does nothing.
	 */
	public static int dicFindNext(BillViewer parentViewer, EnumItemMatchMask matchMask, ArrayList wholeIDS, int fromID) {
		int foundID = -1;
		// fromID is autoboxed, so indexOf matches by Integer value.
		int fromIDIndex = wholeIDS.indexOf(fromID);
		// The dictionary is chosen by the key of the parent bill document's meta table.
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(parentViewer), parentViewer.getBillDoc().getMetaTable().Key);
		for (int i = fromIDIndex + 1; i < wholeIDS.size(); i ++) {
			int ccval = ((Integer) wholeIDS.get(i)).intValue();
			IFilterData str = null;
			if (dic.checkID(ccval, str, matchMask)) {
				foundID = ((Integer) wholeIDS.get(i)).intValue();
				return foundID;
			}
		}
		for (int i = 0; i < fromIDIndex; i ++) {
			int ccval = ((Integer) wholeIDS.get(i)).intValue();
			IFilterData str = null;
			if (dic.checkID(ccval, str, matchMask)) {
				foundID = ((Integer) wholeIDS.get(i)).intValue();
				return foundID;
			}
		}
		return foundID;
	}
	
	public static boolean expressionInput(BillViewer parentViewer) throws Throwable 
	{
		boolean flage = false;
		if(App.isWebMid()){
			throw new BKError(12345, "ExpressionInput", "原模态窗口字典ExpressionInput操作暂不支持，请修改配置");
		}else{
			ExpressionInputDialog2 dlg = new ExpressionInputDialog2(parentViewer);
			flage = dlg.confirmed;
		}
		return flage;
	}
	
	public static boolean dicExport(BillViewer dicVwr) throws Throwable 
	{
		String fileName = "";
		String tbKey = dicVwr.getMetaTable().Key;
		// On the web path the file name is fixed, with no prompt, to the table key plus ".xls" in
		// the temporary directory.
		if(App.isWebMid()){
			fileName = PathUtil.getTmpPath().getAbsolutePath() + File.separator +  tbKey + ".xls";
		}else{
			JFileChooser dlg = App.getStaticFileChooser(".xls", "Excel");
			dlg.setDialogTitle("字典数据导出到Excel文件");
			
			dlg.setDialogType(JFileChooser.SAVE_DIALOG);
			dlg.setSelectedFile(new File( tbKey + ".xls"));
			int ret = dlg.showSaveDialog(dicVwr.getBillForm().toComponent());
			// Cancel returns false before any exporter is created.
			if (ret == JFileChooser.CANCEL_OPTION) return false;
			File file = dlg.getSelectedFile();
			fileName = file.getPath();
		}
		TableExcelExporter excelExporter = new TableExcelExporter(dicVwr.getMetaTable(), fileName, App.getEnv(dicVwr));
		return excelExporter.export();
	}
	
	
	public static boolean dicImport(BillViewer dicVwr) throws Throwable 
	{
		// This check comes first, so the web path throws before any file dialog is built.
		if(App.isWebMid()){
			throw new BKError(12345, "DicImport", "原模态窗口字典DicImport操作暂不支持，请修改配置");
		}
		String tbKey = dicVwr.getMetaTable().Key;
		JFileChooser dlg = App.getStaticFileChooser(".xls", "Excel");
		dlg.setDialogTitle("从Excel文件导入字典数据");
		
		dlg.setDialogType(JFileChooser.OPEN_DIALOG);
		dlg.setSelectedFile(new File(tbKey + ".xls"));
		int ret = dlg.showOpenDialog(dicVwr.getBillForm().toComponent());
		if (ret == JFileChooser.CANCEL_OPTION) return false;
		File file = dlg.getSelectedFile();
		String fileName = file.getPath();
		
		ExcelTableImporter excl = new ExcelTableImporter(dicVwr.getMetaTable(), fileName);
		// Returns the importer's load result, reading the chosen file against this viewer's meta
		// table.
		return excl.load();
	}
}
