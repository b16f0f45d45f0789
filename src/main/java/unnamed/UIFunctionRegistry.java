package unnamed;

import com.vellelia.myerp.billui.expdef.UIExpContext;

public final class UIFunctionRegistry extends UIExpEvaluater
{

    public UIFunctionRegistry(UIExpContext context)
    {
        super(context);
    }

    public final void registerUIFunctions()
    {
        // Registers UIFunctionRegistry2 through the inherited registerFunction on this evaluator.
        registerFunction(new UIFunctionRegistry2());
    }
}
