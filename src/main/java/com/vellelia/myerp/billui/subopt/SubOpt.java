/*
 * Contract for a single UI sub-operation, run with the shared operation context and the Opt
 * carrying its parameters.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public interface SubOpt {
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable;
}
