/*
 * Login info for a named user with the guest role and corporation IDs. initEnvParameters builds a
 * full environment through MapLoginUtil from the current DSN, the credentials and the role and
 * corporation names, copies it into this object's own env and returns that env. Failures are
 * converted by BKException.dealEx.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.ILoginInfo;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BKMSysBase.MapLoginUtil;

public class DefaultLoginInfo extends ILoginInfo {

	public DefaultLoginInfo(String str) {
		setUserCode(str);
		setRoleID(EnvUtil.GUEST_ROLEID);
		setCorpID(EnvUtil.GUEST_COPRID);
	}

	public Env initEnvParameters() {

		try {
			Env e = MapLoginUtil.getContextEnv(getEnv().getDSN(),
					getUserCode(), getPassword(), getRoleName(),
					getCorpName(), false);
			super.getEnv().deepClone(e);
			return super.getEnv();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

}
