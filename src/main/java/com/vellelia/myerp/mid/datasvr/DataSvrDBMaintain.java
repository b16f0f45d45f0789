/*
 * Reads an XML table description with TableReader, picks the DDL generator that matches the
 * connected database's type, and executes the statement that generator's createTable builds, using
 * the context's connection. doMaintain does this work. main only prints the Oracle DDL for a local
 * file and never touches a database.
 */
package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.mid.datasvr.ddl.DB2DDLCreater;
import com.vellelia.myerp.mid.datasvr.ddl.DDLCreater;
import com.vellelia.myerp.mid.datasvr.ddl.MysqlDDLCreater;
import com.vellelia.myerp.mid.datasvr.ddl.OracleDDLCreater;
import com.vellelia.myerp.mid.datasvr.ddl.SqlServerDDLCreater;
import com.vellelia.myerp.mid.datasvr.ddl.SybaseDDLCreater;
import com.vellelia.myerp.mid.schema.Table;
import com.vellelia.myerp.mid.schema.TableReader;
import com.vellelia.myerp.mid.schema.TableSet;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

/**
 * 根据table描述生成对应的数据库表
 */

public class DataSvrDBMaintain {
	
	private IContext context = null;
	private String tableName = null;
	private TableSet tableSet = null;
	
	public DataSvrDBMaintain(IContext context,TableSet tableSet,String tableName){
		this.context = context;
		this.tableSet = tableSet;
		this.tableName = tableName;
	}
	
	public void doMaintain(){
		Table t = TableReader.read(tableName);
		
		DDLCreater ddl = null;
		
		try{
			IDBManager dbm = context.getDBM();
			
			// Only DB2, Oracle, MySQL, Sybase and SQL Server are handled. For any other type, ddl
			// stays null and nothing is executed, with no error raised.
			switch(dbm.getDBType()){
			case EnumDBType.edbtDB2_V:{
				ddl = new DB2DDLCreater();
				break;
			}
			case EnumDBType.edbtOracle_V:{
				ddl = new OracleDDLCreater();
				break;
			}
			case EnumDBType.edbtMySQL_V:{
				ddl = new MysqlDDLCreater();
				break;
			}
			case EnumDBType.edbtSybase_V:{
				ddl = new SybaseDDLCreater();
				break;
			}
			case EnumDBType.edbtSQLServer_V:{
				ddl = new SqlServerDDLCreater();
				break;
			}
				
			}
			
			if(ddl!=null){
				Connection con = dbm.getConnection();
				Statement st = con.createStatement();
				// The whole statement text built for the table read above is run in a single
				// execute call.
				st.execute(ddl.createTable(t));
			}
			
			
		}catch(Throwable e){
			// Any failure, including DDL execution, is printed and rethrown unchecked so the caller
			// sees it.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		  
	}
	
	
	public static void main(String[] args){
		Table t = TableReader.read(new File("/media/d/configs/Config_StdWorkflowTest2/Module/SCM/Schema/Test.xml"));
		DDLCreater creater = new OracleDDLCreater();
		System.out.println(creater.createTable(t));
	} 
	
}
