/*
 * Workflow function that reads the ParentID of the organization whose ID is args[0] from the
 * organization table named by the workflow dictionary helper. A null ID or a missing row gives -1,
 * and an empty table name throws a BKError.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDicsHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

// 根据组织ID获得父组织ID
public final class WorkflowParentIdFunction implements IWorkflowMidFunctionImpl {

	public WorkflowParentIdFunction(WorkflowMidFunction it) {
	}

	@Override
	public final Object eval(MWorkflowExecContext ec, String functionCall,
			Object[] args) throws Throwable {
		// args[0] must be an Integer or null; any other type fails the cast with a
		// ClassCastException.
		Integer organizationId = (Integer) args[0];
		if (organizationId == null) {
			return -1;
		}

		Integer parentId = -1;
		DBManager dbm = ec.getDBM();
		WorkflowDicsHelper dicsHelper = new WorkflowDicsHelper(ec
				.getBillMetaData(), null);
		String tableName = dicsHelper.getOrganizationTableName();
		if (!tableName.isEmpty()) {
			String sql = "select ParentID from " + tableName + " where ID="
					+ organizationId;
			BKRowSet rs2 = dbm.getResultSet(sql);
			if (rs2.bkSize() > 0) {
				rs2.bkFirst();
				parentId = rs2.bkGetInt("ParentID");
			}
			// The row set is closed before returning, whether or not a row was found.
			rs2.close();
			return parentId;
		}
		throw new BKError(App.t("没有定义工作流引擎中的必要的字典关联"));
	}
}
