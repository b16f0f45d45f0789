/*
 * Prepares the workflow environment by checking the database through the context's DB manager and
 * then initializing workflow configuration; it is synchronized, so concurrent calls run one at a
 * time.
 */
package com.vellelia.myerp.workflow.engine;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.db.DBChecker;

public class WFEnvInitHelper {

	public static synchronized final void Init(MBillContext context) throws Throwable {

		DBChecker.check(context.getDBM());

		BPMConfigUtil.InitWFEnv(context);

	}
}
