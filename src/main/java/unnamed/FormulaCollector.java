/*
 * Collects FormulaValueChange entries in insertion order for one formula container. The
 * constructor stores the container and a fresh empty list.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bill.formula.IMetaDataFormulaContainer;

import java.util.ArrayList;

final class FormulaCollector {
    ArrayList formulas = null;
    IMetaDataFormulaContainer container = null;

    public FormulaCollector(IMetaDataFormulaContainer container) {
        this.formulas = null;
        this.container = null;
        this.container = container;
        this.formulas = new ArrayList();
    }

    public final void addFormula(FormulaValueChange f) {
        // Duplicates and nulls are kept.
        this.formulas.add(f);
    }
}
