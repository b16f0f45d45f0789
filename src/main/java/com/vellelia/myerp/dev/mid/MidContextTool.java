/*
 * Static helpers that run mid-tier bill operations on a chosen document through an IMidContext,
 * casting the context to MidContext and the document to Document. Several methods swap the
 * context's current document for the target, delegate to MapMidHelper, MBillOperation or the
 * mid-tier evaluator, then put the previous document back. Metadata lookups go through the global
 * BillMetaData from MBillMetaData. Auto IDs come from SysAutoNumber under a key chosen by whether
 * the given key names a meta table. genDocByMapData runs a relation's data-map pipelines over a
 * source document and snapshots its rowset statuses so they can be restored afterwards.
 */
package com.vellelia.myerp.dev.mid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.BillDocumentMapDataProvider;
import com.vellelia.myerp.datamap.datamap.DataMap;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.exp.MapDocumentExpEval;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.dev.common.Document;
import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.common.IEnv;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.dev.MapMidHelper;

import java.util.Iterator;

@SuppressWarnings("deprecation")
public class MidContextTool {

	public static BillMetaData getBillMetaData() throws Throwable {
		return MBillMetaData.getBillMetaData();
	}
	
	public static BillMetaLinkedTable getMetaTable(String tableKey) throws Throwable {
		// Finds the meta table registered under tableKey in the global bill metadata and returns
		// its linked table.
		return MidContextTool.getBillMetaData().MetaTables.ItemNotNull(tableKey).getLinkedTable();
	}
	
	/**
	 * Evaluates exp with document set as the context's current document. The finally block puts
	 * the previous document back even when evaluation throws. context must be a MidContext for the
	 * cast to succeed.
	 */
	public static Object evaluate(IMidContext context, IDocument document, String exp, String des) throws Throwable {
		IDocument old = context.getDocument();
		
		context.setDocument(document);
		
		MidContext midContext = (MidContext) context;
		Object val = null;
		try {
			val = midContext.evaluate(exp, des);
		} finally {
			context.setDocument(old);
		}
		return val;
	}

	/**
	 * Uses the same key rule as getBillAutoID, but requests __amount IDs.
	 */
	public static int getDictAutoID(IEnv __env, String __idAutoNoKey, int __amount) throws Throwable {
		// When the key names a meta table, IDs are drawn from the shared "Bill" counter instead of
		// a per-key one. For example, a meta table key with amount 5 requests 5 IDs from "Bill",
		// while any other key requests 5 under its own name.
		if (MidContextTool.getBillMetaData().MetaTables.exists(__idAutoNoKey))
			return SysAutoNumber.requestID((Env) __env, "Bill", __amount);
		else
			return SysAutoNumber.requestID((Env) __env, __idAutoNoKey, __amount);
	}
	
	/**
	 * Requests a single ID, from the shared "Bill" counter when the key names a meta table and
	 * from a counter named by the key otherwise.
	 */
	public static int getBillAutoID(IEnv __env, String __idAutoNoKey) throws Throwable {
		if (MidContextTool.getBillMetaData().MetaTables.exists(__idAutoNoKey))
			return SysAutoNumber.requestID((Env) __env, "Bill", 1);
		else
			return SysAutoNumber.requestID((Env) __env, __idAutoNoKey, 1);
	}

	/**
	 * Loads the document's bill through MapMidHelper using the context's bill context, with
	 * document as the current document during the call. The previous document is restored on
	 * return.
	 */
	public static void loadObject(IMidContext context, IDocument document) throws Throwable {
		IDocument old = context.getDocument();
		
		MidContext midContext = (MidContext) context;
		Document doc = (Document) document;
		context.setDocument(document);
		
		MapMidHelper.loadObject(midContext.getBillContext(), doc.getBillDocument());
		
		context.setDocument(old);
	}
	
	/**
	 * Saves the document's bill through MapMidHelper, with document set as the context's current
	 * document for the call and the previous one restored on return.
	 */
	public static void saveObject(IMidContext context, IDocument document) throws Throwable {
		IDocument old = context.getDocument();
		MidContext midContext = (MidContext) context;
		Document doc = (Document) document;
		context.setDocument(document);
		MapMidHelper.saveObject(midContext.getBillContext(), doc.getBillDocument());
		context.setDocument(old);
	}
	
	/**
	 * Deletes the document's bill through MapMidHelper, with document set as the context's current
	 * document for the call and the previous one restored on return.
	 */
	public static void deleteObject(IMidContext context, IDocument document) throws Throwable {
		IDocument old = context.getDocument();
		MidContext midContext = (MidContext) context;
		Document doc = (Document) document;
		context.setDocument(document);
		
		MapMidHelper.deleteObject(midContext.getBillContext(), doc.getBillDocument());
		
		context.setDocument(old);
	}
	
	/**
	 * Loads the bill stored under ID for tableKey and wraps the resulting BillDocument in a new
	 * Document. The context's document captured on entry is set back before returning.
	 */
	public static IDocument loadObjectByID(IMidContext context, String tableKey, int ID) throws Throwable {
		IDocument old = context.getDocument();
		
		MidContext midContext = (MidContext) context;
		
		BillDocument billDoc = MapMidHelper.loadObjectByID(midContext.getBillContext(), tableKey, ID);
		midContext.setDocument(old);
		
		return new Document(billDoc);
	}
	
	/**
	 * Loads the record by ID first, because deleteObject works on a Document rather than an ID,
	 * then deletes it. The context's document captured on entry is reinstated at the end.
	 */
	public static void deleteObjectByID(IMidContext context, String tableKey, int ID) throws Throwable {
		IDocument old = context.getDocument();
		IDocument newDocument = MidContextTool.loadObjectByID(context, tableKey, ID);
		
		MidContext midContext = (MidContext) context;
		MidContextTool.deleteObject(context, newDocument);
		
		midContext.setDocument(old);
	}
	
	/**
	 * Runs the sub-operation subOptKey on the document's bill through
	 * MBillOperation.MidSubOperationWC. Afterwards the context's document is set back to the one
	 * captured on entry.
	 */
	public static void doMidSubOperation(IMidContext context, IDocument document, String subOptKey) throws Throwable {
		IDocument old = context.getDocument();
		
		MidContext midContext = (MidContext) context;
		Document doc = (Document) document;
		
		MBillOperation.MidSubOperationWC(midContext.getBillContext(), doc.getBillDocument(), subOptKey, true);
		
		midContext.setDocument(old);
	}
	
	/**
	 * Builds a BillDocument for tableKey's meta table in the context's environment and wraps it in
	 * a Document.
	 */
	public static IDocument newDocument(IMidContext context, String tableKey) throws Throwable {
		BillMetaLinkedTable table = getMetaTable(tableKey);
		
		BillDocument newDoc = new BillDocument((Env) context.getEnv(), table);
		
		Document newMapBillDoc = new Document(newDoc);
		
		return newMapBillDoc;
	}
	
	// ConfigName
	
	public static String getConfigNameByBillKey(String BillKey) throws Throwable {
		return MBillMetaData.getBillMetaData().getConfigNameByBillKey(BillKey);
	}
	
	public static String getConfigPathByConfigName(String configName) {
		return SharedBundle.getConfigPath(configName);	
	}
	
	/**
	 * Two-step lookup: the bill key is mapped to a config name through the global metadata, then
	 * the config name is mapped to a path through SharedBundle.
	 */
	public static String getConfigPathByBillKey(String billKey) throws Throwable {
		String configName = getConfigNameByBillKey(billKey);
		return getConfigPathByConfigName(configName);
	}
	
	public static BillMetaData getBillMetaDataByConfigName(String configName) throws Throwable {
		return MBillMetaData.getBillMetaData().getMetaDataByConfigName(configName);
	}
	
	public static BillMetaData getBillMetaDataByBillKey(String billKey) throws Throwable {
		return MBillMetaData.getBillMetaData().getMetaDataByBillKey(billKey);
	}
	
	/**
	 * Generates SQL statements for rstData against tableName with the context's DBManager, then
	 * executes them through one DBCommands. primaryKey is a comma-separated column list; for
	 * example, "ID,Seq" splits into two key columns and passes a count of 2.
	 */
	public static void saveBKRowSetData(IMidContext context, BKRowSet rstData, String tableName, String primaryKey) throws Throwable {
		MidContext mc = (MidContext) context;
		DBManager dbm = mc.getBillContext().getDBM();
		DBCommands sSQLs = new DBCommands(dbm);
		String[] aPrimaryKey = StringUtil.split(primaryKey, ",");
		dbm.genSQLsEx(rstData, tableName, aPrimaryKey, aPrimaryKey.length, sSQLs, false);
		sSQLs.executeUpdate();
	}
	
	public static IDocument genDocByMapData(IMidContext context, IDocument srcDocument, String relationKey) throws Throwable{
		int tableCount = srcDocument.getMetaTable().GetTableCount();
		
		//ensure the original status of rowsets
		String[] rowsetStatuses = new String[tableCount + 1];
		for (int i = 1; i <= tableCount; ++i) {
			BKRowSet tempRst = srcDocument.getRst(i);
			if (null == tempRst) {
				continue;
			}
			rowsetStatuses[i] = tempRst.getRowSetStatus();
		}
		
		BillDocument srcDoc = ((Document) srcDocument).getBillDocument();
		MidContext mc = (MidContext) context;		
		MBillContext mbc = mc.getBillContext();
		// The evaluator is bound to the bill context and the source bill, so map expressions are
		// evaluated against the source document.
		MapDocumentExpEval ExpEval = new MapDocumentExpEval(mbc,srcDoc);
		BillDocumentMapDataProvider srcProvider = new BillDocumentMapDataProvider(srcDoc,ExpEval);
		
		BillDocument tgtDoc = null;
		// Builds the data map for relationKey from the source provider, with no target provider.
		DataMap datamap = new DataMap( srcProvider,
					     		   null, 
					     		   relationKey);
		
		// Each pipeline maps into a target document, and tgtDoc keeps only the last one's result.
		// If the relation yields no pipelines, tgtDoc stays null when it reaches the Document
		// constructor.
		for (Iterator<DataMapPipeLine> iter = datamap.iterator(); iter.hasNext();) {
			DataMapPipeLine pipeLine = iter.next();
			tgtDoc = (BillDocument) pipeLine.doMap(null,null).getDataProvider();
		}
		
		//recover all rowsets' statuses to their original status
		for (int i = 1; i <= tableCount; ++i) {
			BKRowSet tempRst = srcDocument.getRst(i);
			if (null == tempRst) {
				continue;
			}
			tempRst.setRowSetStatus(rowsetStatuses[i]);
		}
		
		
		return new Document(tgtDoc);
	}
}
