/*
 * Static bridge that lets script-level code built on IViewer, IEnv and IDocument reach the bill
 * UI, the mid-tier and the metadata services. Each method casts those interfaces to the concrete
 * Viewer, Env or Document it wraps and then delegates. Metadata lookups all start from the
 * BillMetaData held by BillUIHelp, and the rights checks combine it with the MetaRight that App
 * returns for the current Env. Methods that briefly change shared state, such as the Env's DSN or
 * the viewer's active grid and row, restore it in a finally block so callers see it unchanged.
 * Viewer and document creation first resolve the meta table by key, then build a BillDocument and,
 * for viewers, a BillViewer parented to the caller's one.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EFieldRightType;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.billmeta.billdocument.RefBillDocument;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.RefBillDocumentInBillViewer;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.XmlUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.dev.common.Document;
import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.common.IEnv;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ViewerTool {
	/**
	 * Returns the shared metadata root; every key-based lookup in this class goes through it.
	 */
	public static BillMetaData getBillMetaData() {
		return BillUIHelp.getBillMetaData();
	}
	
	public static BillMetaLinkedTable getMetaTable(String tableKey) throws Throwable {
		// Resolves the table key to its linked table; newViewer, newDocument and loadObject take
		// their table from here.
		return getBillMetaData().MetaTables.ItemNotNull(tableKey).getLinkedTable();
	}
	
	public static BKRowSet getResultSet(IEnv env, String sql) throws Throwable {
		Env myEnv = (Env) env;
		// A session ID of zero or below is treated as not logged in, so the query goes through the
		// login-time path instead of the bill context.
		boolean isBeforeLogin = (myEnv.getSessionID() <= 0);
		if(isBeforeLogin) {
			return BKMSysBase.SysLoginV8_Query(sql, myEnv);
		} else {
			return BillMidLib.MBillContext_DBQuery(sql, myEnv);
		}
	}
	
	public static BKRowSet getResultSet(IEnv env, String sql, String sDsn) throws Throwable {
		// Remembered so the finally block can put the Env back on its own data source after the
		// query.
		String sOldDsn = env.getDSN();
		// Stays true when no DSN is given or when it matches the current one ignoring case: a
		// current "main" and a requested "MAIN" leave the DSN untouched and check true, while
		// "archive" switches the DSN and passes false.
		boolean check = true;
		if(!StringUtil.isBlankOrNull(sDsn)) {
			if(!sOldDsn.equalsIgnoreCase(sDsn)) {
				((Env) env).setDSN(sDsn);
				check = false;
			}
		}
		
		BKRowSet rst = null;
		// The DSN is reset in finally, so a failing query still leaves the Env on its original
		// data source.
		try {
			rst = BillMidLib.MBillContext_DBQuery(sql, null, null, check, (Env) env);
		} finally {
			((Env) env).setDSN(sOldDsn);
		}
		return rst;
	}
	
	public static void executeUpdate(IEnv env, String sql) throws Throwable {
		// Runs the statement through the same DBQuery entry as getResultSet and drops whatever it
		// returns.
		BillMidLib.MBillContext_DBQuery(sql, (Env)env);
	}

	public static Integer[] blurQuery(IEnv env, String itemKey, String itemPropName, String itemPropValue,
			boolean fullMatching) throws Throwable {
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance((Env)env, itemKey);
		// Matches itemPropValue against the named property, exactly or loosely depending on
		// fullMatching; the resulting ID list is then converted to an Integer array.
		ArrayList<Integer> IDArray = dic.blurQuery(itemPropValue, itemPropName, fullMatching);
		return VariantConvertor.toIntArray(IDArray.toArray());
	}
	
	public static boolean hasTableRight(IViewer ui, int roleID, String tableKey) throws Throwable {
		// Delegates to ModAscend with the viewer's own Env and the Viewer wrapper itself.
		return ModAscend.pHasRights((Env)ui.getEnv(), (Viewer)ui, tableKey, false);
	}

	public static boolean hasFieldVisibleRight(IViewer ui, int roleID, String tableKey, String fieldKey)
			throws Throwable {
		return hasFieldRight(ui, roleID, tableKey, fieldKey, EFieldRightType.eVisibleWhen);
	}

	public static boolean hasFieldEnableRight(IViewer ui, int roleID, String tableKey, String fieldKey)
			throws Throwable {
		return hasFieldRight(ui, roleID, tableKey, fieldKey, EFieldRightType.eEnabledWhen);
	}

	/**
	 * Shared by the visible and enabled checks, which differ only in eFRT. It builds the MetaRight
	 * from the current Env and the MergeRoleRights setting, then asks CRights about the field
	 * within the viewer's BillViewer for the given role.
	 */
	private static boolean hasFieldRight(IViewer ui, int roleID, String tableKey, String fieldKey,
			EFieldRightType eFRT) throws Throwable {
		Env env = (Env) ui.getEnv();
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);
		Viewer viewer = (Viewer)ui;
		return CRights.hasFieldRight(env, metaRight, tableKey, fieldKey, viewer.getBillViewer(), eFRT, metaData.MergeRoleRights,
				roleID);
	}
	
	/**
	 * Uses the same MetaRight setup as hasFieldRight, but checks an operation key on the table and
	 * needs no viewer.
	 */
	public static boolean hasUIOptRight(IEnv env, int roleID, String tableKey, String uioptKey) throws Throwable {
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		MetaRight metaRight = App.getMetaRight((Env) env, metaData.MergeRoleRights);
		boolean ret = CRights.hasOperationRight((Env)env, metaRight, tableKey, uioptKey, 
				metaData.MergeRoleRights, roleID);
		return ret;
	}
	
	/**
	 * Checks an extend-right key for the role against the same merged-role MetaRight.
	 */
	public static boolean hasExtendRight(IEnv env, int roleID, String ExtendKey) throws Throwable {
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		MetaRight metaRight = App.getMetaRight((Env) env, metaData.MergeRoleRights);
		return CRights.hasExtendRight(
				(Env)env, metaRight,ExtendKey, 
				metaData.MergeRoleRights, roleID);
	}
	
	public static boolean hasDictIDRight(IEnv env, String itemKey, int ID) throws Throwable {
		// 根据基础资料Key获取当前对象账套内的基础资料实例 
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance((Env)env, itemKey);
		// An itemKey with no dictionary instance counts as no right, so false is returned.
		if (dic != null) {
			return dic.existsItem(ID);
		}
		return false;
	}
	
	public static Object callMidMethod(IViewer ui, String midMethodName, Object[] paras) throws Throwable {
		return callMidMethod(ui, midMethodName, true, true, paras);
	}
	
	/**
	 * sendDocument decides whether the viewer's current document goes with the call, wrapped by
	 * RefBillDocumentInBillViewer, or an empty RefBillDocument goes instead. receiveDocument lets
	 * the mid tier hand a document back through that reference.
	 */
	public static Object callMidMethod(IViewer ui, String midMethodName, boolean sendDocument, boolean receiveDocument,
			Object[] paras) throws Throwable {
		Viewer viewer = (Viewer)ui;
		BillViewer billViewer = viewer.getBillViewer();
		IRefBillDocument refDoc = null;
		if(sendDocument) {
			refDoc = new RefBillDocumentInBillViewer(billViewer);
		} else {
			refDoc = new RefBillDocument(null);
		}
		Env env = (Env)ui.getEnv();
		Object result = BillMidLib.MBillContext_CallMidMethod(refDoc, midMethodName, sendDocument, receiveDocument, env, paras);
		// A document received into the empty reference is given the caller's Env before use.
		if(!sendDocument && receiveDocument) {
			refDoc.getBillDocument().setEnv(env);
		}
		// The mid tier reports null as the special string of Exp's null value; it is turned back
		// into Java null here.
		if (Exp.getNull().toSpecialString().equals(result)) {
			return null;
		} else {
			return result;
		}
	}
	
	/**
	 * Always sends and receives the viewer's document, then wraps whatever document the reference
	 * holds afterwards in a new Document.
	 */
	public static IDocument callMidMethodReceiveDocument(IViewer ui, String midMethodName, Object[] paras) throws Throwable {
		Viewer viewer = (Viewer)ui;
		BillViewer billViewer = viewer.getBillViewer();
		IRefBillDocument refDoc = new RefBillDocumentInBillViewer(billViewer);
		// The Env is taken from the BillViewer here, not from ui.getEnv().
		Env env = billViewer.getEnv();
		BillMidLib.MBillContext_CallMidMethod(refDoc, midMethodName, true, true, env, paras);
		return new Document(refDoc.getBillDocument());
	}
	
	public static IViewer newViewer(IViewer ui, String tableKey) throws Throwable {
		BillMetaLinkedTable table = getMetaTable(tableKey);
		Env env = (Env)ui.getEnv();
		Viewer viewer = (Viewer)ui;
		// The right check uses the caller's role. Without the right, a BKError naming the table
		// caption is thrown and no document is built.
		if(hasTableRight(ui, env.getRoleID(), tableKey)) {
			BillDocument newBillDoc = new BillDocument(env, table);
			IBillViewerMgr viewerMgr = viewer.getInstanceViewerMgr();
			// The instance manager goes through convertBillViewerMgr before the new BillViewer is
			// built on it.
			viewerMgr = ModUIHelper.convertBillViewerMgr(viewerMgr);
			BillViewer newBillViewer = new BillViewer(viewerMgr, newBillDoc);
			// The new viewer is parented to the caller's BillViewer, and the caller is flagged to
			// become a modal window when it has one.
			newBillViewer.setBillParent(viewer.getBillViewer());
			if (viewer.getBillViewer() != null) {
				viewer.getBillViewer().setWillBeModalWin(true);
			}
			return new Viewer(newBillViewer);
		} else {
			String sCaption = table.Caption;
			throw new BKError("没有" + sCaption + "的操作权限!");
		}
	}
	
	/**
	 * Works like the key-based overload, but reuses the BillDocument inside the given Document
	 * instead of creating a new one; document must be a Document.
	 */
	public static IViewer newViewer(IViewer ui, IDocument document) throws Throwable {
		BillMetaLinkedTable table = document.getMetaTable();
		Env env = (Env)ui.getEnv();
		Viewer viewer = (Viewer)ui;
		if(hasTableRight(ui, env.getRoleID(), table.Key)) {
			IBillViewerMgr viewerMgr = viewer.getInstanceViewerMgr();
			viewerMgr = ModUIHelper.convertBillViewerMgr(viewerMgr);
			BillDocument billDoc = ((Document)document).getBillDocument();
			BillViewer newBillViewer = new BillViewer(viewerMgr, billDoc);
			newBillViewer.setBillParent(viewer.getBillViewer());
			if (viewer.getBillViewer() != null) {
				viewer.getBillViewer().setWillBeModalWin(true);
			}
			return new Viewer(newBillViewer);
		} else {
			String sCaption = table.Caption;
			throw new BKError("没有" + sCaption + "的操作权限!");
		}
	}
	
	public static File downLoadFile(IEnv env, String filePathName) throws Throwable {
		// Delegates to BKMSysBase.getFileDownloadPath with fixed null and true arguments.
		return BKMSysBase.getFileDownloadPath(filePathName, (Env)env, null, true);
	}
	
	public static IDocument newDocument(IViewer ui, String tableKey) throws Throwable {
		BillMetaLinkedTable table = getMetaTable(tableKey);
		// The document is built empty over the table and only wrapped; nothing is loaded.
		BillDocument newDoc = new BillDocument((Env)ui.getEnv(), table);
		Document newMapBillDoc = new Document(newDoc);
		return newMapBillDoc;
	}
	
	/**
	 * 上传文件
	 * @param file - File对象
	 * @param sPath - 上传路径 
	 * @throws Throwable
	 */
	public static void upLoadFile(IEnv env, File file, String sPath) throws  Throwable {
		   // A missing file is skipped silently, with no upload and no error.
		   if(file.exists()){
               InputStream in = new FileInputStream(file);
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               try{
						// The whole file is buffered in memory in 1024-byte chunks before a single
						// upload call.
						byte[] bs = new byte[1024];
						int count = in.read(bs);
						// read returns -1 at the end of the stream, which ends the loop.
						while (count > 0) {
							out.write(bs, 0, count);
							count = in.read(bs);
						}
						// Uploads the collected bytes to sPath on the server that App.getServer()
						// returns.
						BKMSysBase.SysFileBank_FileUpload(sPath, out.toByteArray(), 
								App.getServer(), (Env)env);
               }finally{
                       // Both streams are closed even when reading or the upload throws.
                       if(in != null){
                               in.close();
                       }
                       if(out != null){
                               out.close();
                       }
               }
       }
	}
	
	public static void executePrepareUpdate(IEnv env, String sql, Object[] vPara) throws Throwable{
		// vPara supplies the values for the prepared statement's parameters, in order.
		BillMidLib.MBillContext_executePrepareUpdate((Env)env,sql,vPara);
	}
	
	public static BKRowSet getPrepareResultSet(IEnv env, String sql, Object[] vPara) throws Throwable{
		return BillMidLib.MBillContext_getPrepareResultSet((Env)env,sql,vPara);
	}
	
	public static Object evaluate(IViewer ui, int gridIndex, int rowIndex, String sExp, String sDes) throws Throwable{
		// Saved so the finally block can put the viewer back on the caller's grid and row.
		int nOldActiveGrid = ui.getActiveGrid();
		int nOldActiveRow = ui.getActiveRow();
		try {
			((Viewer)ui).setActiveGrid(gridIndex);
			((Viewer)ui).setActiveRow(rowIndex);
			// The expression is evaluated against the grid and row just made active. For example,
			// gridIndex 1 and rowIndex 3 evaluate on row 3 of grid 1, and the old position is then
			// restored.
			Object result = ui.evaluate(sExp, sDes);
			return result;
		} finally {
			((Viewer)ui).setActiveGrid(nOldActiveGrid);
			((Viewer)ui).setActiveRow(nOldActiveRow);
		}
	}
	
	public static Timestamp getDBDate(IEnv env) throws Throwable{
		return BKMSysBase.getDBDate("", (Env)env);
	}
	
	public static int getAutoID(IEnv env, String key, int cnt) throws Throwable{
		return BillMidLib.MBillContext_GetAutoID(key, cnt, (Env)env);
	}
	
	public static void runTriggers(IViewer ui, String sSrcFld) throws Throwable{
		BillMetaField oFld = ui.getDocument().getMetaTable().MetaFields.ItemNotNull(sSrcFld);
		// Fields without triggers are skipped, so the call does nothing for them.
		if (oFld != null && oFld.Triggers != null)
			ModUITrigger.ProcessUIFldTriggers(((Viewer)ui).getBillViewer(), oFld);
	}
	
	public static void setHeadFieldForeColor(IViewer ui, String sKey, Color foreColor) throws Throwable{
		// Only head controls are looked up; a key with no control changes nothing.
		ControlUnit cu = ((Viewer) ui).getBillViewer().BFUI().getHeadCtrl(sKey);
		if (cu != null)
			cu.setForeColor(foreColor);
	}
	
	/**
	 * The focus target is passed as a two-element array of field key and row index.
	 */
	public static void setFocus(IViewer ui, String sFldKey, int nRow) throws Throwable{
		((Viewer) ui).getBillViewer().getBillUIForm().setFieldFocus(new Object[] { sFldKey, nRow });
	}
	
	/**
	 * The row and cell colour setters all go to the BillViewer's BFUI with the grid, row and
	 * column indices passed through unchanged.
	 */
	public static void setRowForeColor(IViewer ui, int nGrid, int nRow, Color foreColor){
		((Viewer) ui).getBillViewer().BFUI().setRowForeColor(nGrid, nRow, foreColor);
	}
	
	public static void setRowBackColor(IViewer ui, int nGrid, int nRow, Color backColor){
		((Viewer) ui).getBillViewer().BFUI().setRowBackColor(nGrid, nRow, backColor);
	}
	
	public static void setCellForeColor(IViewer ui, int nGrid, int nRow, int nCol, Color foreColor){
		((Viewer)ui).getBillViewer().BFUI().setCellForeColor(nGrid, nRow, nCol, foreColor);
	}
	
	public static void setCellBackColor(IViewer ui, int nGrid, int nRow, int nCol, Color backColor){
		((Viewer)ui).getBillViewer().BFUI().setCellBackColor(nGrid, nRow, nCol, backColor);
	}
	
	public static String getConfigNameByBillKey(String billKey) throws Throwable {
		return BillUIHelp.getConfigNameByBillKey(billKey);
	}
	
	public static String getConfigPathByConfigName(String configName) {
		return BillUIHelp.getConfigPathByConfigName(configName);
	}
	
	public static String getConfigPathByBillKey(String billKey) throws Throwable {
		return BillUIHelp.getConfigPathByBillKey(billKey);
	}
	
	/**
	 * Resolves through the shared metadata root, as getBillMetaDataByBillKey does below.
	 */
	public static BillMetaData getBillMetaDataByConfigName(String configName) throws Throwable {
		return BillUIHelp.getBillMetaData().getMetaDataByConfigName(configName);
	}
	
	public static BillMetaData getBillMetaDataByBillKey(String billKey) throws Throwable {
		return BillUIHelp.getBillMetaData().getMetaDataByBillKey(billKey);
	}
	
	public static boolean isSubtotalRow(IViewer ui, int gridIndex, int rowIndex) {
		// The bookmark at this grid and row carries the subtotal flag that is returned.
		BKBookmark bkmark = ((Viewer) ui).getBillViewer().getBookMark(gridIndex, rowIndex);
		return bkmark.isSubTotal();
	}
	
	/**
	 * 获取设计器的表元数据对象
	 * @param metaTableKey : 元表Key
	 * @return
	 * @throws Throwable
	 */
	@Deprecated
	public static BillMetaLinkedTable getMetaTableNoTemplate(String metaTableKey) throws Throwable {
		// The designer's table is deep-cloned, so edits to the returned object do not change the
		// one DesignerMetaData holds.
		BillMetaLinkedTable tmp = DesignerMetaData.getMetaTable4Designer(metaTableKey);
		BillMetaLinkedTable result =(BillMetaLinkedTable)tmp.deepClone();
		return result;
	}
	
	/**
	 * 保存BillMetaLinkedTable对象
	 * @param metaTable :要保存的表对象
	 * @throws Throwable
	 */
	@Deprecated
	public static void saveMetaTable(BillMetaLinkedTable metaTable) throws Throwable {

		// Only allowed when the new-designer flag is set; otherwise a RuntimeException stops the
		// save before any file is touched.
		if(!DataConstant.isNewDesigner) {
			throw new RuntimeException("此功能只能在设计器中运行.");
		}
		
		String key = metaTable.Key;
		
		// The stored version is reloaded so it can be compared with metaTable.
		BillMetaLinkedTable oldMetaLinkedTable = getMetaTableNoTemplate(key);
		XmlNode oldXmlNode = DesignerUtil.getXmlNodeByMetaTable(oldMetaLinkedTable);
		

		XmlNode newXmlNode = DesignerUtil.getXmlNodeByMetaTable(metaTable);
		
		String filePath = DesignerConfigUtil.getConfigPathByBillKey(key);
		
		XmlSaxReader xml= new XmlSaxReader();
		
		// 读取已有配置文件的根节点
		XmlNode tgtXmlNode = xml.getRootXmlNode(filePath);
		
		
		// Differences between the stored and new BillMetaTable nodes are applied onto the node
		// read from the config file, so parts of the file outside the comparison are kept.
		XmlUtil.compareDiff(oldXmlNode.getSubNode("BillMetaTable"), newXmlNode.getSubNode("BillMetaTable"), tgtXmlNode.getSubNode("BillMetaTable"));
		
		String xmlValue = tgtXmlNode.getStream();
		// A backup is made before the table file is overwritten with the merged XML.
		DesignerUtil.backFile(key);
		DesignerConfigUtil.saveTableFile(key, xmlValue);
	}
	
	/**
	 * 保存基础资料导入的数据到数据库。
	 * @param env : 当前运行时环境对象
	 * @param doc : 包含基础资料数据的Document对象
	 * @throws Throwable
	 */
	public static void saveDic4Import(IEnv env, IDocument doc) throws Throwable {
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		String key = metaTable.Key;
		// Collects one rowset per property item. getRst is indexed from 1, so for three items rsts
		// holds getRst(1) to getRst(3).
		int size = metaTable.PropItems.Count();
		BKRowSet[] rsts = new BKRowSet[size]; 
		for(int i = 0;i < size;i++) {
			rsts[i] = doc.getRst(i + 1);
		}
		RefParameter<BKRowSet[]> refRsts = new RefParameter<BKRowSet[]> (rsts);
		// The rowsets go in by reference through RefParameter and are saved under the dictionary
		// key, with the remaining string options left empty.
		BKMItemDBProcess.operationSaveByID(key, "", "", refRsts, "", (Env)env, true);
	}
	
	public static IDocument loadObject(IViewer ui, String billKey, int billID) throws Throwable {
		BillMetaLinkedTable table = getMetaTable(billKey);
		Env env = (Env)ui.getEnv();
		BillDocument doc = new BillDocument(env, table);
		// Existing filters are cleared so that only the ID filter below limits the load.
		doc.clearFilters();
		// Filters table 0 on the bill ID column; for example, a column named ID and billID 42 give
		// "ID=42".
		doc.setTableFilter(0, table.getBillIDField().DBColumnName + "=" + billID);
		// LoadObject fills the document through that filter before it is wrapped.
		BillMidLib.MBillContext_MidSubOperation(doc, "LoadObject", env);
		return new Document(doc);
	} 
}
