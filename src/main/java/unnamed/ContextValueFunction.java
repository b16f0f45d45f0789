package unnamed;

import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

final class ContextValueFunction implements IBaseUIFunctionImpl
{
	private ContextValueFunction(UIFunctionRegistry2 registry)
	{
	}

	/**
	 * Returns the percent value (mode) of the current shape of the diagram panel held in context
	 * slot 1. The name and arguments are ignored.
	 */
	@Override
	public final Object eval(UIExpContext expContext, String funcName, Object[] params)
	{
		PlanDiagramPanel gtd = (PlanDiagramPanel) expContext.getContext(1);

		return gtd.currentShape.mode;
	}

	ContextValueFunction(UIFunctionRegistry2 registry, byte b)
	{
		this(registry);
	}
}
