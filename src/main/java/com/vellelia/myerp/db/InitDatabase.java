/*
 * Wraps database calls so that a failure from a missing table, field or view runs the subclass's
 * init and then repeats the call once. Each wrapper takes the IDBManager from the IContext and
 * looks for an SQLException in the exception's cause chain; the manager then judges whether the
 * failure is a missing object. A failure on the repeated call goes to the caller. runInitDatabase
 * runs init until it succeeds once per instance. When DataConstant.isNewDesigner is set, instances
 * are tracked weakly so reInit can clear their inited flag.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.lang.ref.WeakReference;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class InitDatabase {

	public InitDatabase() {
		// Weak references let listed instances still be garbage-collected, and the class lock
		// guards lazy creation of the list.
		if (DataConstant.isNewDesigner) {
			synchronized (InitDatabase.class) {
				if (weakInits == null) {
					weakInits = new ArrayList<WeakReference<InitDatabase>>();
				}
				weakInits.add(new WeakReference<InitDatabase>(this));
			}
		}
	}

	private static List<WeakReference<InitDatabase>> weakInits = null;

	/**
	 * Cleared references are skipped, and the next runInitDatabase on each live instance runs init
	 * again.
	 */
	public static void reInit() {
		if (DataConstant.isNewDesigner) {
			if (weakInits == null) {
				return;
			}
			for (WeakReference<InitDatabase> item : weakInits) {
				if (item.get() != null) {
					InitDatabase data = item.get();
					data.inited = false;
				}
			}
		}
	}

	public BKRowSet getPrepareResultSet(IContext ctx,
			String sqlString, Object[] pvalues) throws Throwable {
		IDBManager dbm = ctx.getDBM();
		BKRowSet rs = null;

		try {
			rs = dbm.getPrepareResultSet(sqlString, pvalues);
		} catch (Throwable ex) {
			SQLException sqlEx = getSQLException(ex);
			// init runs under this instance's lock, so concurrent failing callers run it one after
			// another; the inited flag is left unchanged.
			if (sqlEx != null && dbm.isNotExistTableOrFieldOrView(sqlEx)) {
				synchronized (this) {
					initNewTranscation(ctx);
				}
				return dbm.getPrepareResultSet(sqlString, pvalues);
			} else {
				throw ex;
			}
		}
		return rs;
	}

	public PreparedStatement prepareStatement(IContext ctx,
			String sqlString) throws Throwable {
		IDBManager dbm = ctx.getDBM();

		try {
			// Preparing on the manager's connection can itself fail for a missing object, which
			// triggers the same init and retry.
			return dbm.getConnection().prepareStatement(sqlString);
		} catch (Throwable ex) {
			SQLException sqlEx = getSQLException(ex);
			if (sqlEx != null && dbm.isNotExistTableOrFieldOrView(sqlEx)) {
				synchronized (this) {
					initNewTranscation(ctx);
				}
				return dbm.getConnection().prepareStatement(sqlString);
			} else {
				throw ex;
			}
		}
	}

	public int executePrepareUpdateFirst(IContext ctx,
			String sqlString, Object[] pvalues) throws Throwable {
		IDBManager dbm = ctx.getDBM();

		try {
			return dbm.executePrepareUpdate(sqlString, pvalues);
		} catch (Throwable ex) {
			SQLException sqlEx = getSQLException(ex);
			if (sqlEx != null && dbm.isNotExistTableOrFieldOrView(sqlEx)) {
				synchronized (this) {
					initNewTranscation(ctx);
				}
				return dbm.executePrepareUpdate(sqlString, pvalues);
			} else {
				throw ex;
			}
		}
	}

	public BKRowSet getResultSetFirst(IContext ctx, String sqlString)
			throws Throwable {
		IDBManager dbm = ctx.getDBM();
		BKRowSet rs = null;

		try {
			rs = dbm.getResultSet(sqlString);
		} catch (Throwable ex) {
			SQLException sqlEx = getSQLException(ex);
			if (sqlEx != null && dbm.isNotExistTableOrFieldOrView(sqlEx)) {
				synchronized (this) {
					initNewTranscation(ctx);
				}
				return dbm.getResultSet(sqlString);
			} else {
				throw ex;
			}
		}
		return rs;
	}

	/**
	 * Walks getCause starting from ex itself and returns the first SQLException, or null, in which
	 * case callers rethrow ex.
	 */
	private SQLException getSQLException(Throwable ex) {
		Throwable first = ex;
		while (first != null) {
			if (first instanceof SQLException) {
				return (SQLException) first;
			}
			first = first.getCause();
		}
		return null;
	}

	public BKRowSet getResultSetForUpdateFirst(IContext ctx,
			String sqlString) throws Throwable {
		IDBManager dbm = ctx.getDBM();
		BKRowSet rs = null;

		try {
			rs = dbm.getResultSetForUpdate(sqlString);
		} catch (Throwable ex) {
			SQLException sqlEx = getSQLException(ex);
			if (sqlEx != null && dbm.isNotExistTableOrFieldOrView(sqlEx)) {
				synchronized (this) {
					initNewTranscation(ctx);
				}
				return dbm.getResultSetForUpdate(sqlString);
			} else {
				throw ex;
			}
		}
		return rs;
	}

	public void executeUpdateFirst(IContext ctx, String sqlString)
			throws Throwable {
		IDBManager dbm = ctx.getDBM();
		try {
			dbm.executeUpdate(sqlString);
		} catch (Throwable ex) {
			SQLException sqlEx = getSQLException(ex);
			if (sqlEx != null && dbm.isNotExistTableOrFieldOrView(sqlEx)) {
				synchronized (this) {
					initNewTranscation(ctx);
				}
				dbm.executeUpdate(sqlString);
			} else {
				throw ex;
			}
		}
	}

	private void initNewTranscation(IContext ctx) throws Throwable {
		try {
			this.init(ctx);
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * 是否初始化
	 */
	private boolean inited = false;

	/**
	 * 初始化数据库操作
	 * 
	 * @param ctx
	 * @throws Throwable
	 */
	public void runInitDatabase(IContext ctx) throws Throwable {
		// The check and set share the instance lock, so concurrent callers run init once. If init
		// throws, inited stays false and the next call tries again.
		synchronized (this) {
			if (inited) {
				return;
			}
			try {
				init(ctx);
				inited = true;
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/**
	 * Run by runInitDatabase and by every wrapper's retry path, so it can run more than once per
	 * instance.
	 */
	protected abstract void init(IContext ctx) throws Throwable;
}
