/*
 * Per-database generator of DDL text: column types, primary-key clauses and column additions.
 */
package com.vellelia.myerp.workflow.db.factory;

import com.vellelia.myerp.workflow.db.config.Column;
import com.vellelia.myerp.workflow.db.config.Table;

public interface DBMaker {

	public String getColumnDef(Column obj);
	public String getPK(Table tb);
	public String getColumnAlter(String tabName,Column col);
}
