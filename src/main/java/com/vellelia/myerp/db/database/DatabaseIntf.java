/*
 * Describes a database source: its connection settings, a label, an optional DataSource, and how
 * to open a JDBC connection.
 */
package com.vellelia.myerp.db.database;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface DatabaseIntf {

	Connection getConnection() throws SQLException;

	String getLabel();

	DataSource getDataSource();

	String getDriver();

	String getURL();

	String getUserName();

	String getPassword();

}
