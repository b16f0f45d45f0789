/*
 * Maps Table schemas to SQL so that SaveableEntity rows can be created, loaded by id or by filter,
 * and saved under optimistic version checks. A load builds a select over every field column and
 * copies each row into a fresh entity with all flags cleared. A save chooses delete, insert or
 * update from the entity's deleted, new and modified flags, in that priority. Before writing, rows
 * already in the database are compared with the Version_Number read under select for update, and a
 * newer database version raises VersionConflictException. All SQL runs on the connection of the
 * context's DBManager, and the public methods are synchronized on the class, so one load or save
 * runs at a time.
 */
package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.Table;
import com.vellelia.myerp.mid.schema.TableReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EntityManager {

	/**
	 * Column name of the optimistic-locking counter; containVersionNumber matches it against
	 * column names, while the update builder compares it with field keys.
	 */
	public static final String VERSION_NUMBER = "Version_Number";

	/**
	 * 创建实例
	 * 
	 * @param tableKey
	 * @return
	 */
	public static SaveableEntity create(String tableKey) {
		Table table = TableReader.read(tableKey);
		SaveableEntity entity = new SaveableEntity(table);
		// The entity has no database row yet; the new flag sends it to the insert branch of save.
		entity.setNew(true);
		return entity;
	}

	/**
	 * 从数据库加载实例
	 * 
	 * @param id
	 * @return
	 */
	public static synchronized SaveableEntity load(MBillContext context, Table table, int id) {
		// Throws if the table lacks a primary key or a Version_Number column.
		EntityUtil.checkTable(table);
		SaveableEntity result = null;
		Field primary = table.getPrimaryKey();
		try {
			StringBuilder sb = new StringBuilder();
			for (Field f : table.getFieldList()) {
				sb.append(f.getDbColumnName());
				sb.append(",");
			}
			// Drops the trailing comma, e.g. fields ID and Name with id 5 give "select ID,Name
			// from T where ID=5".
			sb.deleteCharAt(sb.length() - 1);
			String sql = "select " + sb.toString() + " from " + table.getName() + " where "
					+ primary.getDbColumnName() + "=" + id;
			ResultSet rs = EntityUtil.executeQuery(context, sql);

			// Only the first row is read; with no match the result stays null, the same value
			// returned for any error caught below.
			if (rs.next()) {
				result = new SaveableEntity(table);
				for (Field f : table.getFieldList()) {
					// Values are stored by field key but read from the row by database column
					// name.
					result.setValue(f.getKey(), rs.getObject(f.getDbColumnName()));
				}
				// A loaded entity matches its row, so all three flags are cleared and save writes
				// nothing for it until it is marked modified or deleted.
				result.setNew(false);
				result.setModified(false);
				result.setDeleted(false);
			}
			rs.close();
			return result;
		} catch (Throwable e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * 从数据库加载实例
	 * 
	 * @param tableKey
	 * @param id
	 * @return
	 */
	public static synchronized SaveableEntity load(MBillContext context, String tableKey, int id) {
		// Resolves the schema by key and hands off to the Table overload, so the same checks and
		// null-on-failure rule apply.
		Table table = TableReader.read(tableKey);
		return load(context, table, id);
	}

	/**
	 * 从数据库加载实体集合
	 * 
	 * @param context
	 * @param table
	 * @param filterSql
	 *            过滤的sql。例如,
	 * 
	 *            1、ID>1
	 * 
	 *            2、where ID >1
	 * 
	 * @return
	 */
	public static synchronized SaveableEntitySet<SaveableEntity> load(MBillContext context, Table table, String filterSql) {
		SaveableEntitySet results = new SaveableEntitySet(table);
		table.getPrimaryKey();
		try {
			StringBuilder sb = new StringBuilder();

			for (Field f : table.getFieldList()) {
				sb.append(f.getDbColumnName());
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			String sql = "select " + sb.toString() + " from " + table.getName();
			// E.g. "ID>1" becomes "... from T where ID>1", while "where ID>1" is appended as
			// given.
			if (filterSql.trim().startsWith("where")) {
				sql += " " + filterSql;
			} else {
				sql += " where " + filterSql;
			}

			ResultSet rs = EntityUtil.executeQuery(context, sql);

			// Every matching row becomes a flag-cleared entity in result-set order; no match gives
			// an empty set, while any error gives null.
			while (rs != null && rs.next()) {
				SaveableEntity result = new SaveableEntity(table);
				for (Field f : table.getFieldList()) {
					result.setValue(f.getKey(), rs.getObject(f.getDbColumnName()));
				}
				result.setNew(false);
				result.setModified(false);
				result.setDeleted(false);
				results.add(result);
			}

			rs.close();
			return results;
		} catch (Throwable e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * 从数据库加载实体集合
	 * 
	 * @param context
	 * @param tableKey
	 * @param filterSql
	 * @return
	 */
	public static synchronized SaveableEntitySet<SaveableEntity> load(MBillContext context, String tableKey,
			String filterSql) {
		Table table = TableReader.read(tableKey);
		return load(context, table, filterSql);
	}

	/**
	 * 保存单个实体
	 * 
	 * @param context
	 * @param entity
	 * @return
	 * @throws VersionConflictException
	 */
	public static synchronized boolean save(MBillContext context, SaveableEntity entity) throws MissPrimaryFieldException,
			MissVersionFieldException, VersionConflictException {
		Table table = entity.getTable();

		EntityUtil.checkTable(table);

		Field primary = table.getPrimaryKey();
		
		// Only rows already in the database are version-checked, and the check requests a row lock
		// with select for update.
		if (!entity.isNew() && !checkVersion(context, entity)) {
			throw new VersionConflictException("数据版本冲突。请更新实体:" + entity.getTable().getKey());
		}

		DBManager dbm = null;
		try {
			dbm = context.getDBM();

		} catch (Throwable e1) {
			e1.printStackTrace();
			return false;
		}
		// Priority is deleted, then new, then modified. An entity that is both deleted and new
		// never reached the database, so nothing runs and true is returned; an unchanged loaded
		// entity also returns true with no write.
		if (entity.isDeleted()) {
			if (!entity.isNew()) {
				PreparedStatement pst = createDeletePreparedStatement(context, table);
				try {
					pst.setInt(1, entity.getInteger(primary.getKey()));
					pst.execute();
					pst.close();

					dbm.setComplete();
				} catch (Throwable e) {
					e.printStackTrace();
					return false;
				}
			}
		} else if (entity.isNew()) {
			try {
				PreparedStatement pst = createInsertPreparedStatement(context, table);

				// Parameters follow table field order and values are taken by the same position,
				// so the entity's value order must match getFieldList.
				for (int i = 0; i < table.getFieldList().size(); i++) {
					Field f = table.getFieldList().get(i);
					pst.setObject(i + 1, entity.getValue(i));
				}

				// The version parameter is forced to 1 whatever the entity held, and the entity is
				// set to match after the insert.
				if (containVersionNumber(table)) {
					pst.setInt(entity.findColumnIndex(VERSION_NUMBER) + 1, 1);
				}

				pst.execute();
				pst.close();
				entity.setNew(false);
				dbm.setComplete();
				if (containVersionNumber(table)) {
					entity.setValue(VERSION_NUMBER, 1);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				try {
					dbm.setFail();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				return false;
			}
		} else if (entity.isModified()) {
			try {
				HashMap<Integer, Object> valueMap = new HashMap<Integer, Object>();
				// valueMap receives 1-based indexes for each non-key, non-version column; the
				// primary key binds to the next index, e.g. two updated columns put the id at 3.
				PreparedStatement pst = createUpdatePreparedStatement(context, entity, valueMap);

				for (Map.Entry<Integer, Object> e : valueMap.entrySet()) {
					pst.setObject(e.getKey(), e.getValue());
				}

				pst.setInt(valueMap.size() + 1, entity.getInteger(primary.getKey()));

				pst.execute();
				pst.close();

				dbm.setComplete();
				if (containVersionNumber(table)) {
					// Mirrors the Version_Number+1 done in SQL, so the entity passes the next
					// checkVersion.
					entity.setValue(VERSION_NUMBER, entity.getInteger(VERSION_NUMBER) + 1);
				}
			} catch (Throwable e) {
				try {
					dbm.setFail();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				// Only a VersionConflictException escapes; every other failure returns false after
				// the transaction is marked failed.
				if (e instanceof VersionConflictException) {
					throw (VersionConflictException) e;
				} else {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 保存多个实体
	 * 
	 * @param context
	 * @param entitySet
	 * @return
	 */
	public static synchronized boolean save(MBillContext context, SaveableEntitySet<? extends SaveableEntity> entitySet)
			throws MissPrimaryFieldException, MissVersionFieldException, VersionConflictException {
		// An empty set returns true before any check or connection.
		if (entitySet.size() == 0) {
			return true;
		}

		// All non-new entities are checked in one query before any write, so a conflict aborts the
		// whole set with nothing executed.
		if (!checkVersion(context, entitySet)) {
			throw new VersionConflictException("实体集合中存在数据版本冲突的实体。");
		}

		Table table = entitySet.getTable();
		EntityUtil.checkTable(table);
		Field primary = table.getPrimaryKey();

		DBManager dbm = null;
		try {
			dbm = context.getDBM();

		} catch (Throwable e1) {
			e1.printStackTrace();
			return false;
		}

		PreparedStatement deletePS = null, insertPS = null, updatePS = null;
		try {
			// Entities are written in set order with the same priority as the single save:
			// deleted, new, then modified.
			for (SaveableEntity entity : entitySet) {
				if (entity.isDeleted()) {
					if (!entity.isNew()) {
						if (deletePS == null) {
							deletePS = createDeletePreparedStatement(context, table);
						}
						deletePS.setInt(1, entity.getInteger(primary.getKey()));
						deletePS.execute();
						deletePS.close();
						// 已关闭的语句不能复用，下次重新创建
						deletePS = null;
					}
					continue;
				}

				if (entity.isNew()) {

					if (insertPS == null) {
						insertPS = createInsertPreparedStatement(context, table);
					}

					for (int i = 0; i < table.getFieldList().size(); i++) {
						Field f = table.getFieldList().get(i);
						insertPS.setObject(i + 1, entity.getValue(i));
					}

					if (containVersionNumber(table)) {
						insertPS.setInt(entity.findColumnIndex(VERSION_NUMBER) + 1, 1);
					}
					insertPS.execute();
					insertPS.close();
					// 已关闭的语句不能复用，下次重新创建
					insertPS = null;
					continue;
				}

				if (entity.isModified()) {
					HashMap<Integer, Object> valueMap = new HashMap<Integer, Object>();
					PreparedStatement pst = createUpdatePreparedStatement(context, entity, valueMap);

					for (Map.Entry<Integer, Object> e : valueMap.entrySet()) {
						pst.setObject(e.getKey(), e.getValue());
					}

					pst.setInt(valueMap.size() + 1, entity.getInteger(primary.getKey()));
					pst.execute();
					pst.close();
					continue;
				}

			}

			// Flags and versions change only after setComplete returns, so a failure in the loop
			// above leaves every entity as it was.
			dbm.setComplete();

			// Iterates over a copy because deleted entities are removed from entitySet itself.
			for(SaveableEntity e:new ArrayList<SaveableEntity>(entitySet)){
				if(e.isDeleted()){
					entitySet.remove(e);
					continue;
				}
				boolean wasNew = e.isNew();
				e.setNew(false);
				e.setModified(false);
				if(containVersionNumber(table)){
					if(wasNew){
						e.setValue(VERSION_NUMBER, 1);
					}else{
						e.setValue(VERSION_NUMBER, e.getInteger(VERSION_NUMBER)+1);
					}
				}
			}
		} catch (Throwable t) {
			try {
				dbm.setFail();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}

		return true;
	}

	protected static boolean checkVersion(MBillContext context, SaveableEntity entity) {
		// Stays -1 if no row matches, so a missing row passes the check below.
		int versionInDB = -1;
		int versionInEntity = entity.getInteger(VERSION_NUMBER);
		Table table = entity.getTable();
		if (!containVersionNumber(table)) {
			return true;
		}
		Field primary = table.getPrimaryKey();

		String sql = "select " + VERSION_NUMBER + " from " + table.getName() + " where " + primary.getDbColumnName()
				+ "=" + entity.getInteger(primary.getKey()) + " for update";

		DBManager dbm = null;
		try {
			dbm = context.getDBM();
			Connection con = dbm.getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);

			while (rs.next()) {
				versionInDB = rs.getInt(1);
			}

			rs.close();
			st.close();

			// Passes when the database holds the same or an older version; e.g. entity 3 and
			// database 4 means another save came after the load, so false.
			if (versionInDB <= versionInEntity) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e1) {
			e1.printStackTrace();
			// Any error counts as a failed check, which save then reports as a version conflict.
			return false;
		}

	}

	protected static boolean checkVersion(MBillContext context, SaveableEntitySet<? extends SaveableEntity> entitySet) {
		Map<Integer, Integer> versionById = new HashMap<Integer, Integer>();
		Table table = entitySet.getTable();
		if (!containVersionNumber(table)) {
			return true;
		}
		Field primary = table.getPrimaryKey();
		String primaryColumnName = primary.getDbColumnName();

		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		sb.append(primaryColumnName);
		sb.append(",");
		sb.append(VERSION_NUMBER);
		sb.append(" from ");
		sb.append(table.getName());
		sb.append(" where ");
		sb.append(primaryColumnName);
		sb.append(" in (");

		// Only non-new entities enter the map and the IN list, e.g. ids 5 and 7 give "select
		// ID,Version_Number from T where ID in (5,7)"; with duplicate ids the later entity's
		// version is kept.
		for (int i = 0; i < entitySet.size(); i++) {
			SaveableEntity entity = entitySet.get(i);
			if (!entity.isNew()) {
				versionById.put(entity.getInteger(primary.getKey()), entity.getInteger(VERSION_NUMBER));
				sb.append(entity.getInteger(primary.getKey()));
				sb.append(",");
			}
		}
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(")");

		if (versionById.isEmpty()) {
			// 集合中的所有实体均为新增实体
			return true;
		}

		String sql = sb.toString();

		DBManager dbm = null;
		try {
			dbm = context.getDBM();
			Connection con = dbm.getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);

			boolean b = true;
			int versionInDB = 0;
			// Stops at the first row whose database version exceeds the entity's; ids missing from
			// the result are not checked.
			while (rs.next()) {
				versionInDB = rs.getInt(2);
				if (versionInDB > versionById.get(rs.getInt(1))) {
					b = false;
					break;
				}
			}

			rs.close();
			st.close();
			return b;
		} catch (Throwable e1) {
			e1.printStackTrace();
			return false;
		}
	}

	/**
	 * 创建预编译的insert sql
	 * 
	 * @param context
	 * 
	 * @param table
	 * 
	 * @return
	 */
	static PreparedStatement createInsertPreparedStatement(MBillContext context, Table table) {
		String sql = null;
		StringBuilder sb = new StringBuilder();
		// E.g. fields ID, Name and Version_Number give "insert into T(ID,Name,Version_Number)
		// values(?,?,?)".
		sb.append("insert into " + table.getName() + "(");
		for (Field f : table.getFieldList()) {
			sb.append(f.getDbColumnName());
			sb.append(",");
		}
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(") values(");
		for (Field f : table.getFieldList()) {
			sb.append("?,");
		}
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(")");
		sql = sb.toString();

		DBManager dbm = null;
		try {
			dbm = context.getDBM();
			Connection con = dbm.getConnection();
			return con.prepareStatement(sql);
		} catch (Throwable e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * 创建预编译的update sql
	 * 
	 * @param context
	 * @param entity
	 * @param valueMap
	 *            参数索引值和对应值的键值对
	 * @return
	 */
	static PreparedStatement createUpdatePreparedStatement(MBillContext context, SaveableEntity entity,
			HashMap<Integer, Object> valueMap) {
		Table table = entity.getTable();
		Field primary = table.getPrimaryKey();
		String sql = null;
		StringBuilder sb = new StringBuilder();
		sb.append("update " + table.getName() + " set ");
		int index = 0;
		for (Field f : table.getFieldList()) {
			// The version and the primary key are left out of the set list: the version is bumped
			// in SQL, and the key binds in the where clause.
			if (f.getKey().equals(VERSION_NUMBER) || f.getKey().equals(primary.getKey())) {
				continue;
			}
			sb.append(f.getDbColumnName());
			sb.append("=?,");

			index++;

			// index is 1-based and counts only the columns kept, so it matches the placeholder
			// order.
			valueMap.put(index, entity.getValue(f.getKey()));
		}
		if (containVersionNumber(table)) {
			// E.g. fields ID, Name, Qty and Version_Number give "update T set Name=?,Qty=?,
			// Version_Number=Version_Number+1  where ID=?".
			sb.append(" " + VERSION_NUMBER + "=" + VERSION_NUMBER + "+1 ");
		}
		sb.append(" where ");
		sb.append(primary.getDbColumnName() + "=?");

		sql = sb.toString();
		DBManager dbm = null;
		try {
			dbm = context.getDBM();
			Connection con = dbm.getConnection();
			return con.prepareStatement(sql);
		} catch (Throwable e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * 创建预编译的delete
	 * 
	 * @param context
	 * @param table
	 * @return
	 */
	static PreparedStatement createDeletePreparedStatement(MBillContext context, Table table) {
		Field primary = table.getPrimaryKey();
		// The single placeholder is the primary key, bound by both save methods with setInt.
		String sql = "delete from " + table.getName() + " where  " + primary.getDbColumnName() + "=?";

		DBManager dbm = null;
		try {
			dbm = context.getDBM();
			Connection con = dbm.getConnection();
			return con.prepareStatement(sql);
		} catch (Throwable e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * 表是否包含版本字段
	 * 
	 * @param table
	 * @return
	 */
	private static boolean containVersionNumber(Table table) {
		// Exact, case-sensitive match on the database column name, the same test checkTable uses.
		for (Field f : table.getFieldList()) {
			if (f.getDbColumnName().equals(VERSION_NUMBER)) {
				return true;
			}
		}
		return false;
	}
}
