/*
 * Sets State to 1 in DB_Circulation for one bill and the current operator, and sends no reply. Any
 * failure, checked SQL errors included, is rethrown unchanged through sneakyThrow, so doJob needs
 * no throws clause.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class OpenCCCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public OpenCCCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		try {
			int newBillID = VariantConvertor.toInt(document.getValue(0)); // 获取传递参数billID
			int optID = oContext.getMidBillContext().getEnv().getOperatorID(); // 获取操作者的ID

			// The WHERE clause matches both bill and operator, so other operators' rows for the
			// same bill keep their state. Both values are bound as parameters.
			final String sql = "update DB_Circulation set State=1 where billID=? and OptID=?";
			oContext.getDBM().executePrepareUpdate(sql, new Object[] { newBillID, optID });
			return null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so this throws the original throwable as it is. The RuntimeException return
		// type only lets callers write "throw sneakyThrow(e)" so their branch ends for the
		// compiler.
		throw (T) thrown;
	}
}
