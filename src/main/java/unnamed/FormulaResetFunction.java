/*
 * Formula function that, whenever it is evaluated, calls BillTableActions.openXmlFile() and
 * returns Boolean true, whatever viewer, name or arguments it receives.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

/**
 * 打开XML文件的界面函数
 * 
 */
public final class FormulaResetFunction implements IUIFunctionImpl {

	private FormulaResetFunction(DesignerFormula formula) {}

	/**
	 * 打开XML文件，返回true
	 */
	@Override
	public final Object eval(BillViewer viewer, String name, Object[] args) {
		BillTableActions.openXmlFile();
		return Boolean.valueOf(true);
	}

	public FormulaResetFunction(DesignerFormula formula, byte marker) {
		this(formula);
	}
}
