/*
 * A UI function that copies six values from the calling viewer into the viewer returned by
 * DesignerUtil.getRunAllMenuViewer, renaming each field as it goes. The constructors ignore their
 * DesignerFormula argument.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class DesignerValueCopyFunction implements IUIFunctionImpl {
    @Override // com.vellelia.myerp.billui.function.IUIFunctionImpl
    public final Object eval(BillViewer viewer, String functionName, Object[] args) throws Throwable {
        // The target viewer is looked up again on every call rather than stored.
        BillViewer runAllMenuViewer = DesignerUtil.getRunAllMenuViewer();
        runAllMenuViewer.setValue("Caption", viewer.getValue("TextValue"));
        runAllMenuViewer.setValue("Command", viewer.getValue("CommandValue"));
        runAllMenuViewer.setValue("Condition", viewer.getValue("ConditionValue"));
        runAllMenuViewer.setValue("ProgID", viewer.getValue("ProgIDValue"));
        runAllMenuViewer.setValue("CommandStr", viewer.getValue("CommandStrValue"));
        runAllMenuViewer.setValue("SubSysCode", viewer.getValue("SubsysCodeValue"));
        // Returns true only after all six copies. If a setValue throws, the copies already made
        // stay in place and the Throwable propagates.
        return true;
    }

    private DesignerValueCopyFunction(DesignerFormula designerFormula) {
    }

    public DesignerValueCopyFunction(DesignerFormula designerFormula, byte marker) {
        this(designerFormula);
    }
}
