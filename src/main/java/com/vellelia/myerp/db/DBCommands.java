/*
 * Collects SQL work and runs it through an IDBManager. The list itself holds plain SQL strings,
 * and a separate list holds SQLTemplate objects whose argument sets are bound to prepared
 * statements. executeUpdate runs every non-blank string with sqlSuffix appended, clears the list,
 * then calls executePrepare. executePrepare splits the templates into runs of adjacent equal SQL,
 * ignoring case, and sends each run as one JDBC batch through dbManager.executeBatch. Insert
 * templates can also be cached per BKRowSet until the templates are cleared, and growing the list
 * past 127 can trigger an automatic flush.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.sql.SQLArguments;
import com.vellelia.myerp.common.sql.SQLCompiler;
import com.vellelia.myerp.common.sql.SQLParameter;
import com.vellelia.myerp.common.sql.SQLTemplate;
import com.vellelia.myerp.exception.BKException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 待执行的SQL语句命令列表
 */
public class DBCommands extends ArrayList implements SQLCompiler {

	/** 存放SQL模板的ArrayList */
	private ArrayList prepareTemplates = null;
	/** 连接管理器 */
	private IDBManager dbManager;

	/**
	 * Appended to every plain SQL string right before it runs, and empty by default. Templates
	 * never get it.
	 */
	private String sqlSuffix = "";

	/**
	 * When true, ensureCapacity with a capacity above 127 flushes all pending work.
	 */
	private boolean autoExecute = true;

	/**
	 * Maps a BKRowSet to the insert template built for it. It is created lazily by
	 * addInsertPrepareSet and set back to null by clearPrepare, so it lives only as long as the
	 * pending templates.
	 */
	private Map insertPrepareCache;

	/**
	 * 连接管理器APP端传进来参数
	 * 
	 * @param dbManager
	 */
	public DBCommands(IDBManager dbManager) {
		super();
		this.dbManager = dbManager;
		this.prepareTemplates = new ArrayList();
	}

	/**
	 * 连接管理器，和语句结束标记 传进来参数
	 * 
	 * @param dbManager
	 * @param sqlSuffix
	 */
	public DBCommands(IDBManager dbManager, String sqlSuffix) {
		super();
		this.dbManager = dbManager;
		this.sqlSuffix = sqlSuffix;
		this.prepareTemplates = new ArrayList();
	}

	/**
	 * Sets only the autoExecute flag read by ensureCapacity; no capacity is changed here.
	 */
	public void setEnsureCapacity(boolean autoExecute) {
		this.autoExecute = autoExecute;
	}

	/**
	 * @description 此方法的作用是把ArrayList集合的容量扩充到参数值大小。 在成功添加值到集合时，集合中的元素个数增多。
	 *              如果当前容量不够（超过当前容量），那么会给集合分配新的内存空间，集合的容量会自动增加。
	 *              此处作用是：当要求的容量超过127时，会执行一次更新。
	 * @param capacity
	 */
	public void ensureCapacity(int capacity) {
		super.ensureCapacity(capacity);
		// Flushes only when autoExecute is on and a manager is present. For example,
		// ensureCapacity(128) runs executeUpdate and empties both lists, while ensureCapacity(127)
		// only grows the array.
		if (this.autoExecute && this.dbManager != null && capacity > 127) {
			this.executeUpdate();
		}
	}

	public String get(int index) {
		return (String) super.get(index);
	}

	public boolean add(String sql) {
		return super.add(sql);
	}

	/**
	 * 执行列表中的SQL语句, 当执行下标值为i时，SQL语句不为空时 执行SQL语句 执行完之后，清除当前集合（this.clear()）。
	 * 并执行Prepare语句
	 */
	public void executeUpdate() {
		// Blank or null entries are skipped. Any failure is wrapped by BKException.dealEx and
		// stops the loop, so clear and executePrepare are not reached and both lists keep their
		// contents, including statements that already ran.
		int salListSize = size();
		for (int i = 0; i < salListSize; i++) {
			String executeSql = get(i);
			if (!StringUtil.isBlankOrNull(executeSql)) {
				try {
					dbManager.executeUpdate(executeSql + sqlSuffix);
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}
			}
		}
		// 执行成功清除整个列表
		this.clear();
		// Plain statements always run before the templates. Because the list is cleared first, a
		// template failure does not leave already-run strings to be run again by a later call.
		try {
			this.executePrepare();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * @description 与上面executeUpdate()方法相比，autoLoad为true时若某条语句更新行数为0则抛出异常。
	 * @param autoLoad
	 */
	public void executeUpdate(boolean autoLoad) {
		int salListSize = size();
		for (int i = 0; i < salListSize; i++) {
			String executeSql = get(i);
			if (!StringUtil.isBlankOrNull(executeSql)) {
				try {
					// In designer mode each statement is first offered to the SQL breakpoint check
					// with the current stack trace; the check's result is not used here.
					if (DataConstant.isNewDesigner) {
						DBUtil.checkBreakPoint(executeSql + sqlSuffix, dbManager.getConnection(), new RuntimeException().getStackTrace());
					}
					int rowCount = dbManager.executeUpdate(executeSql + sqlSuffix);
					// With autoLoad, a statement that touches zero rows is reported as data
					// already changed. For example, an UPDATE whose WHERE no longer matches
					// returns 0, and the thrown Throwable is wrapped by BKException.dealEx, which
					// stops the remaining statements.
					if (autoLoad && rowCount == 0) {
						throw new Throwable("数据已经被更新,请重新打开再操作");
					}
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}
			}
		}
		// 执行成功清除整个列表
		this.clear();
		try {
			this.executePrepare();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * 执行列表中的Prepare SQL语句
	 */
	public void executePrepare() throws Throwable {
		// positions collects the start index of each run of equal SQL, then the end index, so each
		// pair of neighbouring entries bounds a half-open range.
		ArrayList positions = new ArrayList();
		Iterator iter = this.prepareTemplates.iterator();
		String lastSql = null;
		int inx = 0;
		int size = this.prepareTemplates.size();
		while (iter.hasNext()) {
			SQLTemplate t = (SQLTemplate) iter.next();
			// Only adjacent templates are grouped, and equal SQL separated by another statement
			// starts a new run. For example, SQL A, A, B, A gives positions 0, 2, 3, then 4 is
			// appended, yielding ranges [0,2), [2,3) and [3,4).
			if (lastSql == null || !lastSql.equalsIgnoreCase(t.getSql())) {
				lastSql = t.getSql();
				positions.add(inx);
			}
			inx++;
		}
		// When templates exist, the last start is always below size, so size is appended as the
		// closing bound. With no templates positions stays empty and the loop below runs zero
		// times.
		if (size > 0 && (Integer) (positions.get(positions.size() - 1)) != size) {
			positions.add(size);
		}
		size = positions.size();
		for (int i = 0; i < size - 1; i++) {
			executePrepare((Integer) (positions.get(i)), (Integer) (positions.get(i + 1)));
		}
		// Templates and the insert cache are cleared only after every run succeeded; a thrown
		// exception leaves them in place.
		this.clearPrepare();
	}

	/**
	 * Binds templates from fromIndex inclusive to toIndex exclusive onto one PreparedStatement
	 * prepared from the first template's SQL, then runs them as one batch. Every template in the
	 * range must share that SQL, which the no-argument executePrepare ensures.
	 */
	public int[] executePrepare(Integer fromIndex, Integer toIndex) throws Throwable {
		String preSql = null;
		PreparedStatement ps = null;
		int[] rowsAffected;

		Connection con = dbManager.getConnection();
		int databaseType = dbManager.getDBType();
		/*
		 * 做ps的batch操作必须是相同的SQL模板， 需要分批做准备操作
		 */
		for (int i = fromIndex; i < toIndex; i++) {
			SQLTemplate t = (SQLTemplate) this.prepareTemplates.get(i);

			if (preSql == null) {
				preSql = t.getSql();
				ps = con.prepareStatement(preSql);
			}
			// The database-specific text is used only for the breakpoint check and the debug log;
			// the statement itself is prepared from getSql.
			String prepareSQL = t.getPrepareSQL(databaseType);
			if (DataConstant.isNewDesigner) {
				DBUtil.checkBreakPoint(prepareSQL, con, new RuntimeException().getStackTrace());
			}
			DebugUtil.debug(">DBCMD.sql:" + prepareSQL);
			try {
				this.bindParameters(t, ps);
			} catch (SQLException sqle) {
				// A missing table or column is handed to dbManager, then the batch is cleared and
				// the templates bound so far are bound again once. A second failure propagates.
				dbManager.handleNotExistTableOrField(sqle, preSql);
				ps.clearBatch();
				for (int j = fromIndex; j <= i; j++) {
					this.bindParameters((SQLTemplate) this.prepareTemplates.get(j), ps);
				}
			}
		}
		// prepare statement 压批处理
		if (ps != null) {
			// ps is null only when the range is empty (fromIndex >= toIndex), and then no batch is
			// sent and an empty array is returned.
			rowsAffected = dbManager.executeBatch(ps, preSql, this, fromIndex, toIndex);
		} else {
			rowsAffected = new int[] {};
		}
		return rowsAffected;
	}

	/**
	 * Each SQLArguments in the template is one batch row. Its parameters are bound in order, then
	 * addBatch queues the row, so a template with three argument sets adds three rows to ps.
	 */
	private void bindParameters(SQLTemplate t, PreparedStatement ps) throws Throwable {
		// One DateUtil instance serves every DATE parameter of the template.
		DateUtil du = new DateUtil();
		Iterator iter = t.iterator();
		while (iter.hasNext()) {
			// The index restarts for each row because every row fills the same placeholders.
			int colIndex = 1;
			SQLArguments arg = (SQLArguments) iter.next();
			Iterator paramIters = arg.iterator();
			while (paramIters.hasNext()) {
				SQLParameter p = (SQLParameter) paramIters.next();
				try {
					// CLOB values are converted by dbManager.transObject and cast to String, so
					// the conversion must yield a String or the cast fails.
					if (p.getColumnType() == Types.CLOB) {
						String value = (String) dbManager.transObject(p.getColumnType(), p.getValue());
						ps.setString(colIndex, value);
					} else if (p.getColumnType() == Types.DATE || p.getColumnType() == Types.TIMESTAMP || p.getColumnType() == Types.TIME) {
						// Date and time values that isBlankOrStrNull accepts become SQL NULLs of
						// the declared type.
						if (StringUtil.isBlankOrStrNull(p.getValue())) {
							ps.setObject(colIndex, null, p.getColumnType());
						} else {
							switch (p.getColumnType()) {
							case Types.DATE:
								du.setDate(p.getValue());
								ps.setObject(colIndex, du.getSqlDate());
								break;
							case Types.TIMESTAMP:
								ps.setTimestamp(colIndex, VarUtil.toTimestamp(p.getValue()));
								break;
							// TIME is bound with setTimestamp, the same way as TIMESTAMP.
							case Types.TIME:
								ps.setTimestamp(colIndex, VarUtil.toTimestamp(p.getValue()));
								break;
							}
						}
					} else if (p.getValue() != null) {
						switch (p.getColumnType()) {
						case Types.INTEGER:
						case Types.SMALLINT:
							// INTEGER and SMALLINT are bound through setInt with VarUtil.toInt.
							ps.setInt(colIndex, VarUtil.toInt(p.getValue()));
							break;
						case Types.BIGINT:
							// BIGINT goes through BigDecimal before longValue, so a fractional
							// input such as 7.9 is bound as 7.
							ps.setLong(colIndex, VarUtil.toBigDecimal(p.getValue()).longValue());
							break;
						case Types.DOUBLE:
						case Types.DECIMAL:
						case Types.REAL:
						case Types.FLOAT:
						case Types.NUMERIC:
							ps.setBigDecimal(colIndex, VarUtil.toBigDecimal(p.getValue()));
							break;
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.LONGVARCHAR:
							ps.setString(colIndex, VarUtil.toString(p.getValue()));
							break;
						// Other types, for example BOOLEAN or BLOB, pass the raw value to
						// setObject and leave conversion to the driver.
						default:
							ps.setObject(colIndex, p.getValue());
						}
					} else {
						ps.setObject(colIndex, null, p.getColumnType());
					}
					colIndex++;
				} catch (Throwable e) {
					// On any binding failure the SQL, column index, column type and value are
					// logged, then the original exception is rethrown so that executePrepare still
					// sees a SQLException.
					String sql = t.getSql();
					int colType = p.getColumnType();
					Object value = p.getValue();
					DebugUtil.error("数据转化出错:sql=" + sql + ";列序号:" + colIndex + ";列类型:" + colType + ";值:" + value + ";", e);
					throw e;
				}
			}
			ps.addBatch();
		}
	}

	/**
	 * 增加sql模板
	 * 
	 * @param t
	 */
	public void addPrepareSet(SQLTemplate t) {
		this.prepareTemplates.add(t);
	}

	/**
	 * 清空PrepareSet
	 * 
	 */
	public void clearPrepare() {
		this.prepareTemplates.clear();
		if (this.insertPrepareCache != null) {
			this.insertPrepareCache.clear();
			this.insertPrepareCache = null;
		}
	}

	public Iterator iteratorPrepare() {
		return this.prepareTemplates.iterator();
	}

	public String[] toSqlArray() {
		String[] sqls = new String[this.size()];
		// toArray fills the presized array in place, since it always has room for every element.
		sqls = (String[]) toArray(sqls);
		return sqls;
	}

	public String toString() {
		return super.toString() + "\n" + this.prepareTemplates.toString();
	}

	/**
	 * Returns null both when nothing was ever cached and when this row set has no entry; the
	 * lookup relies on BKRowSet's equals and hashCode.
	 */
	public SQLTemplate geCachedtInsertPrepareSet(BKRowSet key) {
		if (this.insertPrepareCache == null) {
			return null;
		}
		return (SQLTemplate) this.insertPrepareCache.get(key);
	}

	/**
	 * Caches the template under key and also queues it, so the next executePrepare runs it. The
	 * method always returns null, and adding the same key twice replaces the cache entry but
	 * queues the template a second time.
	 */
	public SQLTemplate addInsertPrepareSet(BKRowSet key, SQLTemplate t) {
		if (this.insertPrepareCache == null) {
			this.insertPrepareCache = new HashMap();
		}
		this.insertPrepareCache.put(key, t);
		this.addPrepareSet(t);
		return null;
	}

	/**
	 * Routes every add call through add(String); a non-String argument raises ClassCastException.
	 */
	public boolean add(Object o) {
		return add((String) o);
	}
}
