/*
 * Starts a workflow instance like its parent, but reads start actions in a different value layout.
 * The override runs only on the parent's new-instance path.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

public class StartInstanceWithActionCmd extends StartInstanceCmd {

	public StartInstanceWithActionCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	protected final void applyStartArgs(MWorkflowExecContext context) {
		// Value 0 works as a switch: only 1 applies the operators from value 1 and rowset 0, along
		// with the temporary Var from value 2. Any other value leaves the start unchanged.
		if (VariantConvertor.toInt(document.getValue(0)) == 1) {
			// 设置实例操作人
			String strModifyID = VariantConvertor.toString(document.getValue(1));
			startInstance.setAppointOperators(strModifyID, document.getRowSet(0));
			// 设置临时变量
			startInstance.setVar((Var) document.getValue(2));
		}
	}
}
