package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

final class ContextValueFunction implements IBaseUIFunctionImpl
{
	private ContextValueFunction(UIFunctionRegistry2 ufr2)
	{
	}

	/**
	 * Returns the value of the tab data held in context slot 1. The name and arguments are
	 * ignored.
	 */
	@Override
	public final Object eval(UIExpContext uiexpcontext, String s, Object[] aobj)
	{
		BillTabInfo gtd = (BillTabInfo) uiexpcontext.getContext(1);

		return gtd.tabData.value;
	}

	ContextValueFunction(UIFunctionRegistry2 ufr2, byte b)
	{
		this(ufr2);
	}
}
