/*
 * UI formula function that disregards its viewer, name and arguments and returns
 * BillKey2ID.getRangeMaxID().
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class RangeMaxIdFunction implements IUIFunctionImpl {
    private RangeMaxIdFunction(DesignerFormula formula) {
    }

    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) {
        return BillKey2ID.getRangeMaxID();
    }

    /**
     * Delegates to the private constructor; neither constructor stores the formula.
     */
    public RangeMaxIdFunction(DesignerFormula formula, byte unused) {
        this(formula);
    }
}
