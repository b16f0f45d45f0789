/*
 * UI expression function that passes all its arguments, together with the environment held in
 * GeometryUtil.env, to QueryFunctionHelper.doQueryRowSet and returns that result. The context, the
 * name and the registry are not used.
 */
package unnamed;

import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

final class QueryRowSetFunction implements IBaseUIFunctionImpl {
	private QueryRowSetFunction(final UIFunctionRegistry2 registry) {
	}

	@Override
	public final Object eval(final UIExpContext context, final String name, final Object[] args) throws Throwable {
		return QueryFunctionHelper.doQueryRowSet(GeometryUtil.env, args);
	}

	QueryRowSetFunction(final UIFunctionRegistry2 registry, final byte accessMarker) {
		this(registry);
	}
}
