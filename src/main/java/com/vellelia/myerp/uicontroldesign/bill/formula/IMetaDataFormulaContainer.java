/*
 * Wraps a metadata object and lets callers iterate its formulas, or read and replace one by index.
 */
package com.vellelia.myerp.uicontroldesign.bill.formula;

import java.util.Iterator;

public interface IMetaDataFormulaContainer
{
	Object getWrapperMetaData();
	
	Iterator formulaIterator();
	
	Object getFormulaObject(int index);
	
	void setFormulaObject(int index, Object formulaObject);
}
