/*
 * Deletes rows matched by instance ID from a fixed list of workflow tables, either for every
 * instance of one workflow or for a single instance. Both methods walk the same list in its
 * written order and run one parameterized delete per table. Any failure is rethrown unwrapped.
 */
package com.vellelia.myerp.workflow.data;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class WFDataDeleteHelper 
{
	/**
	 * Deletes run in this order, ending with WF_InstanceDoc and then WF_Instance. The names are
	 * concatenated into SQL text, so each entry must be a literal table name.
	 */
	private static final String[] tableNames = {
		"WF_PPAdvance",
		"WF_Reserve",
		"WF_BillSync",
		"WF_JoinInfo",
	    "WF_AutoSubmit",
		"WF_ChildInstanceSync",
		"WF_InstanceSync",
		"WF_Event",
		"WF_TimeOutEvent",
		"WF_DynamicWorkflow",
		"WF_Participator",
		"WF_WorkitemExt_RB",
		"WF_WorkItemExt",
		"WF_WorkItem_RB",
		"WF_WorkItem",
		"WF_NodeCandidateUser",
		"WF_InstanceLog",
		"WF_NodeExecTree",
		"WF_VariableValue",
		"WF_Transition",
		"WF_LatestTransition_RB",
		"WF_LatestTransition",
		"WF_NodeExecution",
		"WF_Node_RB",
		"WF_Node",
		"WF_InstanceDoc",
		"WF_Instance"
	};
	
	public static final void delete(int workflowID, MBillContext context)
	{
		try
		{
			// All IDs are collected and the result set is closed before the first delete.
			ArrayList<Integer> instanceIDs = new ArrayList();
			String sql = "select instanceID from wf_instance where workflowid=?";
			BKRowSet rs = context.getDBM().getPrepareResultSet(sql, new Object[] { workflowID });
			// With no matching instances, each table's statement is prepared and closed without
			// ever being executed.
			if (rs.bkSize() > 0)
			{
				rs.bkFirst();
				while (!rs.bkIsAfterLast())
				{
					instanceIDs.add(rs.bkGetInt(1));
					
					rs.bkNext();
				}
			}
			rs.close();
			for (String tableName : tableNames)
			{
				// The statement is prepared once per table and executed once per instance. For
				// example, 3 instances across these 27 tables give 81 deletes.
				sql = "delete from " + tableName + " where instanceid=?";
				PreparedStatement ps = context.getDBM().getConnection().prepareStatement(sql);
				for (int instanceID : instanceIDs)
				{
					ps.setInt(1, instanceID);
					ps.execute();
				}
				ps.close();
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * SQLException is declared, but sneakyThrow rethrows any Throwable as it is.
	 */
	public static final void deleteInstanceData(int instanceID, MBillContext context) throws SQLException
	{
		try
		{
			String sql = "select ModifyID from Wf_instance where instanceID= " + instanceID;
			
			// 先锁定实例行
			context.getDBM().getResultSetForUpdate(sql);
			
			for (String tableName : tableNames)
			{
				sql = "delete from " + tableName + " where instanceid=?";
				PreparedStatement ps = context.getDBM().getConnection().prepareStatement(sql);
				ps.setInt(1, instanceID);
				ps.execute();
				ps.close();
			}
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	// 将受检异常原样抛出，不做包装
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Erasure makes this cast unchecked, so the original Throwable propagates unwrapped.
		throw (T) thrown;
	}
	
}
