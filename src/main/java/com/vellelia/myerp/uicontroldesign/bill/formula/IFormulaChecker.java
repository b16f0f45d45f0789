/*
 * Checks one formula string and reports whether it passes.
 */
package com.vellelia.myerp.uicontroldesign.bill.formula;

public interface IFormulaChecker
{
	boolean checkFormula(String formula);
}
