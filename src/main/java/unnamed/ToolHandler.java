/*
 * Tool bar handler that switches perspectives and evaluates expressions through the owner.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.toolbar.IToolHandler;

final class ToolHandler implements IToolHandler {
    private MainApplet owner;

    ToolHandler(MainApplet owner) {
        this.owner = owner;
    }

    @Override
    public final void setPerspective(int perspective) {
        // Perspective 3 opens the bill viewer in a browser instead of going to the design helper's
        // select.
        if (perspective == 3) {
            BillViewerRegistry.openViewerInBrowser();
        } else {
            DesignerUtil.getDesignHelper().select(perspective);
        }

    }

    @Override
    public final Object runExp(String expression, String context) {
        // Passes the expression and context unchanged to the owner's eval and returns its result.
        return this.owner.eval(expression, context);
    }
}
