/*
 * Keeps the rowset passed to beginAlter and closes it in comitAlter, so beginAlter must be called
 * first.
 */
package com.vellelia.myerp.common.rowset;

import java.sql.SQLException;

public class CAlterRecordSet {
  private BKRowSet rowSet;
  public void beginAlter(BKRowSet rowSet){
	  this.rowSet=rowSet;
  }
  public void alertField(String fileName,int dataType,Object...param){
	  
  }
  public void comitAlter() throws SQLException{
	  this.rowSet.close();
  }
}
