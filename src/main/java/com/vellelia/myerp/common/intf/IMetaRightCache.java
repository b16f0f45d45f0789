package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.common.midproxy.Env;

/**
 * Cache of the meta rights of the role lists, per data source.
 */
public interface IMetaRightCache {

	/** Drops the rights cached for the role list key of the data source of env. */
	public void clearMetaRight(String key, Env env);

	/** The rights of the roles of env; isForce reloads them. */
	public MetaRight getMetaRight(Env env, boolean isForce);
}
