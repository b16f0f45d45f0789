/*
 * Returns the caret offset of a rich-text head control on the viewer's bill form, or 0 when no
 * form is loaded. The control is looked up by the key in the first argument, and its focus
 * component is cast to reach the text pane.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.expression.ExpressionFunction;

import javax.swing.JTextPane;

public final class CaretPositionFunction implements IUIFunctionImpl {
	private CaretPositionFunction(ExpressionFunction function) {
		super();
	}

	@Override
	public final Object eval(BillViewer viewer, String paramName, Object[] args) {
		String key = VarUtil.toString(args[0]);
		if (viewer.getBillForm() == null) {
			return 0;
		} else {
			// The focus component of the named head control must be a RichTextHostPanel; any other
			// component makes this cast throw ClassCastException.
			RichTextHostPanel ctrl = (RichTextHostPanel) (viewer.getBillForm().getHeadCtrl(key)).toFocusComponent();
			JTextPane textPane = ctrl.getTextPane();
			System.out.println("getCaretPosition4RichTextImpl:" + textPane.getCaretPosition());
			return textPane.getCaretPosition();
		}
	}

	public CaretPositionFunction(ExpressionFunction function, byte ignored) {
		this(function);
	}
}
