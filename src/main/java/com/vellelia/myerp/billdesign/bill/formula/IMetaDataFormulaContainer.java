/*
 * Wraps one metadata object and exposes its formulas, both through a raw iterator and by integer
 * index for reading and replacing.
 */
package com.vellelia.myerp.billdesign.bill.formula;

import java.util.Iterator;

public interface IMetaDataFormulaContainer {

  public Object getWrapperMetaData();
 
  public Iterator formulaIterator();

  public Object getFormulaObject(int index);
  public void setFormulaObject(int index, Object formula);

}
