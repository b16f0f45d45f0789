/*
 * UI function that reads its first two parameters as strings, the key and the form. It hands a
 * ShowUIRunnable labelled "ShowUI " plus the key to the debug thread manager, then returns true.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

/**
 * ShowUI 界面函数
 * 
 * 在调试线程中执行界面显示
 */
public final class ShowUIFunction implements IUIFunctionImpl
{
    private ShowUIFunction(DesignerFormula formula)
    {
    }

    @Override
    public final Object eval(BillViewer viewer, String name, Object[] params) throws Throwable
    {
        // At least two parameters are required; with fewer, the array access throws.
        String key = VariantConvertor.toString(params[0]);
        String form = VariantConvertor.toString(params[1]);

        DebugThreadManager.instance.runInDebugThread(new ShowUIRunnable(this, "ShowUI " + key, form, key));

        return true;
    }

    /**
     * Public entry to the private constructor; both ignore their arguments.
     */
    public ShowUIFunction(DesignerFormula formula, byte b)
    {
        this(formula);
    }
}
