package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.MultiLanguage;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.exp.Node;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JFileChooser;

/**
 * Formula functions evaluated against a BillViewer. Each inner class handles one function and
 * reads its arguments by position from paras.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2{

	/**
	 * Arguments are filter, title, extension and default name, all optional. On the web tier it
	 * returns a server temp path without a dialog. Otherwise it returns the chosen absolute path,
	 * or "" on cancel.
	 */
	private class ShowSaveImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String sFilter;
			if (paras.length > 0) {
				// String concatenation turns a null argument into the text "null", not "".
				sFilter = "" + paras[0];
			} else {
				sFilter = "";
			}

			String sTitle;
			if (paras.length > 1) {
				sTitle = "" + paras[1];
			} else {
				sTitle = App.t("download");
			}

			// file type to save
			String sExt = paras.length > 2 ? "" + paras[2] : "";

			// default file name
			String sDefaultName = paras.length > 3 ? "" + paras[3] : null;
			// The file type is the text after the last dot, so "report.xlsx" gives "xlsx". A name
			// with no dot gives the whole name, because lastIndexOf returns -1.
			String fileType = paras.length > 3 ? sDefaultName.substring(sDefaultName.lastIndexOf(".") + 1) : null;

			if (App.isWebMid()) {
				if (StringUtil.isBlankOrNull(sDefaultName)) {
					sDefaultName = "temp";
				}
				if (StringUtil.isBlankOrNull(sExt)) {
					sExt = "tmp";
				}
				// fileType is null only when no default name was passed, so only then is the
				// extension appended, e.g. "temp.tmp". A passed name without a dot gets no
				// extension, since fileType is then the whole name.
				if (StringUtil.isBlankOrNull(fileType)) {
					sDefaultName += "." + sExt;
				}
				return PathUtil.createTmpFilePath(App.getEnv(ui), "ShowSave", sDefaultName);

			} else {
				// the extension takes precedence over the filter
				String sFilefilter = "";

				if (StringUtil.isBlankOrNull(sExt)) {
					sFilefilter = sFilter;
				} else {
					sFilefilter = sExt;
				}

				// create the dialog
				JBillFileChooser jfile = App.getStaticFileChooser(sFilefilter.toLowerCase(), fileType == null ? sFilefilter : fileType, JBillFileChooser.lastDirectoryPath);
				jfile.setDialogType(JFileChooser.SAVE_DIALOG);
				jfile.setDialogTitle(sTitle);
				jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (!StringUtil.isBlankOrNull(sDefaultName)) {
					jfile.setSelectedFile(new File(sDefaultName));
				}
				// A null parent centres the dialog on screen. Any result other than APPROVE_OPTION
				// leaves the empty string.
				int hinput = jfile.showSaveDialog(null);
				String sfile = "";
				if (hinput == JFileChooser.APPROVE_OPTION) {
					sfile = jfile.getSelectedFile().getAbsolutePath();
				}
				return sfile;
			}
		}
	}
	
	/**
	 * Arguments are filter, title, extension, default name and filter name. On the web tier only
	 * the filter and filter name are used.
	 */
	private class ShowOpenImpl implements IUIFunctionImpl {
		
		private FileDialog fDialog = null;
		/**
		 * 1024 * 1024 = 1048576 bytes. This is the limit when MaxFileLength is not set.
		 */
		private static final long DEFAULT_SIZE = 1024 * 1024;
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// On the web tier the upload happens in the browser, so the result is a DelayExp. It
			// joins the attachment path with the UI variable AttachSrcPath, and the caller gets
			// the path only when it evaluates that expression.
			if (App.isWebMid()) {
				String sFilter = "";
				String sFilterName = "";
				if (paras.length > 0) {
					sFilter = VarUtil.toString(paras[0]);
				}
				if (paras.length > 4) {
					sFilterName = VarUtil.toString(paras[4]);
				}
				String path = PathUtil.createAttFilePath(App.getEnv(ui), SharedBundle.getServerConfigPath(), "AttachMent", "");
				IContext context = ContextUtil.get();
				App.addJavascriptList(context, "MAP_UIOptCenter.addattachment('" + sFilter+"','"+sFilterName+"')");
				Node node = Exp.getParseNode("{" + path + "}&GetUIVariable(AttachSrcPath)");
				DelayExp delayExp = new DelayExp(ui, node);
				return delayExp;
			} else {
				if (fDialog == null) {
					fDialog = new FileDialog((Frame) null);
				}

				String sTitle;
				if (paras.length > 1) {
					sTitle = "" + paras[1];
				} else {
					sTitle = App.t("upload");
				}

				// file type to open
				String sExt = paras.length > 2 ? "" + paras[2] : "All(*.*)|*.*";

				// default file name
				String sDefaultName = paras.length > 3 ? "" + paras[3] : null;
				String fileType = paras.length > 3 ? sDefaultName.substring(sDefaultName.lastIndexOf(".") + 1) : null;

				// create the dialog
				JBillFileChooser jfile = App.getStaticFileChooser(sExt.toLowerCase(), fileType == null ? sExt + "" : fileType,
						JBillFileChooser.lastDirectoryPath);
				jfile.setDialogType(JFileChooser.OPEN_DIALOG);
				jfile.setDialogTitle(sTitle);
				jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (!StringUtil.isBlankOrNull(sDefaultName)) {
					jfile.setSelectedFile(new File(sDefaultName));
				}
				int hinput = jfile.showOpenDialog(null);
				String fileName = "";
				if (hinput == JFileChooser.APPROVE_OPTION) {
					fileName = jfile.getSelectedFile().getAbsolutePath();
					DebugUtil.debug(">selectedFile=" + fileName);

					File file = new File(fileName);

					// The MaxFileLength suffix is case-sensitive. Plain digits are bytes, "512K"
					// gives 524288, and "2M" gives 2097152. Any value ending in "G" removes the
					// limit, and any other text keeps the 1 MB default.
					long maxFileSize = DEFAULT_SIZE;// 1MB
					String maxFileLength = App.getLoginUIIni("File", "MaxFileLength");

					if (!StringUtil.isBlankOrNull(maxFileLength)) {
						if (StringUtil.isNumeric(maxFileLength)) {
							maxFileSize = VarUtil.toLong(maxFileLength);
						} else if (maxFileLength.endsWith("K")) {
							maxFileSize = 1024 * VarUtil.toLong(maxFileLength.replace("K", ""));
						} else if (maxFileLength.endsWith("M")) {
							maxFileSize = 1024 * 1024 * VarUtil.toLong(maxFileLength.replace("M", ""));
						} else if (maxFileLength.endsWith("G")) {
							maxFileSize = Long.MAX_VALUE;
						}
					}

					System.out.println(file.length());
					// A file exactly at the limit is accepted. Only a strictly larger file raises
					// the error.
					if (file.length() > maxFileSize) {
						throw new BKError(12345, null, App.t("\u6587\u4ef6\u8fc7\u5927")+","+App.t("\u4e0d\u80fd\u8d85\u8fc7"+maxFileSize));
					}

					return fileName;
				}
				return "";
			}
		}
	}
	
	private class ShowOpenListImpl implements IUIFunctionImpl {
		
		private FileDialog fDialog = null;
		private static final long DEFAULT_SIZE = 1024 * 1024;
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// The browser collects several files into the UI variable AttachSrcPaths. The DelayExp
			// reads it when it is evaluated later.
			if (App.isWebMid()) {
				String sFilter = "";
				String sFilterName = "";
				if (paras.length > 0) {
					sFilter = VarUtil.toString(paras[0]);
				}
				if (paras.length > 4) {
					sFilterName = VarUtil.toString(paras[4]);
				}
				PathUtil.createAttFilePath(App.getEnv(ui), SharedBundle.getServerConfigPath(), "AttachMent", "");
				IContext context = ContextUtil.get();
				App.addJavascriptList(context, "MAP_UIOptCenter.batchAddAttachment('" + sFilter+"','"+sFilterName+"')");
				Node node = Exp.getParseNode("GetUIVariable(AttachSrcPaths)");
				DelayExp delayExp = new DelayExp(ui, node);
				return delayExp;
			} else {
				if (fDialog == null) {
					fDialog = new FileDialog((Frame) null);
				}

				String sTitle;
				if (paras.length > 1) {
					sTitle = "" + paras[1];
				} else {
					sTitle = App.t("upload");
				}

				// file type to open
				String sExt = paras.length > 2 ? "" + paras[2] : "All(*.*)|*.*";

				// default file name
				String sDefaultName = paras.length > 3 ? "" + paras[3] : null;
				String fileType = paras.length > 3 ? sDefaultName.substring(sDefaultName.lastIndexOf(".") + 1) : null;

				// create the dialog
				JBillFileChooser jfile = App.getStaticFileChooser(sExt.toLowerCase(), fileType == null ? sExt + "" : fileType,
						JBillFileChooser.lastDirectoryPath);
				jfile.setDialogType(JFileChooser.OPEN_DIALOG);
				jfile.setDialogTitle(sTitle);
				jfile.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if (!StringUtil.isBlankOrNull(sDefaultName)) {
					jfile.setSelectedFile(new File(sDefaultName));
				}
				int hinput = jfile.showOpenDialog(null);
				String fileName = "";
				if (hinput == JFileChooser.APPROVE_OPTION) {
					fileName = jfile.getSelectedFile().getAbsolutePath();
					DebugUtil.debug(">selectedFile=" + fileName);

					File file = new File(fileName);

					long maxFileSize = DEFAULT_SIZE;// 1MB
					String maxFileLength = App.getLoginUIIni("File", "MaxFileLength");

					if (!StringUtil.isBlankOrNull(maxFileLength)) {
						if (StringUtil.isNumeric(maxFileLength)) {
							maxFileSize = VarUtil.toLong(maxFileLength);
						} else if (maxFileLength.endsWith("K")) {
							maxFileSize = 1024 * VarUtil.toLong(maxFileLength.replace("K", ""));
						} else if (maxFileLength.endsWith("M")) {
							maxFileSize = 1024 * 1024 * VarUtil.toLong(maxFileLength.replace("M", ""));
						} else if (maxFileLength.endsWith("G")) {
							maxFileSize = Long.MAX_VALUE;
						}
					}

					System.out.println(file.length());
					if (file.length() > maxFileSize) {
						throw new BKError(12345, null, App.t("\u6587\u4ef6\u8fc7\u5927")+","+App.t("\u4e0d\u80fd\u8d85\u8fc7"+maxFileSize));
					}

					return fileName;
				}
				return "";
			}
		}
	}
	
	private class SetCurFieldImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Missing, null or blank arguments clear the current field.
			String fldKey = paras == null || paras.length == 0 ? null : VariantConvertor.toString(paras[0]);
			if (StringUtil.isBlankOrNull(fldKey)) {
				ui.SetCurFld(null);
			} else {
				BillMetaField fld = ui.getMetaTable().MetaFields.Item(fldKey);
				ui.SetCurFld(fld);
			}
			return true;
		}
	}
	
	private class GetExpandSrcValueImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String srcDBColumnName = VarUtil.toString(paras[0]);
			BillMetaField oCurFld = ui.GetCurFld();
			int gridIndex = ui.getActiveGrid();
			if (oCurFld != null) {
				// The current field's grid takes priority over the active grid.
				gridIndex = oCurFld.GridIndex;
			}
			// Outside an expansion, the active row is used. During an expansion, the row after the
			// matrix's current expand row is used, e.g. curExpandRowIndex 2 reads row 3.
			if (ui.getBillUIForm() != null && !ui.expandBill.isExpanding) {
				return ui.expandBill.getExpandSrcValue(oCurFld, gridIndex, ui.getActiveRow(), srcDBColumnName);
			} else {
				return ui.expandBill.getExpandSrcValue(oCurFld, gridIndex, ui.expandBill.getMatrix(gridIndex).curExpandRowIndex + 1, srcDBColumnName);
			}
		}
	}
	
	private class SequenceImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return BillMidLib.MBillSequence_getSequence(VarUtil.toString(paras[0]), VarUtil.toInt(paras[1]),
					VarUtil.toInt(paras[2]), App.getEnv(ui));
		}
	}
	
	private class SetEnvValueImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] is the key and paras[1] the value. Both go through toString, so a null
			// argument throws NullPointerException.
			App.getEnv(ui).setEnvValue(paras[0].toString(), paras[1].toString());
			return true;
		}
	}
	
	private class GetMultiLangDorpItemImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return MultiLanguage.INSTANCE.getActiveLanguageDropItem();
		}
		
	}
	
	private class GetDefaultLangImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			return MultiLanguage.INSTANCE.getDefaultLang();
		}
	}
	
	private class SetCurLangImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// The language key is stored lowercased.
			ui.getEnv().setLanguage(VariantConvertor.toString(paras[0]).toLowerCase());
			return true;
		}
	}
	
	private class ReturnMultiLangValueImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nGridIndex = VariantConvertor.toInt(paras[0]);
			// collect non-empty values as <lang>value</lang>
			ui.setActiveGrid(nGridIndex);
			String value = "";
			String sLang = null;
			String sLangValue = null;
			for(int i = ui.getFirstDataRow(); i<=ui.getLastDataRow();i++){
				ui.setActiveRow(i);
				sLangValue = ui.getValue("value").toString();
				// Rows with an empty value are skipped, so two filled rows give e.g.
				// "<en>Hello</en><de>Hallo</de>".
				if(sLangValue.length()>0){
					sLang = ui.getValue("LangKey").toString();
					value = value+"<"+sLang+">"+sLangValue+"</"+sLang+">";
				}
			}
			// Stored on the parent's UI variables, where InitMultiLang reads it back.
			ui.getBillParent().getUIVariable().set("MultiLangValue", value);
			return true;
		}
		
	}
	
	private class InitMultiLangImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			int nGridIndex = VariantConvertor.toInt(paras[0]);
			String value = "";
			// With no stored value, every row starts empty.
			Object oValue = ui.getBillParent().getUIVariable().getObject("MultiLangValue");
			if(oValue!=null)
				value = oValue.toString();
			ui.showBill(true, true);
			ui.setActiveGrid(nGridIndex);
			ArrayList<String> list = MultiLanguage.INSTANCE.getActiveLanguageList();
			String defaultLang = MultiLanguage.INSTANCE.getDefaultLang();
			// the default language always takes the first row
			int nRowIndex = ui.addNewRow();
			ui.setActiveRow(nRowIndex);
			ui.setValue("LangKey", defaultLang);
			ui.setValue("LangCaption", MultiLanguage.INSTANCE.getLangCaption(defaultLang));
			ui.setValue("value", getLangValue(value,defaultLang));
			for(String sLang : list){
				// The default language already has the first row. The case-insensitive match keeps
				// it from appearing twice.
				if(sLang.equalsIgnoreCase(defaultLang))
					continue;
				nRowIndex = ui.addNewRow();
				ui.setActiveRow(nRowIndex);
				ui.setValue("LangKey", sLang);
				ui.setValue("LangCaption", MultiLanguage.INSTANCE.getLangCaption(sLang));
				ui.setValue("value", getLangValue(value,sLang));
			}
			return true;
		}

		// extracts the value for sLang from a multi-language string, or "" if none
		private String getLangValue(String value, String sLang) {
			String str = "";
			
			if(StringUtil.isBlankOrNull(value))
				return str;
			String sLangValue = MultiLanguage.INSTANCE.getMultiString(sLang, value);
			if(StringUtil.isBlankOrNull(sLangValue)){
				return str;
			}else{
				str = sLangValue;
			}
			return str;
		}
		
	}
	private class BatchDeleteDtlImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			int gridIndex = VarUtil.toInt(paras[0]);
			//filter can touch datatable columns only
			String filter = VarUtil.toString(paras[1]);
			
			// get old status
			int lOldGrid = ui.getActiveGrid();
			int lOldRow = ui.getActiveRow();
			
			// The active grid and row are switched for deleteRow and restored at the end.
			ui.setActiveGrid(gridIndex);
			//get first and last row in gridIndex -- grid shown index;
			int nFirstRow = ui.getFirstDataRow(gridIndex);
			int nLastRow = ui.getLastDataRow(gridIndex);
			
			// load rows that are not loaded yet before filtering
			BillFormTableModel2 model = ui.getBillForm().getGrid(gridIndex).getModel();
			for (int i = nFirstRow; i <= nLastRow; i++) {
				BillFormRow2 row = model.getRowByIndex(i);
				BKBookmark bkmk = row.bookmark;
				if (row.isNeedLoadData()) {
					ui.setRowNoShownEtc(gridIndex, i, bkmk);
				}
			}
			
			//get tableIndex use gridIndex relative to MetaTable
			// tableIndex is datatable's index
			int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(gridIndex);
			BKRowSet rst = ui.getBillDoc().getRst(tableIndex);
			String vOldFilter = rst.getStrFilter();
			// The filter is applied only for collecting bookmarks. The previous filter is put back
			// after the deletions.
			rst.setFilter(filter);
			
			if(rst.bkSize()>0){
				// All bookmarks are collected before the first delete, so the rowset walk finishes
				// before deleteRow runs.
				Vector<BKBookmark> bkmks = pGetBkmk(rst);
				int len = bkmks.size();
				for(int i=0;i<len;i++){
					int lRow = ui.getBillUIForm().getRowByBookmark(gridIndex, bkmks.get(i));
					// Only bookmarks that map to a positive grid row are deleted. Others are
					// skipped.
					if(lRow>0){
						ui.setActiveRow(lRow);
						ui.deleteRow();
					}
				}
			}
			rst.setFilter(vOldFilter);
			
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldRow);
			return true;
		}
		
	}
	
	/**
	 * Walks the rowset from before the first row and collects each bookmark in order. An empty
	 * rowset gives an empty vector. The rowset cursor is left past the last row.
	 */
	private Vector<BKBookmark> pGetBkmk(BKRowSet rst) throws Throwable {
		Vector<BKBookmark> result = new Vector<BKBookmark>();
		rst.bkBeforeFirst();
		while (rst.bkNext()) {
			result.add(rst.getBookMark());
		}
		return result;
	}
	
	private class SetCtlPostionImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// paras[0] key
			String fldKey = VarUtil.toString(paras[0]);
			BillMetaField fld = ui.getMetaTable().MetaFields.Item(fldKey);
			BillMetaUICommon uicommon = fld.getUICommon();

			int len = paras.length;
			// Any position argument not passed keeps the field's current metadata value. For
			// example, passing only key and 10 changes left alone.
			int left = len > 1 ? VarUtil.toInt(paras[1]) : uicommon.left;
			int top = len > 2 ? VarUtil.toInt(paras[2]) : uicommon.top;
			int width = len > 3 ? VarUtil.toInt(paras[3]) : uicommon.width;
			int height = len > 4 ? VarUtil.toInt(paras[4]) : uicommon.height;
			ui.BFUI().setHeadPos(fldKey, uicommon.PanelKey, left, top, width, height);

			ModBillFormFunction.getMetaUIInnerLabel(fld);

			return true;
		}
	}
	
	private class SetVisibleImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			
			// paras[0] key
			String fldKey = VarUtil.toString(paras[0]);
			
			// paras[1] isvisible
			boolean visible = VarUtil.toBoolean(paras[1]);
			
			BillMetaField fld = ui.getMetaTable().MetaFields.ItemNotNull(fldKey);
			
			BillUIForm billUIForm = ui.getBillUIForm();
			// Field visibility can only be set once the form is loaded.
			if (billUIForm == null) {
				throw new RuntimeException("\u754c\u9762\u8fd8\u6ca1\u6709\u8f7d\u5165,\u65e0\u6cd5\u6267\u884cSetVisible()\u51fd\u6570.");
			}
			billUIForm.setFieldVisible(fld, visible, true);
			
			return true;
		}
	}
	
	private class GetVisibleImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// paras[0] key
			String fldKey = VarUtil.toString(paras[0]);
			
			BillMetaField fld = ui.getMetaTable().MetaFields.ItemNotNull(fldKey);
			
			return ui.getBillUIForm().getFieldVisible(fld);
		}
	}

	private class IsModifiedImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			// Returns false instead of failing when no form is loaded.
			if(ui.getBillUIForm() == null){
				return false;
			}
			return ui.getBillUIForm().BillModified;
		}
	}
	
	private class GetExpandFilterImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaField oCurFld = ui.GetCurFld();
			// Needs a current field. The filter is for its column within the expanded grid.
			return ui.expandBill.getExpandColFilter(oCurFld.GridIndex, oCurFld.getColIndexInExpandedGrid());
		}
	}
	
	private class SumDSImpl implements IUIFunctionImpl{
		
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			BillMetaField curFld = ui.GetCurFld();
			BillDocument billDoc = ui.getBillDoc();
			int gridIndex = curFld.GridIndex;
			BillMetaUIGrid metaGrid = ui.getMetaTable().getUIGrid(gridIndex);
			BKRowSet virtualRst = billDoc.getRst(metaGrid.ExpandTblIndex);
			// The expand rowset is positioned on the active row's bookmark in the current field's
			// grid before the value is read.
			virtualRst.setBookMark(ui.getBookMark(curFld.GridIndex, ui.getActiveRow()));
			// Without arguments, the current field's own table index and column are used.
			int tableIndex = paras.length > 0 ? VarUtil.toInt(paras[0]) : curFld.getDBLocation();
			String dbColName = paras.length > 1 ? VarUtil.toString(paras[1]) : curFld.getDBColumnName();

			return billDoc.getExpandDataFieldValue(gridIndex, curFld.getColIndexInExpandedGrid(), tableIndex, dbColName);
		}
	}
}
