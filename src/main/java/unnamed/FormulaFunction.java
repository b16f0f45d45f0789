/*
 * UI function that ignores its viewer, function name and parameters, calls
 * BillTableActions.editSelectedTable and returns true. The private constructor discards the
 * formula, and the public one only delegates to it, so its byte argument has no effect.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class FormulaFunction implements IUIFunctionImpl
{
    private FormulaFunction(final DesignerFormula designerFormula) {
    }

    @Override
    public final Object eval(final BillViewer billViewer, final String function, final Object[] params) {
        BillTableActions.editSelectedTable();
        return true;
    }

    public FormulaFunction(final DesignerFormula designerFormula, final byte accessMarker) {
        this(designerFormula);
    }
}
