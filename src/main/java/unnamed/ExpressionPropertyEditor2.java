/*
 * Edits a string-valued expression property through ExpressionInputDialog. onPropertyChanged
 * captures the property's current string as both the working and the original expression, so it
 * has to run before showDialog. showDialog seeds the dialog with the original text. On
 * confirmation it stores the new expression, sets returnValue to 0 and marks the editor modified;
 * otherwise it sets returnValue to 2. getValue returns the working expression.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billui.bpm.workflow.BillDesignerHelper;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

/**
 * 表达式属性编辑器
 */
public final class ExpressionPropertyEditor2 extends AbstractPropertyDialog {
    private String expression;
    private String originalExpression;
    private Window owner;
    private boolean modified = false;

    public ExpressionPropertyEditor2(Window owner, Dialog.ModalityType modality) {
        // The base class receives no owner; the window is kept here only to parent the input
        // dialog.
        super(null, modality);
        this.owner = owner;
    }

    @Override
    public final void onPropertyChanged(RelationCanvasModel model, PropertyHolder holder, Property prop) {
        super.onPropertyChanged(model, holder, prop);
        expression = (String) prop.value;
        originalExpression = new String(expression);
    }

    @Override
    public final Object getValue() {
        return this.expression;
    }

    @Override
    public final int showDialog() {
        try {
			CurrentBillExpressionPara para =
			    new CurrentBillExpressionPara(BillDesignerHelper.getMetaData(), "", null, BillDesignerHelper
			        .getResourceResolver());
			
			// The owner must be a Frame, because it is cast before the dialog is built.
			ExpressionInputDialog dialog = new ExpressionInputDialog((Frame) owner, originalExpression, para);
			
			putToCenterScreen(dialog);
			
			boolean affirm = dialog.isAffirm();
			
			if (affirm) {
				expression = dialog.getExpression();
				
				returnValue = 0;
				
				modified = true;
			} else
				returnValue = 2;
		} catch (IOException e) {
			// On IOException the trace is printed and returnValue keeps whatever value it already
			// had.
			e.printStackTrace();
		}

		return returnValue;
    }

    /**
     * @return 返回 modified。
     */
    @Override
    public final boolean isModifiy() {
        return modified;
    }
}
