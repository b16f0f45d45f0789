/*
 * Single-method contract that returns a raw Iterator, so callers cast each element themselves.
 */
package com.vellelia.myerp.billdesign.bill.formula;

import java.util.Iterator;

public interface IMetaDataContainer {
	public Iterator metaDataFormulaIterator();
}
