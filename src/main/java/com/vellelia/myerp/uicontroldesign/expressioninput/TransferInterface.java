package com.vellelia.myerp.uicontroldesign.expressioninput;

import unnamed.FormulaPropertyBag;

/**
 * Maps a key to formula, variable or constant text, its formula properties, and an example.
 */
public interface TransferInterface
{

	public String transferFormula(String key);
	public String transferVariable(String key);
	public String transferConstandNumeric(String key);
	public FormulaPropertyBag getFormula(String key);
	public String getExample(String key);
}
