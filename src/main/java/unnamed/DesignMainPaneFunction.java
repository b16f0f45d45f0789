/*
 * UI function whose eval opens the bill pane keyed ##MgtDesignMainPane## through the shared
 * PerspectiveManager and returns Boolean true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class DesignMainPaneFunction implements IUIFunctionImpl {
    
    private DesignMainPaneFunction(DesignerFormula designerFormula){
    
    }

    @Override
    public final Object eval(BillViewer billViewer,String par2String,Object[] par3ArrayOfObject) {
			PerspectiveManager.instance.openBillPane(
					"##MgtDesignMainPane##",
							true,
							null,
							null);        
        return true;
    }

    /**
     * Public entry point, where the marker byte only selects this overload.
     */
    public DesignMainPaneFunction(DesignerFormula designerFormula, byte marker) {
        this(designerFormula);
    }
}
