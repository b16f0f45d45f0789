/*
 * Converts original expression text for formulas, variables and numeric constants, and returns the
 * Formula matching such text.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

public interface TransferInterface
{
	public String transferFormula(String expOriginalContent);
	public String transferVariable(String expOriginalContent);
	public String transferConstandNumeric(String expOriginalContent);
	public Formula getFormula(String expOriginalContent);
}
