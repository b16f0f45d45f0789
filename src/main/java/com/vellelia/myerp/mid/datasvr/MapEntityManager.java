/*
 * Loads and saves MapEntity rows through EntityManager, and keeps each bill's LockNum and
 * DtlLockNum counters in SCM_LockNum in step. Loads copy stored values into new entities marked
 * unchanged, then attach the counters read by getLockNum. Saves let EntityManager write the rows;
 * on success they raise the counters and read them back onto the entities. The public loads and
 * saves are static synchronized, so they serialize on the class.
 */
package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.Table;
import com.vellelia.myerp.mid.schema.TableReader;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MapEntityManager {
	public static final String VERSION_NUMBER = "Version_Number";

	/**
	 * Built from the table definition alone, with no database read and no lock numbers set.
	 */
	public static MapEntity create(String tableKey, int headOrDetail) {
		Table table = TableReader.read(tableKey);
		MapEntity entity = new MapEntity(table);
		entity.setEntityType(headOrDetail);
		entity.setNew(true);
		return entity;
	}

	/**
	 * Returns null when EntityManager.load finds nothing; otherwise returns a clean entity
	 * carrying its bill's counters.
	 */
	public static synchronized MapEntity load(MBillContext context, Table table, int id, int headOrDetail) {
		SaveableEntity savedEntity = EntityManager.load(context, table, id);
		MapEntity entity = null;
		if (savedEntity != null) {
			entity = new MapEntity(table);
			entity.setEntityType(headOrDetail);
			entity.setValues(savedEntity.getValues());
			entity.setNew(false);
			entity.setModified(false);
			entity.setDeleted(false);
			LockNum ln = getLockNum(context, entity.getBillID());
			entity.setLockNum(ln.lockNum);
			entity.setDtlLockNum(ln.dtlLockNum);
		}
		return entity;
	}

	public static synchronized MapEntity load(MBillContext context, String tableKey, int id, int headOrDetail) {
		Table table = TableReader.read(tableKey);
		return load(context, table, id, headOrDetail);
	}

	/**
	 * Any Throwable during the query or the mapping is printed and yields null rather than a
	 * partial set.
	 */
	public static synchronized SaveableEntitySet<MapEntity> load(MBillContext context, Table table,String filterSql, int headOrDetail) {		

		SaveableEntitySet<MapEntity> results = new SaveableEntitySet<MapEntity>(table);
		
		LockNum ln = null;
		table.getPrimaryKey();
		try{			
			StringBuilder sb=new StringBuilder();
			for(Field f:table.getFieldList()){
				sb.append(f.getDbColumnName());
				sb.append(",");
			}
			
			sb.deleteCharAt(sb.length() - 1);
			String sql="select "+sb.toString()+" from "+table.getName();
			// "where BillID=5" is appended as is and "BillID=5" gets " where " added, so both give
			// "select ... from T where BillID=5".
			if(filterSql.trim().startsWith("where")){
				sql+=" "+filterSql;
			}
			else
				sql+=" where "+filterSql;
			
			ResultSet rs=EntityUtil.executeQuery(context,sql);		
			while (rs!=null && rs.next()){
				MapEntity result=new MapEntity(table);
				for(Field f:table.getFieldList()){
					result.setValue(f.getKey(), rs.getObject(f.getDbColumnName()));
				}
				result.setEntityType(headOrDetail);					
				result.setNew(false);
				result.setModified(false);
				result.setDeleted(false);
				
				// Counters are read once, for the first row's bill, and that same pair is set on
				// every row.
				if(ln==null)
					ln = getLockNum(context, result.getBillID());
				result.setLockNum(ln.lockNum);
				result.setDtlLockNum(ln.dtlLockNum);
				results.add(result);
			}
			
			rs.close();
			return results;
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized SaveableEntitySet<MapEntity> load(MBillContext context, String tableKey,String filterSql, int headOrDetail) {
		Table table = TableReader.read(tableKey);
		return load(context, table, filterSql,headOrDetail);
	}

	public synchronized static boolean save(MBillContext context, MapEntity mapEntity)
			throws MissPrimaryFieldException, MissVersionFieldException, VersionConflictException {
		boolean isNew = mapEntity.isNew();
		boolean isModified = mapEntity.isModified();
		boolean isDeleted = mapEntity.isDeleted();
		boolean saved = EntityManager.save(context, mapEntity);
		// Deleted entities leave the counters untouched. Any other successful save raises one
		// counter, and new or modified entities then read the pair back.
		if (saved && !isDeleted) {
			updateLockNum(context, mapEntity);
			if (isNew || isDeleted || isModified) {
				LockNum ln = getLockNum(context, mapEntity.getBillID());
				mapEntity.setLockNum(ln.lockNum);
				mapEntity.setDtlLockNum(ln.dtlLockNum);
			}

		}
		return saved;
	}

	/**
	 * The counter change follows the first entity's type: type 0 raises each entity's LockNum,
	 * type 1 raises the first bill's DtlLockNum once by the changed count, and other types change
	 * nothing.
	 */
	public synchronized static boolean save(MBillContext context, SaveableEntitySet<MapEntity> mapEntitySet)
			throws MissPrimaryFieldException, MissVersionFieldException, VersionConflictException {
		// Counted before saving, so it reflects the flags as the caller passed them.
		int changedCount = 0;
		for (MapEntity mapEntity : mapEntitySet) {
			if (!mapEntity.isUnchanged()) {
				changedCount++;
			}
		}

		boolean saved = EntityManager.save(context, mapEntitySet);
		if (saved && mapEntitySet.size() > 0) {
			MapEntity first = mapEntitySet.get(0);
			if (first.getEntityType() == 0) {
				for (MapEntity mapEntity : mapEntitySet) {
					updateLockNum(context, mapEntity);
					LockNum ln = getLockNum(context, mapEntity.getBillID());
					mapEntity.setLockNum(ln.lockNum);
					mapEntity.setDtlLockNum(ln.dtlLockNum);
				}
			} else if (first.getEntityType() == 1) {
				// Example: three changed rows out of five raise DtlLockNum by 3 in one statement.
				String sql = "update SCM_LockNum set DtlLockNum=dtlLockNum + " + changedCount + " where BillID="
						+ first.getBillID();
				EntityUtil.execute(context, sql);
				LockNum ln = getLockNum(context, first.getBillID());
				for (MapEntity mapEntity : mapEntitySet) {
					mapEntity.setLockNum(ln.lockNum);
					mapEntity.setDtlLockNum(ln.dtlLockNum);
				}
			}
		}
		return saved;
	}

	

	/**
	 * When no row exists or the query fails, both counters stay at -1.
	 */
	protected static LockNum getLockNum(MBillContext context, int billID) {
		String sql = "select LockNum,DtlLockNum from SCM_LockNum where BillID=" + billID;
		LockNum ln = new LockNum();
		ResultSet rs = EntityUtil.executeQuery(context, sql);
		try {
			if (rs.next()) {
				ln.lockNum = rs.getInt(1);
				ln.dtlLockNum = rs.getInt(2);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ln;
	}

	/**
	 * Type 0 locks the bill's row with select for update, then either increments LockNum or
	 * inserts the row with LockNum 1 and DtlLockNum 0. Other types only increment DtlLockNum,
	 * which touches nothing when the row is absent. SQL errors are printed and swallowed.
	 */
	protected static void updateLockNum(MBillContext context, MapEntity mapEntity) {
		try {
			String sql;
			if (mapEntity.getEntityType() == 0) {
				sql = "select LockNum from SCM_LockNum where BillID=" + mapEntity.getBillID() + " for update";
				ResultSet rs = EntityUtil.executeQuery(context, sql);
				if (rs.next())
					sql = "update SCM_LockNum set LockNum=lockNum+1  where BillID=" + mapEntity.getBillID();
				else
					sql = "insert into scm_locknum( BillID , LockNum , DtlLockNum) values("+mapEntity.getBillID()+",1,0);";
			}else
				sql = "update SCM_LockNum set DtlLockNum=dtlLockNum + 1 where BillID=" + mapEntity.getBillID();
			EntityUtil.execute(context, sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * -1 means the bill had no counter row.
	 */
	static class LockNum {
		public int lockNum = -1;
		public int dtlLockNum = -1;
	}
}
