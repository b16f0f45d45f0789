package com.vellelia.myerp.exp.debug;

import com.vellelia.myerp.exp.IExpContext;
import com.vellelia.myerp.exp.SimpleNode;

/**
 * Expression context that can be stepped through by the expression debugger.
 */
public interface IExpContext3 extends IExpContext {

	IExpStep getStep(SimpleNode node) throws Throwable;

	void getStepAfterParasEval(SimpleNode node) throws Throwable;
}
