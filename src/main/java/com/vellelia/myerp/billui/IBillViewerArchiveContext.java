/*
 * Expression-evaluating context that also gives an item key for a metadata field and the
 * environment.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.midproxy.Env;

public interface IBillViewerArchiveContext extends IExpEvaluate {
	String getItemKey(BillMetaField bmf) throws Throwable;

	Env getEnv();
}
