/*
 * Branch-end node of type 7; running it only records execution data, passing false as isFinish.
 */
package com.vellelia.myerp.workflow.engine.nodes;

import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class ExecBranchEnd extends abstractExecNode {
	@Override
	public int getType() {
		return 7;
	}
	
	@Override
	protected final void execute(MWorkflowExecContext context) {
		recordExecutionData(context,false);
	}
}
