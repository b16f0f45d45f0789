/*
 * Deletes the WF_Delegate row whose id comes from value 0 of the request, after converting it to
 * int, and returns no reply document.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class DeleteDelegateDataCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;
	
	public DeleteDelegateDataCmd(WorkflowDocument doc) {
		this.document = doc;
	}
	
	@Override
	public WorkflowDocument doJob(MWorkflowExecContext context) {
		try {
			int id = VariantConvertor.toInt(this.document.getValue(0));
			String sql = "delete from WF_Delegate where id=?";
			DBManager dbm = context.getDBM();
			
			// The id is bound as a parameter. If no row has that id, the delete affects nothing.
			dbm.executePrepareUpdate(sql, new Object[]{Integer.valueOf(id)});
			return null;
		} catch (Throwable e) {
			// Any Throwable, including checked SQL errors, leaves unwrapped because doJob declares
			// none.
			throw sneakyThrow(e);
		}
	}

	// Rethrows checked exceptions that doJob does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
