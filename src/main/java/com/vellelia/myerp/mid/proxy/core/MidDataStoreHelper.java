/*
 * Callback contract that receives a JDBC Connection for setup.
 */
package com.vellelia.myerp.mid.proxy.core;

import java.sql.Connection;

public interface MidDataStoreHelper {

	void doConnectionSetup(Connection conn);

}
