/*
 * A UI formula function that finds the head control named by its first argument, treats its focus
 * component as a RichTextHostPanel, and returns the text of that panel's JTextPane.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.expression.ExpressionFunction;

import javax.swing.JTextPane;

public final class TextPaneTextFunction implements IUIFunctionImpl {
	private TextPaneTextFunction(ExpressionFunction function) {
	}

	/**
	 * The byte parameter is ignored; it only selects this public constructor over the private one.
	 */
	public TextPaneTextFunction(ExpressionFunction function, byte b) {
		this(function);
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) {
		String controlKey = VarUtil.toString(args[0]);
		// Throws ClassCastException if the control's focus component is not a RichTextHostPanel.
		RichTextHostPanel panel = (RichTextHostPanel) viewer.getBillForm()
				.getHeadCtrl(controlKey).toFocusComponent();
		JTextPane pane = panel.getTextPane();
		return pane.getText();
	}
}
