/*
 * UI expression function that runs a query through QueryFunctionHelper.
 */
package unnamed;

import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

final class QueryFunction implements IBaseUIFunctionImpl {

    private QueryFunction(UIFunctionRegistry2 parent) {
        super();
    }

    @Override
    public final Object eval(UIExpContext uiExpContext, String functionName, Object[] args) throws Throwable {
        // Passes the static GeometryUtil.env and the raw args to the helper; any Throwable it
        // raises propagates to the caller.
        return QueryFunctionHelper.doQuery(GeometryUtil.env, args);
    }

    QueryFunction(UIFunctionRegistry2 parent, byte marker) {
        this(parent);
    }
}
