package com.vellelia.myerp.dev.common;

/**
 * The login environment a custom action runs in.
 */
public interface IEnv {

	String getDSN();

	int getCorpID();

	int getClusterID();

	int getDBType();

	int getRoleID();

	int getOperatorID();
}
