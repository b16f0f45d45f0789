/*
 * A workflow function that runs the SQL in its first argument and returns the first column of
 * every row as a list of integers. For example, rows 5, 7 and 9 give [5, 7, 9].
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

import java.util.ArrayList;
import java.util.List;

public final class SqlParticipantIdsFunction implements IWorkflowMidFunctionImpl {
	public SqlParticipantIdsFunction(WorkflowMidFunction wf) {
	}

	@Override
	public final Object eval(final MWorkflowExecContext wfCtx, final String funName, final Object[] args) {
		final String sql = (String) args[0];
		try {
			final BKRowSet rs = wfCtx.getDBM().getResultSet(sql);
			final List<Integer> result = new ArrayList<Integer>();
			// An empty result gives an empty list, not null.
			if (rs.bkSize() > 0) {
				rs.bkFirst();
				while (!rs.bkIsAfterLast()) {
					result.add(rs.bkGetInt(1));
					rs.bkNext();
				}
			}
			return result;
		} catch (Throwable e) {
			DebugUtil.error(e);
			throw new BKError("取得参与者时sql执行错误:" + sql);
		}
	}
}
