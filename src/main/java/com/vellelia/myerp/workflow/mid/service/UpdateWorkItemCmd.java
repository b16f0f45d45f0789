/*
 * Applies a submitted work item to an instance. Value 0 is the WorkItem, and each later value is a
 * Var whose value is stored through WorkflowVarHelper under its node key and variable key. After
 * the variables are set, environment data is copied from the document into the context.
 * WorkItemHelper.doUpdate, called with true as its last argument, then produces the result.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.common.transmission.Var;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.mid.base.AbstactInstanceCmd;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.base.WorkflowContextUtil;
import com.vellelia.myerp.workflow.mid.base.WorkflowVarHelper;

import java.text.ParseException;

public class UpdateWorkItemCmd extends AbstactInstanceCmd {

	public UpdateWorkItemCmd(WorkflowDocument document) {
		super(document);
	}

	@Override
	public WorkflowDocument callback(WFInstance instance, MWorkflowExecContext execContext) throws ParseException {
		//获取工作项
		WorkItem item = (WorkItem) document.getValue(0);
		// 取出其余的变量并设置变量值
		if (document.getValueCount() > 1) {
			for (int i = 1; i < document.getValueCount(); i++) {
				Var var = (Var) document.getValue(i);
				// The debug line joins node key, variable key and value with no separator.
				DebugUtil.debug(var.nodeKey + var.varKey + var.value);
				WorkflowVarHelper.setVarValue(execContext, var.nodeKey, var.varKey, var.value);
			}
		}
		// 从文档中提取环境信息
		WorkflowContextUtil.extractEnv(document, execContext);
		return WorkItemHelper.doUpdate(execContext, instance, item, document, true);
	}

}
