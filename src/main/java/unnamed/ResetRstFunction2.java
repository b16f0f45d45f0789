package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

@SuppressWarnings({ "nls" })
public final class ResetRstFunction2 implements IUIFunctionImpl {

	/**
	 * 构造器
	 * 
	 * @param formula
	 *            公式引擎对象
	 */
	private ResetRstFunction2(DesignerFormula formula) {

	}

	/**
	 * 函数实现
	 * 
	 * @param form
	 *            单据视图
	 * @param functionName
	 *            函数名
	 * @param args
	 *            公式函数执行时实参对象
	 * @return 总是 true
	 */
	@Override
	public final Object eval(final BillViewer form, final String functionName,
			final Object[] args) {
		form.getBillDoc().setRst(1, null);
		return true;
	}

	/**
	 * 构造器（供外部创建实例）
	 * 
	 * @param formula
	 *            公式引擎对象
	 * @param marker
	 *            未使用
	 */
	public ResetRstFunction2(DesignerFormula formula, byte marker) {
		this(formula);
	}

}
