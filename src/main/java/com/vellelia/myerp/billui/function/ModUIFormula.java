/*
 * Returns the named column of the first row of a SQL query, reusing the row set from an earlier
 * run of the same SQL text. With a viewer the row set is kept in that viewer's UI variables;
 * without one it is kept in a static map shared by every viewer-less call. An empty result gives
 * an empty string. releaseDBCachedQuery drops only the static map, so later viewer-less calls
 * query again.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.HashMap;
import java.util.Map;

/**
 * UI通用Formula
 * 
 */
public class ModUIFormula {
	//缓存查询结果，初始化为空
    private static Map<String, BKRowSet> m_colCachedQuery = null;

    /**
     * 针对单据界面运行
     * 此方法用于在一次运行过程中，再次执行同一语句时，直接返回缓存的数据库查询结果
     * 避免大量重复查询来提高效率
     * 在该流程语句的最后需要执行一次releaseDBCachedQuery方法，来释放缓存
     * 
     * @param	ui
     * 			单据界面
     * 
     * @param	sColName
     * 			待获取查询结果的列名
     * 
     * @param	sSQL
     * 			待执行的查询SQL
     * 
     * @return	查询结果
     * 
     * @throws	Throwable
     * 
     */
    public static Object DBCachedQuery(BillViewer ui, String sColName, String sSQL) throws Throwable {
    	Object oDBCachedQuery = null;
    	/* 以sSQL作为缓存KEY */
        String sKey = sSQL;
        BKRowSet rst = null;

        // A null viewer selects the static map, which is created lazily on first use.
        if (ui == null) {    //说明流程公式在外部运行
            if (m_colCachedQuery == null) {
            	m_colCachedQuery = new HashMap<String, BKRowSet>();
            }
            if (m_colCachedQuery.containsKey(sKey)) {
            	rst = m_colCachedQuery.get(sKey);
            } else {
                rst = BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(null));
                m_colCachedQuery.put(sKey, rst);
            }
        } else {
        	if (ui.getUIVariable().exists(sKey)) {
            	rst = (BKRowSet)ui.getUIVariable().getObject(sKey);
            } else {
            	rst = BillMidLib.MBillContext_DBQuery(sSQL, ui.getEnv());
            	// The SQL text is the key, so two queries differing only in whitespace are cached
            	// separately.
            	ui.getUIVariable().set(sSQL, rst);
            }
        }
        // Only the first row is read; an empty result returns "" rather than null.
        if (rst.bkSize() > 0) {
            rst.bkFirst();
            oDBCachedQuery = rst.bkGetObject(sColName);
        } else {
        	oDBCachedQuery = "";
        }
        return oDBCachedQuery;
    }
    
    /**
     * 必须在每次流程语句之后执行
     * DBCachedQuery方法恢复默认
     * 
     */
    public static void releaseDBCachedQuery() {
        // Entries kept in viewer UI variables are not affected.
        m_colCachedQuery = null;
    }

}
