/*
 * Implements IMidContext on top of an MBillContext, forwarding environment, document, transaction
 * state, SQL and attribute calls to it. Documents cross this boundary wrapped as Document and are
 * unwrapped back to BillDocument. Methods whose underlying calls throw checked exceptions use
 * rethrow, so the original Throwable reaches the caller without being declared or wrapped.
 */
package com.vellelia.myerp.dev.mid;

import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.common.IEnv;
import com.vellelia.myerp.mid.BillMidLib.ItemUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * 业务上下文
 * 
 */
public class MidContext implements IMidContext {

	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private MBillContext billContext;

	public MidContext() {
	}

	public MidContext(MBillContext billContext) {
		this.billContext = billContext;
	}

	@Override
	public IMidContext newMidContext() {
		// The child is built from this context and registered on it, so the parent keeps track of
		// its sub-contexts.
		MBillContext subContext = new MBillContext(billContext);
		this.billContext.addSubContext(subContext);
		return new MidContext(subContext);
	}

	/**
	 * 请求环境
	 * 
	 * @return
	 */
	@Override
	public IEnv getEnv() {
		return this.billContext.getEnv();
	}

	/**
	 * 获取文档模型
	 * 
	 * @return
	 */
	@Override
	public IDocument getDocument() {
		// Builds a new wrapper on each call, but every wrapper shares the same BillDocument.
		return new com.vellelia.myerp.dev.common.Document(this.billContext.getBillDoc());
	}

	/**
	 * 设置当前文档模型
	 * 
	 * @param doc
	 * @throws Throwable
	 */
	@Override
	public void setDocument(IDocument doc) throws Throwable {
		if (doc == null) {
			this.billContext.setBillDoc(null);
		} else {
			// Only Document instances are accepted; any other IDocument implementation raises
			// ClassCastException here.
			com.vellelia.myerp.dev.common.Document document = (com.vellelia.myerp.dev.common.Document) doc;
			this.billContext.setBillDoc(document.getBillDocument());
		}
	}

	/**
	 * 设置批处理运行结束
	 * 
	 */
	@Override
	public void setComplete() {
		try {
			this.billContext.setComplete();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * 设置批处理运行失败
	 * 
	 */
	@Override
	public void setFail() {
		try {
			this.billContext.setFail();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * 关闭单据上下文
	 * 
	 */
	@Override
	public void close() {
		CloseUtil.close(this.billContext);
	}

	/**
	 * 执行非查询的预处理SQL语句
	 * 
	 * @param sqlStmt
	 */
	@Override
	public int executePrepareUpdate(String sqlStmt, Object[] objs) {
		try {
			return this.billContext.getDBM().executePrepareUpdate(sqlStmt, objs);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * 执行非查询的SQL语句
	 * 
	 * @param sqlStmt
	 */
	@Override
	public void executeUpdate(String sqlStmt) {
		try {
			this.billContext.getDBM().executeUpdate(sqlStmt);
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}

	/**
	 * 执行查询的预处理SQL语句
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public BKRowSet getPrepareResultSet(String sql, Object[] objs) {
		try {
			// Query SQL is first passed through convertDBRightsSQL with this context, while the
			// update methods run their SQL unchanged.
			sql = ItemUtil.convertDBRightsSQL(this.billContext, sql);
			return this.billContext.getDBM().getPrepareResultSet(sql, objs);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * 执行查询的SQL语句
	 * 
	 * @param sql
	 * @return
	 */
	@Override
	public BKRowSet getResultSet(String sql) {
		try {
			sql = ItemUtil.convertDBRightsSQL(this.billContext, sql);
			return this.billContext.getDBM().getResultSet(sql);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public Object evaluate(String dataObjectKey, String caller) throws Throwable {
		return this.billContext.evaluate(dataObjectKey, caller);
	}

	public MBillContext getBillContext() throws Throwable {
		return this.billContext;
	}

	@Override
	public void setAttribute(String name, Object value) {
		this.billContext.setAttribute(name, value);
	}
	
	@Override
	public Object getAttribute(String name) {
		return this.billContext.getAttribute(name);
	}

	// 原样抛出异常而无需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
