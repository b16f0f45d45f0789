/*
 * Formula function that, on every eval, calls BillTableActions.showBillFormWizard(0, null) and
 * returns Boolean true. It ignores the viewer, the name and the arguments, and both constructors
 * discard the formula.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class ConstantTrueFunction implements IUIFunctionImpl {
    private ConstantTrueFunction(DesignerFormula formula) {
    }

    @Override
    public final Object eval(BillViewer viewer, String funcName, Object[] args) {
        BillTableActions.showBillFormWizard(0, null);
        return true;
    }

    public ConstantTrueFunction(DesignerFormula formula, byte variant) {
        this(formula);
    }
}
