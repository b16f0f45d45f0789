package com.vellelia.myerp.dev.mid;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.common.IEnv;

/**
 * Middle-tier context handed to custom actions: the environment, the current document, the
 * transaction and the database.
 */
public interface IMidContext {

	IMidContext newMidContext();

	IEnv getEnv();

	IDocument getDocument();

	void setDocument(IDocument doc) throws Throwable;

	void setComplete();

	void setFail();

	void close();

	int executePrepareUpdate(String sqlStmt, Object[] objs);

	void executeUpdate(String sqlStmt);

	BKRowSet getPrepareResultSet(String sql, Object[] objs);

	BKRowSet getResultSet(String sql);

	void setAttribute(String name, Object value);

	Object getAttribute(String name);
}
