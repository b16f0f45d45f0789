package unnamed;

import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.billui.expdef.IBaseUIFunctionImpl;
import com.vellelia.myerp.billui.expdef.UIExpContext;

/**
 * dbquery: runs the query given by the arguments and returns its value, like the row set variant
 * dbqueryrowset. The registry argument is ignored and the byte constructor only delegates.
 */
final class DbQueryFunction implements IBaseUIFunctionImpl {
	private DbQueryFunction(final UIFunctionRegistry2 registry) {
	}

	@Override
	public final Object eval(final UIExpContext context, final String name, final Object[] args) throws Throwable {
		// The context and name are not used; the query runs against GeometryUtil.env.
		return QueryFunctionHelper.doQuery(GeometryUtil.env, args);
	}

	DbQueryFunction(final UIFunctionRegistry2 registry, final byte accessMarker) {
		this(registry);
	}
}
