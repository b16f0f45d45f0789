/*
 * Decides whether a search index should be built for a data table. A missing Env or a true
 * ENFORCE_NO_INDEX value rules it out; otherwise the indexer invoker decides.
 */
package com.vellelia.myerp.common.search;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IBillDocIndexerInvoker;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;

public class SearchUtil {
	public static final String ENFORCE_NO_INDEX = "ENFORCE_NO_INDEX";

	public static boolean isEnforceNoIndex(IContext ctx) {
		Env env = ctx.getEnv();
		// No Env counts as enforcing no index.
		if (env == null)
			return true;
		return VarUtil.toBoolean(env.getEnvValue(ENFORCE_NO_INDEX));
	}

	public static boolean isCreateIndex(IContext ctx, IBillDocIndexerInvoker searcher,String dataTable) throws Throwable {
		try {
			if (isEnforceNoIndex(ctx))
				return false;
			if (searcher == null) {
				return false;
			} else {
				if (!searcher.canCreateIndex(ctx, dataTable)) {
					return false;
				}else{
					return true;
				}
			}
		} catch (NoClassDefFoundError e) {
			DebugUtil.error(e.getMessage());
			return false;
		} catch (ClassNotFoundException e) {
			DebugUtil.error(e.getMessage());
			return false;
		}
	}
	
}
