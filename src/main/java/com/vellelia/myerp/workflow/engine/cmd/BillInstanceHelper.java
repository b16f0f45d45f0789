/*
 * Finds the workflow instance linked to a bill, returning -1 when none is found. The
 * MWorkflowExecContext overload first reads WorkFlow_InstanceID from the bill already held in the
 * document cache, then falls through to the MBillContext overload. That overload does the same
 * with the context's current bill document, then falls back to the database. There, primary links
 * in WF_InstanceDoc for the bill and doc type are loaded, and the first whose WF_Instance mode is
 * in a given mode set is picked. The sub and binding lookups skip the in-memory checks and only
 * differ in the mode set.
 */
package com.vellelia.myerp.workflow.engine.cmd;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.InstanceMode;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.mid.base.ContextDocumentCache;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 用于快速查找单据关联的实例信息
 */
public class BillInstanceHelper {
	/**
	 * Mode sets passed to selectInstanceByMode: STANDALONE_MODES accepts only MAIN instances,
	 * SUB_MODES accepts the two sub modes, and BINDING_MODES accepts all three.
	 */
	private static final int[] STANDALONE_MODES = new int[] { InstanceMode.MAIN };
	private static final int[] SUB_MODES = new int[] { InstanceMode.SUB_DEP, InstanceMode.SUB_SYNC };
	private static final int[] BINDING_MODES = new int[] { InstanceMode.MAIN, InstanceMode.SUB_DEP, InstanceMode.SUB_SYNC };

	public static int getInstanceIDByBillID(MWorkflowExecContext midRichContext, int billID, int docType) {
		// 从当前cache里获取
		ContextDocumentCache documentCache = midRichContext.getDocumentCache();
		DocumentMid documentMid = documentCache.getExistDocument(midRichContext, billID);
		if (documentMid != null) {
			int instanceID = VarUtil.toInt(documentMid.getFieldValue("WorkFlow_InstanceID"));
			// -1 in the field means the cached bill carries no instance, so the lookup continues
			// instead of returning it.
			if (instanceID != -1) {
				return instanceID;
			}
		}

		// 从数据库里查
		MBillContext midContext = midRichContext.getMidBillContext();
		return getInstanceIDByBillID(midContext, billID, docType);
	}

	public static int getInstanceIDByBillID(MBillContext midContext, int billID, int docType) {
		try {
			// 先从当前单据取，取不到再按独立实例的模式从数据库里查
			BillDocument billDocument = midContext.getBillDoc();
			int instanceID = -1;
			// The bill document only counts if it is the same bill; a context holding another bill
			// goes straight to the database.
			if (billDocument != null && billDocument.getBillID() == billID) {
				instanceID = VarUtil.toInt(billDocument.GetFieldValueByKey("WorkFlow_InstanceID"));
				if (instanceID != -1) {
					return instanceID;
				}
			}

			ArrayList instanceIDs = findInstanceIDs(midContext, billID, docType);

			// Only MAIN instances are accepted here, so a bill linked only to sub instances yields
			// -1.
			instanceID = selectInstanceByMode(midContext, instanceIDs, STANDALONE_MODES);

			return instanceID;
		} catch (Throwable t) {
			// Rethrows checked database exceptions unchanged even though this method declares
			// none.
			throw sneakyThrow(t);
		}
	}

	public static int getSubInstanceIDByBillID(MBillContext midContext, int billID, int docType) throws Throwable {
		ArrayList instanceIDs = findInstanceIDs(midContext, billID, docType);
		int instanceID = selectInstanceByMode(midContext, instanceIDs, SUB_MODES);
		return instanceID;
	}

	public static int getBindingInstanceIDByBillID(MBillContext midContext, int billID, int docType) throws Throwable {
		ArrayList instanceIDs = findInstanceIDs(midContext, billID, docType);
		int instanceID = selectInstanceByMode(midContext, instanceIDs, BINDING_MODES);
		return instanceID;
	}

	private static ArrayList findInstanceIDs(MBillContext midContext, int billID, int docType) throws Throwable {
		DBManager dbm = midContext.getDBM();
		String sql = "select instanceID from WF_InstanceDoc where isprimary=1 and billID=? and  docType=?";
		BKRowSet rowSet = dbm.getPrepareResultSet(sql, new Object[] {billID,docType});
		ArrayList instanceIDs = new ArrayList();
		// The size check avoids moving to the first row of an empty set; no rows gives an empty
		// list.
		if (rowSet.bkSize() > 0) {
			rowSet.bkFirst();
			while (!rowSet.bkIsAfterLast()) {
				instanceIDs.add(rowSet.bkGetInt(1));
				rowSet.bkNext();
			}
		}
		rowSet.close();

		return instanceIDs;
	}

	/**
	 * Returns the first ID, in list order, whose WF_Instance mode is in modes. For example, with
	 * IDs [7, 9] where 7 is SUB_DEP and 9 is MAIN, STANDALONE_MODES gives 9 and SUB_MODES gives 7.
	 * One prepared statement is reused for every ID.
	 */
	private static int selectInstanceByMode(MBillContext midContext, ArrayList instanceIDs, int[] modes) throws Throwable {
		// 过滤找出模式符合的
		PreparedStatement st = midContext.getDBM().getConnection().prepareStatement("select instanceMode from WF_Instance where instanceID=?");
		ResultSet rs;
		Integer instanceID;
		for (Iterator iterator = instanceIDs.iterator(); iterator.hasNext();) {
			instanceID = (Integer) iterator.next();
			st.setInt(1, instanceID);
			rs = st.executeQuery();
			// IDs with no WF_Instance row are skipped.
			if (rs.next()) {
				Integer mode = rs.getInt(1);
				for (int i : modes) {
					// mode is boxed, so i is autoboxed and the values are compared.
					if (mode.equals(i)) {
						rs.close();
						st.close();
						return instanceID;
					}
				}
			}
			rs.close();
		}

		st.close();
		// An empty list, or no matching mode, gives -1.
		return -1;
	}

	// 不声明地抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
		// return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
