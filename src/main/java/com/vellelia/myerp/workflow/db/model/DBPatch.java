/*
 * Database patch that sends its tables' create and index statements, then its queued column
 * alterations, through one JDBC batch on the manager's connection. Optional data reservation runs
 * after the batch and before the commit. A failure inside the try marks the manager failed and is
 * rethrown as BKError naming the patch.
 */
package com.vellelia.myerp.workflow.db.model;

import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.db.datareserve.DataReserve;

import java.util.ArrayList;

import unnamed.ColumnAlter;
import lombok.SneakyThrows;

/**
 * 创建或升级数据库结构的的补丁
 */
public class DBPatch
	extends DataBase{

	private DataReserve dataReserve = null;
    /**
     * ColumnAlter entries from addColumnAlter, batched after the generated statements.
     */
    private ArrayList columnAlters = new ArrayList();

    public DBPatch(String _name){
		super(_name);
	}

	/**
	 * 执行补丁
	 * @param dbm
	 */
	@SneakyThrows
	public void doPatch(IDBManager dbm){
		// Generated outside the try, so an error here, such as a cyclic foreign key, propagates
		// without setFail.
		ArrayList sqls = DBFactory.getSqlList(this,dbm.getDBType());
		
        try {

            //sql
            java.sql.Statement stmt = dbm.getConnection().createStatement();
            for (String sql:(ArrayList<String>)sqls){
                stmt.addBatch(sql);
            }
            
           //alter
            for (ColumnAlter ca:(ArrayList<ColumnAlter>)columnAlters){
                // Alterations follow the create statements in the batch, so they can target tables
                // created by the same patch.
                stmt.addBatch(DBFactory.getColumnAlter(ca.tableName, ca.column, dbm.getDBType()));
            }            
            // Nothing runs until this call; all statements go to the database together.
            stmt.executeBatch();

            //数据保留
            if (dataReserve != null){
                // Runs before the commit call below, on the same manager.
                dataReserve.doReserve(dbm);
            }

            //提交
            dbm.getConnection().commit();
        } catch(Throwable t){
        	// Marks the manager failed before the exception is replaced by BKError.
        	dbm.setFail();
			t.printStackTrace();
			throw new BKError(name + "执行失败！");
		}
	}
	
    public void setDataReserve(DataReserve ks){
        this.dataReserve = ks;
    }

    public void addColumnAlter(Column column,String therTable){
        ColumnAlter ca = new ColumnAlter(this);
        ca.column = column;
        ca.tableName = therTable;
        this.columnAlters.add(ca);
    }

}
