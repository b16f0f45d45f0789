package com.vellelia.myerp.exp.dependence;

import com.vellelia.myerp.exp.ASTFunOp;

/**
 * Functions that report, for a call node, which values the call depends on.
 */
public interface IFunctionParseDepend {

	void parseDepend(String functionName, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable;
}
