/*
 * Database description whose tables are handed out ordered so each comes after the table its
 * foreign key references.
 */
package com.vellelia.myerp.workflow.db.model;

import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 数据库描述
 */
public class DataBase{

	private ArrayList tables = new ArrayList();
	private boolean tablesSorted = false;
    protected String name = null;

    public DataBase(String name){
        this.name = name;
    }
    
	/**
	 * 添加一个数据表描述
	 * @param _table
	 */
	public void addTable(Table _table){
		tables.add(_table);
		// Resets the flag so the next getTables sorts again with the new table.
		tablesSorted = false;
	}

	/**
	 * 返回排序后的tables,保证外部表在前,防主外键创建失败
	 */
	public ArrayList getTables(){
		if(!tablesSorted){
			DataBase dba=this;

			HashSet<String> keys=new HashSet<String>();
			ArrayList orderTables=new ArrayList();
			
			// Each pass adds every unplaced table whose foreign-key target is already placed. With
			// list [A→B, B], pass one skips A and adds B; pass two adds A.
			while(keys.size()<dba.tables.size()){
				boolean bad=true;
				for(Table t:(ArrayList<Table>)dba.tables){
					if((!keys.contains(t.getKey()))
						&&(t.getFK()==null ||keys.contains(t.getFK().getKey()))){
						orderTables.add(t);
						keys.add(t.getKey());
						bad=false;
					}
				}
				// A pass that places nothing means a cycle, a target missing from the list or a
				// duplicate table key, and ends in BKError.
				if(bad){
					throw new BKError(dba.name+"的数据库表结构中出现环形外键!");
				}
			}
			
			//排序完成
			dba.tables=orderTables;
			dba.tablesSorted=true;
		}
		return tables;
	}

}
