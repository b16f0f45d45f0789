/*
 * Expression evaluator whose UI function hook registers the workflow function set held by
 * WorkflowUIFunction.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

import com.vellelia.myerp.billui.expdef.UIExpContext;

import unnamed.UIExpEvaluater;

public class WorkflowUIExp extends UIExpEvaluater {

	public WorkflowUIExp(UIExpContext context) {
		super(context);
	}

	@Override
	public void registerUIFunctions() {
		registerFunction(new WorkflowUIFunction());
	}
}
