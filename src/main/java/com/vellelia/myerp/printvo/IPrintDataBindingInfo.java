/*
 * Each method takes a caller-supplied list, of formula or field definitions, and returns an int.
 */
package com.vellelia.myerp.printvo;

import java.util.ArrayList;

public interface IPrintDataBindingInfo {

	public abstract int getOutsideFormula(ArrayList<PrintFormulaDef> lstFormulaDef);
	
  public abstract int getAllField(ArrayList<PrintFieldDef> lstDataInfo);
}
