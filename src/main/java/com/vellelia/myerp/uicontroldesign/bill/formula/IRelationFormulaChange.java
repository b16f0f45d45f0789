/*
 * Formula rewrite hook: replaces oldValue with desValue in bc and returns a boolean result.
 */
package com.vellelia.myerp.uicontroldesign.bill.formula;

import com.vellelia.myerp.common.RefParameter;

public interface IRelationFormulaChange
{
	boolean replace(String bc, final String oldValue, final String desValue, RefParameter bFieldChanged);
}
