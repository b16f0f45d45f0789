/*
 * UI formula function that copies caption, command and related values from the viewer returned by
 * DesignerUtil.getRunAllMenuViewer into the viewer it is evaluated on, storing each under a key
 * ending in "Value".
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class CopyFieldsFunction implements IUIFunctionImpl {
    private CopyFieldsFunction(DesignerFormula formula) {
    }

    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
        BillViewer target = viewer;
        BillViewer source = DesignerUtil.getRunAllMenuViewer();
        // Two keys are renamed on the way, "Caption" to "TextValue" and "SubSysCode" to
        // "SubsysCodeValue"; the others just gain the suffix.
        target.setValue("TextValue", source.getValue("Caption"));
        target.setValue("CommandValue", source.getValue("Command"));
        target.setValue("ConditionValue", source.getValue("Condition"));
        target.setValue("ProgIDValue", source.getValue("ProgID"));
        target.setValue("CommandStrValue", source.getValue("CommandStr"));
        target.setValue("SubsysCodeValue", source.getValue("SubSysCode"));
        // The bookmark is stored as its getI value.
        target.setValue("bkValue", source.getBookMark().getI());
        return true;
    }

    /**
     * The byte argument is ignored, and the private constructor called here ignores the formula.
     */
    public CopyFieldsFunction(DesignerFormula formula, byte unused) {
        this(formula);
    }
}
