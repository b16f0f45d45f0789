/*
 * Loads and saves a bill document through mid-tier operations, using the environment passed to the
 * constructor. Each loadObject builds a fresh BillDocument into the inherited doc field, sets its
 * table filters, marks its workflow type as BILL and runs "LoadObject". saveObject runs
 * "SaveObject" on whatever doc currently holds, so it follows a load. requestID issues new IDs but
 * refuses dictionary tables.
 */
package com.vellelia.myerp.billui.dao;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.dao.AbstractYIGODao;
import com.vellelia.myerp.workflow.common.EDocType;

public class YIGODao extends AbstractYIGODao {

	protected Env env;

	public YIGODao(Env _env) {
		env = _env;
	}

	/**
	 * Saves the document left in doc by the most recent loadObject, along with any edits made to
	 * it since.
	 */
	public void saveObject() throws Throwable {
		BillMidLib
				.MBillContext_MidSubOperation(doc, "SaveObject", env);
	}

	public void loadObject(String tableKey, String filter) throws Throwable {
		// The string-key overloads look up the meta table by key and then delegate to the
		// table-based overloads.
		BillMetaLinkedTable table = BillUIHelp.getMetaTable(tableKey);
		loadObject(table, filter);

	}

	public void loadObject(String tableKey, int dbLocation, String filter) throws Throwable {
		BillMetaLinkedTable table = BillUIHelp.getMetaTable(tableKey);
		loadObject(table, dbLocation, filter);
	}

	public void loadObject(BillMetaLinkedTable table, String filter) throws Throwable {
		doc = new BillDocument(env, table);
		// Only filter slot 0 is set, so any other table locations keep whatever default filtering
		// BillDocument applies.
		doc.setTableFilter(0, filter);
		doc.setWorkflowDocType(EDocType.BILL);

		BillMidLib.MBillContext_MidSubOperation(doc, "LoadObject", env);
	}

	public void loadObject(BillMetaLinkedTable table, int dbLocation, String filter) throws Throwable {
		doc = new BillDocument(env, table);
		// the head table matches nothing; only the given location is filtered
		doc.setTableFilter(0, "1=2");
		// When dbLocation is 0, this call overwrites the "1=2" filter, so the head table is
		// filtered by filter instead.
		doc.setTableFilter(dbLocation, filter);
		doc.setWorkflowDocType(EDocType.BILL);

		BillMidLib.MBillContext_MidSubOperation(doc, "LoadObject", env);
	}

	protected int requestID() throws Throwable {
		BillMetaLinkedTable mTab = this.doc.getMetaTable();
		// Dictionary tables are rejected with a BKError before any ID is drawn from the generator.
		if (mTab.TableType == EBillTableType.ebttDictionary) {
			throw new BKError("暂不支持字典操作");
		} else {
			// The ID is generated with the document's own environment rather than the env field,
			// though both come from the constructor argument when doc was built by loadObject.
			int result = BillDocument.getGenNewID().genNewID(doc.getEnv());
			return result;
		}
	}
}
