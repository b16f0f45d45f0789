/*
 * Creates or maintains a database table from a schema. The schema set is read once into a static
 * field. Each create call then checks the table name against it and runs DataSvrDBMaintain only
 * for tables the schema knows.
 */
package com.vellelia.myerp.mid.db;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.mid.datasvr.DataSvrDBMaintain;
import com.vellelia.myerp.mid.schema.TableSet;
import com.vellelia.myerp.mid.schema.TableSetReader;

public class CreateTableSqlUsingSchema {

    /** 表结构的schema对象, 首次使用时加载 */
    private static TableSet tableSet = null;

    /**
     * 按schema创建表结构
     * @param tableName
     */
    public boolean create(IContext ctx, String tableName) throws Throwable {
        if(null == tableSet) {
            tableSet = TableSetReader.getTableSet();
        }

        if(tableSet.containTable(tableName)) {
            DataSvrDBMaintain maintain = new DataSvrDBMaintain(ctx, tableSet, tableName);
            maintain.doMaintain();

            return true;
        }

        // Names missing from the schema return false without any database work.
        return false;
    }
}
