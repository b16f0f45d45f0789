/*
 * Table description that adds a create flag, at most one referenced table for a foreign key, and a
 * list of index groups.
 */
package com.vellelia.myerp.workflow.db.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 数据库表描述
 */
public class Table extends com.vellelia.myerp.workflow.db.config.Table{

	
	/**
	 * When false, DBFactory skips CREATE TABLE yet still emits this table's index statements.
	 */
	private boolean createTable = true;
	/**
	 * Referenced table; DataBase places it before this one.
	 */
	private Table fk = null;
	private ArrayList indexes=new ArrayList();
	
	public void addIndex(IndexGroup index){
		indexes.add(index);
	}
	public Iterator iteratorIndex(){
		return indexes.iterator();
	}
	public Table(String _tableKey){
		super(_tableKey);
	}

	public void setFK(Table _fk){
		this.fk = _fk;
	}

	public Table getFK(){
		return this.fk;
	}

	public void setCreateTable(boolean create){
		createTable = create;
	}

	public boolean isCreateTable(){
		return createTable;
	}

}
