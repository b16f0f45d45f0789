/*
 * Expression function whose eval ignores the context and function name, passing the parameters
 * with GeometryUtil.env to QueryFunctionHelper.doQuery and returning its result; both constructors
 * ignore the WorkflowUIFunction.
 */
package unnamed;

import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowUIFunction;

public final class QueryUIFunction implements IBaseUIFunctionImpl 
{

    public QueryUIFunction(WorkflowUIFunction function)
    {
    }

    public final Object eval(UIExpContext context, String function, Object[] params) throws Throwable 
    {
        return QueryFunctionHelper.doQuery(GeometryUtil.env, params);
    }

    public QueryUIFunction(WorkflowUIFunction function, byte unused)
    {
        this(function);
    }
}
