/*
 * Source editor contract, told which table name to edit.
 */
package com.vellelia.myerp.billdesign.bill;

public abstract interface ISourceEditor {
  public abstract void setTableName(String tableName);
}
