/*
 * Table of the built-in workflow functions that MWorkflowFormula registers. The constructor maps
 * each lower-case function name to an implementation object that is given this dispatcher. eval
 * lower-cases the requested name, looks it up and delegates to that object's eval. getNames
 * reports the keys, and the IWorkflowContext overload casts its context to MWorkflowExecContext
 * before taking the same path.
 */
package com.vellelia.myerp.workflow.mid.function;

import com.vellelia.myerp.mid.BillMidLib.IWorkflowContext;
import com.vellelia.myerp.mid.IWorkflowMidFunction;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.util.TreeMap;

import unnamed.SetWorkflowVarFunction;
import unnamed.LastWorkItemUserFunction;
import unnamed.WorkItemEventFunction;
import unnamed.FirstIndependentParticipatorFunction;
import unnamed.CaptionFunction;
import unnamed.ExValueFunction;
import unnamed.WorkflowTrueFunction;
import unnamed.WorkflowParentIdFunction;
import unnamed.CandidateCountFunction;
import unnamed.RestartInstanceFunction;
import unnamed.OperatorOrgLookup;
import unnamed.WorkflowChartFunction;
import unnamed.NodeCustomDataFunction;
import unnamed.LeaderApproverFunction;
import unnamed.ParticipatorIdFunction;
import unnamed.LastExecUserFunction;
import unnamed.WorkitemParticipatorFunc;
import unnamed.WorkItemIdFunction;
import unnamed.WorkflowNodeIdByKeyFunction;
import unnamed.RestartWorkflowFunction;
import unnamed.WorkflowActionFunction;
import unnamed.CandidateUserCheckFunction;
import unnamed.WorkflowDelegateFunction;
import unnamed.TimeOutDataFunction;
import unnamed.WorkflowResultFunction;
import unnamed.WorkItemFunction;
import unnamed.WorkItemIdFunction2;
import unnamed.DefaultOperatorFunction;
import unnamed.WorkflowVarFunction;
import unnamed.SqlParticipantIdsFunction;
import unnamed.WorkflowCustomDataFunction;
import unnamed.ResetNodeWorkItemsFunction;
import unnamed.JudgeResultFunction;

/**
 * 工作流内置函数
 *
 */
public class WorkflowMidFunction implements IWorkflowMidFunction {
	/**
	 * Raw TreeMap from lower-case name to IWorkflowMidFunctionImpl. A second put with the same key
	 * replaces the first entry. Values are cast on lookup, so each one must implement that
	 * interface, or eval fails with ClassCastException.
	 */
	private TreeMap functions = new TreeMap();

	/**
	 * Every key is written in lower case because eval lower-cases the name before lookup, so a
	 * mixed-case key could never be matched. Some implementations also take a byte argument, which
	 * is 0 in each call here.
	 */
	public WorkflowMidFunction() {
		this.functions.put("getnextassignedoperatorcount", new CandidateCountFunction(this, (byte) 0));
		this.functions.put("getworkflowcustomdata", new WorkflowCustomDataFunction(this, (byte) 0));
		this.functions.put("getnodecustomdata", new NodeCustomDataFunction(this, (byte) 0));
		this.functions.put("gettimeoutcustomdata", new TimeOutDataFunction(this, (byte) 0));
		this.functions.put("commiteventworkitem", new WorkflowTrueFunction(this, (byte) 0));
		this.functions.put("querydelegatedata", new WorkflowDelegateFunction(this, (byte) 0));
		this.functions.put("getactiveworkitemparticipator", new FirstIndependentParticipatorFunction(this, (byte) 0));
		this.functions.put("getactivenodecaption", new CaptionFunction(this, (byte) 0));
		this.functions.put("printworkflowevent", new WorkItemEventFunction(this, (byte) 0));

		functions.put("getwfenvvalue", new ExValueFunction(this));
		functions.put("restartinstancebybill", new RestartWorkflowFunction(this));
		functions.put("getwfexecutorbykey", new LastExecUserFunction(this));
		functions.put("getwfnodeidbykey", new WorkflowNodeIdByKeyFunction(this));
		functions.put("disableworkitembynodekey", new ResetNodeWorkItemsFunction(this));
		functions.put("getcreatedparticipator", new ParticipatorIdFunction(this));
		functions.put("getcreatedworkitem", new WorkItemIdFunction2(this));
		functions.put("newworkitemactors", new WorkitemParticipatorFunc(this));
		functions.put("curworkitem", new WorkItemIdFunction(this));
		functions.put("wfvar", new WorkflowVarFunction(this));
		functions.put("setwfvar", new SetWorkflowVarFunction(this));
		functions.put("getjudgeresult", new JudgeResultFunction(this));
		functions.put("checkjudgeresult", new WorkflowResultFunction(this));
		functions.put("getinstanceoperatorid", new DefaultOperatorFunction(this));

		functions.put("getorgid", new OperatorOrgLookup(this));
		functions.put("getorgleader", new LeaderApproverFunction(this));
		functions.put("getsuperiororgid", new WorkflowParentIdFunction(this));

		functions.put("runworkflowclass", new WorkflowActionFunction(this));
		functions.put("getparticipatorfromsql", new SqlParticipantIdsFunction(this));
		functions.put("getlastworkitem", new WorkItemFunction(this));
		functions.put("restartinstance", new RestartInstanceFunction(this));
		functions.put("getnodelastworkitemuserinfo", new LastWorkItemUserFunction(this));
		functions.put("getoaflowchart", new WorkflowChartFunction(this, (byte) 0));
		functions.put("isinnodeassignedoperator", new CandidateUserCheckFunction(this, (byte) 0));
	}

	/**
	 * Finds the implementation by the lower-cased name and passes that lower-cased form, not the
	 * caller's spelling, as its id. For example, eval(ctx, "WfVar", args) finds key "wfvar" and
	 * calls WorkflowVarFunction's eval with id "wfvar". A name that is not in the table raises
	 * RuntimeException carrying the lower-cased name.
	 */
	public Object eval(MWorkflowExecContext context, String name, Object[] args) throws Throwable {
		// A null name fails here with NullPointerException before any lookup.
		String impl = name.toLowerCase();
		IWorkflowMidFunctionImpl ex = (IWorkflowMidFunctionImpl) this.functions.get(impl);
		if (ex == null)
			throw new RuntimeException("unkown function:" + impl);
		return ex.eval(context, impl, args);
	}

	@Override
	public String[] getNames() {
		// Builds a new array on each call. The names come out in ascending order because a TreeMap
		// key set iterates sorted.
		return (String[]) this.functions.keySet().toArray(new String[0]);
	}

	@Override
	public Object eval(IWorkflowContext context, String name, Object[] args) throws Throwable {
		return eval((MWorkflowExecContext) context, name, args);
	}
	
}
