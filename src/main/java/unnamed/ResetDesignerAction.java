/*
 * UI function that resets the state of the currently active design pane, looked up through
 * PerspectiveManager.instance.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class ResetDesignerAction implements IUIFunctionImpl {
        private ResetDesignerAction(DesignerFormula designerFormula) {
        }

        @Override
        public final Object eval(BillViewer bctx, final String account, final Object[] args) {
            AbstractDesignPane activatePanel = PerspectiveManager.instance.getActivePane();
            // With no active pane nothing is reset, yet eval still returns true.
            if (activatePanel != null) {
                activatePanel.resetState();
            }
            return true;
        }

        /**
         * The byte and formula arguments are not kept.
         */
        public ResetDesignerAction(DesignerFormula designerFormula, byte b) {
            this(designerFormula);
        }
    }
