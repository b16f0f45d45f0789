/*
 * Declares no methods, so implementing it adds no behaviour to a class.
 */
package com.vellelia.myerp.mid.BillMidLib;

public interface IWorkflowContext {
}
