/*
 * Builds a DBManager for a request context. It checks that the context's environment carries a DSN
 * and picks the manager class by the context's database type. It then wraps the context in a new
 * DbTransaction and attaches a new DBMaintainer before returning the manager. Each call yields a
 * fresh manager, and nothing is cached between calls.
 */
package com.vellelia.myerp.mid.db;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.MySQLDBManager;
import com.vellelia.myerp.db.OracleDBManager;
import com.vellelia.myerp.db.SqlServerDBManager;
import com.vellelia.myerp.exception.BKError;

import unnamed.DbTransaction;
import unnamed.Db2DBManager;
import unnamed.SybaseDBManager;
import unnamed.DerbyDBManager;

public class DBManagerFactory {

    /**
     * 获得操作类对象
     * @param ctx
     * @return
     */
    public static DBManager getDBManager(IContext ctx) {
        DBManager manager = null;

        // 校验是否包含DSN相关信息
        if(ctx.getEnv() == null || StringUtil.isBlankOrNull(ctx.getEnv().getDSN())) {
            // A missing environment or a blank DSN stops here with BKError code 12345, before any
            // transaction object is created.
            throw new BKError(12345, "DBM",
                    "缺少DSN信息");
        }

        // 判断数据库类型，创建DBManager实例并实始化
        DbTransaction txContext = new DbTransaction(ctx);
        if(ctx.getEnumDBType() == EnumDBType.edbtDB2) {
            manager = new Db2DBManager(txContext);
        } else if(ctx.getEnumDBType() == EnumDBType.edbtOracle) {
            manager = new OracleDBManager(txContext);
        } else if(ctx.getEnumDBType() == EnumDBType.edbtSQLServer) {
            manager = new SqlServerDBManager(txContext);
        } else if(ctx.getEnumDBType() == EnumDBType.edbtMySQL) {
            manager = new MySQLDBManager(txContext);
        } else if(ctx.getEnumDBType() == EnumDBType.edbtDerby) {
        		manager = new DerbyDBManager(txContext);
        } else if(ctx.getEnumDBType() == EnumDBType.edbtSybase) {
        		manager = new SybaseDBManager(txContext);
        } else {
            // A database type outside the six handled above raises the same BKError code with a
            // different message, after a DbTransaction has already been built.
            throw new BKError(12345, "DBM",
                    "不支持的数据库类型");
        }
        manager.setDBMaintainer(new DBMaintainer());

        return manager;
    }

}
