/*
 * Turns a DataBase description into SQL text. For each table, in the order getTables returns, it
 * builds a CREATE TABLE statement when the table is marked for creation. That statement joins the
 * primary-key columns, the other columns, the dialect's primary-key clause and a foreign-key
 * clause. Each index group of the table then gets one CREATE INDEX statement. Column definitions
 * and the primary-key clause come from the DBMaker picked by the database type.
 */
package com.vellelia.myerp.workflow.db.model;

import com.vellelia.myerp.workflow.db.config.DecodeHelper;
import com.vellelia.myerp.workflow.db.factory.DBMaker;

import java.util.ArrayList;
import java.util.Iterator;

public class DBFactory {

    /**
     * 返回sql
     * @param _db
     * @param _dbType
     */
    public static ArrayList getSqlList(DataBase _db,int _dbType){
        DBMaker dbMaker = DecodeHelper.getDBMaker(_dbType);
        ArrayList sqlList = new ArrayList();

        // getTables orders referenced tables first, so every REFERENCES target is created earlier
        // in the list.
        for(Table table:(ArrayList<Table>)_db.getTables()){
            if(table.isCreateTable()){
                // Every fragment appended below starts with a comma, so the string is built with
                // one leading comma.
                String clmStr = "";

                //Columns
                for (com.vellelia.myerp.workflow.db.config.Column column:(ArrayList<com.vellelia.myerp.workflow.db.config.Column>)table.getPK()){
                    clmStr += columnClause(column,dbMaker);
                }
                for (com.vellelia.myerp.workflow.db.config.Column column:(ArrayList<com.vellelia.myerp.workflow.db.config.Column>)table.getColumns()){
                    clmStr += columnClause(column,dbMaker);
                }

                //PK,FK
                clmStr = clmStr + dbMaker.getPK(table);
                clmStr = clmStr + getFK(table);
                // Drops that leading comma, e.g. ",ID INT,NAME VARCHAR" becomes "ID INT,NAME
                // VARCHAR"; a created table must therefore yield at least one fragment.
                clmStr = clmStr.substring(1);

                //建表 sql
                String sql = "CREATE TABLE " + table.getKey() + " (" + clmStr + " )";
                // 3: MySQL
                if(_dbType==3){
                	sql += " ENGINE=InnoDB";
                }
                sqlList.add(sql);
            }
            
            //index创建sql
            for(Iterator iter=table.iteratorIndex();iter.hasNext();){
            	IndexGroup ig=(IndexGroup)iter.next();
            	// Example: unique group with name IX_A and list "A,B" on table T gives "create
            	// unique index IX_A on T(A,B)".
            	sqlList.add("create "+(ig.isUnique?"unique ":"")+"index "+ig.vColumnID+" on "+table.getKey()+"("+ig.vColumnIndex+")");
            }
        }

        return sqlList;
    }

    /**
     * Builds the ALTER text for one column through the dialect's DBMaker.
     */
    public static String getColumnAlter(String _tableName,com.vellelia.myerp.workflow.db.config.Column _column,int _dbType){
        DBMaker dbMaker = DecodeHelper.getDBMaker(_dbType);
        return dbMaker.getColumnAlter(_tableName,_column);
    }

    private static String columnClause(com.vellelia.myerp.workflow.db.config.Column column,DBMaker aMaker){
        return "," + column.getKey() + " " + aMaker.getColumnDef(column);
    }

    /**
     * Uses the referenced table's primary-key names for both the local and the referenced column
     * lists, so the referencing table must carry columns of the same names. Key ID, LINE on table
     * H gives ",FOREIGN KEY (ID,LINE) REFERENCES H(ID,LINE)"; without a foreign key the result is
     * empty.
     */
    public static String getFK(Table table){
        String fk = "";

        if(table.getFK()!=null){
        	for (com.vellelia.myerp.workflow.db.config.Column column:(ArrayList<com.vellelia.myerp.workflow.db.config.Column>)table.getFK().getPK()){
                fk += "," + column.getKey();
            }
            fk = fk.substring(1);
            fk = ",FOREIGN KEY (" + fk + ") " + "REFERENCES " + table.getFK().getKey() + "(" + fk + ")";
        }
        
        return fk;
    }

}
