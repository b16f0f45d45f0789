package com.vellelia.myerp.mid.proxy;

import java.sql.Connection;

/**
 * Releases database resources; failures are printed, not thrown.
 */
public class Clear {
	public static void closeConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			if (!connection.isClosed()) {
				connection.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
