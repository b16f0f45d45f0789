/*
 * Pairs a formula container with a list of FormulaValueChange records. The list starts empty, and
 * add appends records in call order, keeping duplicates.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.formula.IMetaDataFormulaContainer;

import java.util.ArrayList;

final class FormulaList
{
    ArrayList items;
    IMetaDataFormulaContainer container;

    public FormulaList(IMetaDataFormulaContainer metaDataFormulaContainer) {
        items = null;
        container = null;
        container = metaDataFormulaContainer;
        items = new ArrayList();
    }

    public final void add(FormulaValueChange record) {
        items.add(record);
    }
}
