/*
 * Dispatches named mid-tier formula calls to function objects held in one static table keyed by
 * lowercase name. Each constructor call refills that shared table with fresh function instances
 * bound to the newest OAFormula, so later lookups reach those instances. eval lowercases the
 * requested name, looks it up, delegates to the function found, and routes any failure through
 * BKException.dealEx. collectLinkedInstanceIds walks workflow instance links through the database,
 * one query per hop.
 */
package com.vellelia.myerp.mid.oa;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.util.TreeMap;

import unnamed.ChangePasswordFunction;
import unnamed.ListFilesFunction;
import unnamed.InsertSQLFunction;
import unnamed.ThrowErrorFunction;
import unnamed.RowCountFunction;
import unnamed.OAFormulaFunction;
import unnamed.OATodoCountFunction;
import unnamed.DeleteObjectFunction3;

public class OAFormula implements IMidFunction {
	/**
	 * Static and raw-typed, so every OAFormula instance shares one table; keys are lowercase
	 * because eval lowercases names before lookup.
	 */
	private static final TreeMap functionTable = new TreeMap();

	public OAFormula() {
		synchronized (functionTable) {
			// The key is lowercased here to match eval, giving "saverowset".
			functionTable.put("saveRowSet".toLowerCase(), new InsertSQLFunction(this, (byte) 0));
			functionTable.put("changepwd", new ChangePasswordFunction(this, (byte) 0));
			functionTable.put("getalltemname", new ListFilesFunction(this, (byte) 0));
			functionTable.put("batchdeletebill", new DeleteObjectFunction3(this, (byte) 0));
			functionTable.put("getallcount", new RowCountFunction(this, (byte) 0));
			functionTable.put("throwerror", new ThrowErrorFunction(this, (byte) 0));
			functionTable.put("getallinstance", new OAFormulaFunction(this, (byte) 0));
			functionTable.put("getdoreadcount", new OATodoCountFunction(this, (byte) 0));
		}
	}

	/**
	 * Keys come back in TreeMap order, that is sorted ascending.
	 */
	public String[] getNames() {
		return (String[]) functionTable.keySet().toArray(new String[0]);
	}

	public Object eval(MBillContext context, String name, Object[] args) {
		try {
			// Lowercasing makes lookup case-insensitive, so "ThrowError" and "throwerror" reach
			// the same entry.
			name = name.toLowerCase();
			IMidFunctionImpl function = (IMidFunctionImpl) functionTable.get(name);
			if (function == null) {
				// Thrown inside the try, so it too leaves through dealEx.
				throw new RuntimeException("unkown function:" + name);
			} else {
				return function.eval(context, name, args);
			}
		} catch (Throwable e) {
			// Any Throwable, checked or not, leaves as whatever dealEx returns.
			throw BKException.dealEx(e);
		}
	}

	// Follows the chain of incoming-message instances, appending each found instance id to ids.
	public final String collectLinkedInstanceIds(MBillContext context, String ids, int instanceId) throws Throwable {
		// Each pass runs one query and uses only the first row; the loop returns as soon as a
		// query yields no row. Example: ids "5" with instanceId 5, then hits 9 and 12, then no
		// row, returns "5,9,12".
		while (true) {
			String sql = "select instanceid from wf_reserve where billid=(select srcid from scm_incomingmsghead where billid in (select billid from wf_reserve where instanceid=" + instanceId + ")) and metaKey='incomingMsg'";
			BKRowSet resultSet;
			(resultSet = context.getDBM().getResultSet(sql)).bkBeforeFirst();
			if (!resultSet.bkNext()) {
				return ids;
			}

			int nextInstanceId = resultSet.bkGetInt("instanceid");
			ids = ids + "," + nextInstanceId;
			instanceId = nextInstanceId;
		}
	}
}
