/*
 * Contract for one data check: a title, a rule run against a head id in an Env, and an error
 * result text.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;

public interface IDataCheck {
	public String CheckTitle();
	public boolean CheckRule(Env env, String sHeadID) throws Throwable;//返回值为True没问题
	public String ErrResult();
}
