/*
 * Declares a callback that receives a JDBC ResultSet.
 */
package com.vellelia.myerp.db;

import java.sql.ResultSet;

public interface IDBListener {
  public void listen(ResultSet _rst);
}
