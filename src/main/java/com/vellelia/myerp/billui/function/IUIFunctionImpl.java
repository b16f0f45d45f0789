/*
 * Evaluation part of IUIFunction alone: it runs a named function with arguments against a bill
 * viewer.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;

public interface IUIFunctionImpl {
	Object eval(BillViewer ui, String name, Object[] args) throws Throwable;

}
