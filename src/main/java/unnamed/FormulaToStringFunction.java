package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

public final class FormulaToStringFunction implements IUIFunctionImpl {

	private FormulaToStringFunction(DesignerFormula it) {
	}

	/**
	 * Returns the first argument converted to a string; args must hold at least one element.
	 */
	@Override
	public final Object eval(BillViewer bdv, String formulaCall, Object[] args) {
		return VariantConvertor.toString(args[0]);
	}

	/**
	 * The tag is ignored; this only forwards to the private constructor.
	 */
	public FormulaToStringFunction(DesignerFormula it, byte tag) {
		this(it);
	}
}
