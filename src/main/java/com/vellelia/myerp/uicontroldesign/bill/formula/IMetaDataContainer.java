/*
 * Gives a raw iterator over the container's metadata formula entries.
 */
package com.vellelia.myerp.uicontroldesign.bill.formula;

import java.util.Iterator;

public interface IMetaDataContainer
{
	public Iterator metaDataFormulaIterator();
}
