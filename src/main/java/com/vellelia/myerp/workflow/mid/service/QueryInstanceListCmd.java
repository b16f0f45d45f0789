/*
 * Queries workflow instances joined with their reserve rows. The filter depends on how many values
 * the request carries: zero returns all instances, one adds a state list, two add a start-time
 * lower bound, and three add a start-time range. formatStates turns the state list into an SQL IN
 * clause. Any failure is rethrown unchecked.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class QueryInstanceListCmd implements BaseWorkflowService {
	/**
	 * The left join keeps instances that have no WF_Reserve row. The trailing space lets a where
	 * clause follow directly.
	 */
	private static String baseSql = "select * from WF_Instance left join WF_Reserve on WF_Instance.instanceID=WF_Reserve.instanceID ";
	/**
	 * Every branch appends this, so rows always come back in instance ID order.
	 */
	private static String orderBySql = " order by WF_Instance.instanceID";
	private WorkflowDocument document = null;

	public QueryInstanceListCmd(WorkflowDocument doc) {
		this.document = doc;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext oContext) {
		try {
			DBManager dbm = oContext.getDBM();
			WorkflowDocument ret = new WorkflowDocument();
			ret.setCmdID(document.getCmdID());

			BKRowSet rs;
			// Four or more values fall through to the parameter error at the end.
			if (document.getValueCount() == 0) {
				// 空参数查询全部
				rs = dbm.getResultSet(baseSql + orderBySql);
			} else if (document.getValueCount() == 1) {
				// 查询对应State的值的实例
				rs = dbm.getResultSet(baseSql + "where  WF_Instance.instanceState in" + formatStates() + orderBySql);
			} else if (document.getValueCount() == 2) {
				// 查询对应State的值的实例
				// 查询在某个日期段后的实例
				String sql = baseSql + "where  WF_Instance.instanceState in" + formatStates()
						+ " and WF_Instance.startTime>?" + orderBySql;
				// The second value must be a java.util.Date. It is wrapped in java.sql.Timestamp
				// for binding to the placeholder.
				Date theTime = (Date) document.getValue(1);
				rs = dbm.getPrepareResultSet(sql, new Object[] { new Timestamp(theTime.getTime()) });
			} else if (document.getValueCount() == 3) {
				// 查询对应State的值的实例
				// 查询在某个日期段的实例
				String sql = baseSql + "where  WF_Instance.instanceState in" + formatStates()
						+ " and WF_Instance.startTime  between ? and ? " + orderBySql;
				// SQL BETWEEN is inclusive, so instances started exactly at either bound are
				// returned.
				Date startTime = (Date) document.getValue(1);
				Date endTime = (Date) document.getValue(2);

				rs = dbm.getPrepareResultSet(sql,
						new Object[] { new Timestamp(startTime.getTime()), new Timestamp(endTime.getTime()) });
			} else {
				throw new BKError("错误的参数");
			}

			ret.addRowSet(rs);
			return ret;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Turns the first request value, an ArrayList of Integer states, into an IN list; for example,
	 * [1, 3, 5] becomes "(1,3,5)". An empty list raises BKError instead of producing an empty
	 * list.
	 */
	private String formatStates() {
		@SuppressWarnings("unchecked")
		ArrayList<Integer> states = (ArrayList<Integer>) document.getValue(0);
		if (states.size() == 0) {
			throw new BKError("实例状态参数为空");
		}

		String statesStr = "";

		for (int state : states) {
			// Only the first element opens the parenthesis and later ones get a comma prefix, so
			// no leading comma appears.
			statesStr = statesStr.isEmpty() ? "(" + state : statesStr + "," + state;
		}

		statesStr += ")";
		return statesStr;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
