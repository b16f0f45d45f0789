/*
 * Costs first-in-first-out using CostingByBatchNo's batch-by-batch rules unchanged.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;

public class CostingFirstInFirstOut extends CostingByBatchNo{
	public CostingFirstInFirstOut(Env env) {
		super(env);
	}
}
