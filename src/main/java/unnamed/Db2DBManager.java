/*
 * DB2 variant of the general SQL helper: it supplies DB2 syntax for null replacement, the current
 * time, purging stale sessions and row-numbered paging, and it returns lock queries with no FOR
 * UPDATE clause.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IDBTransaction;
import com.vellelia.myerp.db.GeneralDBManager;

import java.sql.Timestamp;

//
// 对DB2数据库的处理
//
public final class Db2DBManager extends GeneralDBManager
{
    public Db2DBManager(IDBTransaction trans) {
        super(trans);
    }
    
    //
    // 加锁查询语句，此处不追加FOR UPDATE
    //
	@Override
	public final String getForUpdateSQL(String sql){
		return sql + " ";
	}
	
	//
	// 判断空值
	//
	@Override
	public final String SQLISNull(String fieldArg, String repArg) {
		// Example: SQLISNull("Qty", "0") yields COALESCE(Qty,0).
		return "COALESCE(" + fieldArg + "," + repArg + ")";
	}	
	
	//
	// 取当前时间
	//
	@Override
	public final Timestamp SQLCurrentTimeStamp() {
		// sysibm.sysdummy1 is DB2's one-row table, so this query returns a single timestamp.
		return (Timestamp) getSqlCurrentTimeStamp("SELECT current timestamp FROM sysibm.sysdummy1");
	}
	
	//
	// 删除失效的Session信息
	//
	@Override
	public final String[] getClearDeadSession(int aliveTimeOut) {
		// All three statements use the same cutoff of aliveTimeOut minutes. Element 0 must run
		// before element 1, because its subquery reads the S_Login rows that element 1 deletes.
		String[] result = new String[3];
		result[0] = String.format("Delete From  S_ModuleLogin where SessionID in " +
        		"(Select SessionID FROM S_Login WHERE LastActiveTime < (CURRENT TIMESTAMP - %d MINUTES ))", aliveTimeOut);
		result[1] = String.format("Delete From  s_login where SessionID in " +
        		"(Select SessionID FROM S_Login WHERE LastActiveTime < (CURRENT TIMESTAMP - %d MINUTES ))", aliveTimeOut);
		result[2] = String.format("Select SessionID FROM S_Login WHERE LastActiveTime < (CURRENT TIMESTAMP - %d MINUTES )", aliveTimeOut);
		return result;
	}
	
	// 区间制
	@Override
	public final String adaptRange(String sql, int from, int pageSize, String orderby) {
		// A blank or null orderby adds no ORDER BY clause.
		if( !StringUtil.isBlankOrNull(orderby)){
			sql += " order by " + orderby;
		}
		StringBuffer sqlBuffer = new StringBuffer();
		// ROW_NUMBER() OVER() numbers the rows of the inner query, and the outer filter keeps rows
		// by that number; from is the count of rows skipped, so from=20 starts at row 21.
		sqlBuffer.append("select * from (select datas_.*, ROW_NUMBER() OVER() AS rownum_ from (");
		sqlBuffer.append(sql);
		sqlBuffer.append(") datas_ ORDER BY rownum_ ASC) Z_ where rownum_ > " + from + " and rownum_ <="+pageSize);
		return sqlBuffer.toString();
	}
	
}
