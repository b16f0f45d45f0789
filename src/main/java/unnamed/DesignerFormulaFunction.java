/*
 * UI function that converts its first argument to a string and returns
 * DesignerUtil.buildFieldCaptions for that text; neither constructor stores anything.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class DesignerFormulaFunction implements IUIFunctionImpl {
	private DesignerFormulaFunction(DesignerFormula formula) {
	}

	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) {
		// args must hold at least one element, or indexing throws ArrayIndexOutOfBoundsException.
		String text = VariantConvertor.toString(args[0]);
		return DesignerUtil.buildFieldCaptions(text);
	}

	public DesignerFormulaFunction(DesignerFormula formula, byte marker) {
		this(formula);
	}
}
