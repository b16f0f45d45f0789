/*
 * Holds the list of workflow table names and one shared WorkflowInitDatabase. init hands the
 * context to that initializer, and isWorkflowTable tells whether a table name is in the list.
 */
package com.vellelia.myerp.workflow.mid.init;

import com.vellelia.myerp.common.intf.IContext;

public class MapWorkflow {
	/**
	 * Static single instance, so its initialized flag turns every init call after a successful one
	 * into a no-op.
	 */
	private static final WorkflowInitDatabase initDatabase = new WorkflowInitDatabase();
	private static final String[] workflowTables = new String[] {
			"WF_Deployment",
			"WF_Instance",
			"WF_InstanceDoc",
			"WF_InstanceLog",
			"WF_LatestTransition",
			"WF_Node",
			"WF_NodeCandidateUser",
			"WF_NodeExecTree",
			"WF_NodeExecution",
			"WF_Participator",
			"WF_Participator_Policy",
			"WF_Transition",
			"WF_Variable",
			"WF_VoteWorkItem",
			"WF_WorkFlow",
			"WF_WorkFlowGroup",
			"WF_WorkflowLog",
			"WF_WorkFlowMap",
			"WF_WorkflowProcess",
			"WF_WorkflowSeed",
			"WF_WorkflowUserRightsPro",
			"WF_WorkItem",
			"WF_WorkItemExt",
			"WF_WorkItemTree",
			"WF_DicID",
			"WF_DynamicWorkflow",
			"WF_TimeOut",
			"WF_Delegate",
			"WF_Reserve",
			"WF_PPAdvance",
			"WF_JoinInfo",
			"WF_TimeOutEvent",
			"WF_BillSync",
			"WF_InstanceSync",
			"WF_ChildInstanceSync",
			"WF_BillWorkflow",
			"WF_AutoSubmit"
		};
	
	public static void init(IContext context) throws Throwable{
		initDatabase.runInitDatabase(context);
	}
	
	/**
	 * Linear scan that ignores case. For example, isWorkflowTable("wf_workitem") is true, while a
	 * name outside the list, or null, gives false.
	 */
	public static boolean isWorkflowTable(String table){
		int n = workflowTables.length;
		for (int i = 0; i < n; ++i){
			if (workflowTables[i].equalsIgnoreCase(table))
				return true;
		}
		return false;
	}
}
