/*
 * Loads CP_Period rows for the IDBObject contract. open reads the table's column names from its
 * stored definition and builds a SELECT that places a constant OpStatus of 2 before them. It can
 * lock the rows and returns them, with the table name, through the two RefParameter outputs.
 */
package com.vellelia.myerp.mid.BKMDictPeriod;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.CAlterRecordSet;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class DBPeriod implements IDBObject {

	// CP_Period 表名
	private static String STR_TABLENAME = "CP_Period";
	
	@Override
	public void open(String strWherePart, RefParameter<String> strTableNames, RefParameter<BKRowSet> rstData, Boolean bLock, MBillContext richContext) throws Throwable {
		// 判断表的定义
		BKRowSet rst = null;
		rst = SysDBQuery.DBTableDefine(richContext.getDBM(), STR_TABLENAME);
		// 字段列表以常量列 OpStatus 开头
		String strFieldPart = "2 AS OpStatus";
		// If the definition has no rows, the loop is skipped and the query selects only OpStatus.
		if(rst.bkFirst())
		{
			while(!rst.bkIsAfterLast()){
				strFieldPart += ", " + rst.bkGetString("FieldName");
				rst.bkNext();
			}
		}
		// The definition row set is closed as soon as the column list is built, before the data
		// query runs.
		rst.close();
		
        // 拼出SQL语句
		String strSQL = "SELECT " + strFieldPart + " FROM " + STR_TABLENAME;
		// A blank or null filter leaves the query unfiltered. For columns ID and CorpID with the
		// filter CorpID= 5, the text becomes SELECT 2 AS OpStatus, ID, CorpID FROM CP_Period WHERE
		// CorpID= 5 ORDER BY ID ASC.
		if(!StringUtil.isBlankOrNull(strWherePart))
		{
			strSQL += " WHERE " + strWherePart;
		}		
        strSQL += " ORDER BY ID ASC";
        // 执行Select命令
        BKRowSet rstFrame = SysDBQuery.DBQuery(richContext, strSQL, bLock, null);
        // Only locked reads get their OpStatus column altered through CAlterRecordSet, with
        // beginAlter, alertField and comitAlter called in that order.
        if(bLock)
        {
        	// 调整 OpStatus 字段
        	CAlterRecordSet cars = new CAlterRecordSet();
        	cars.beginAlter(rstFrame);
        	cars.alertField("OpStatus", 19);
        	cars.comitAlter();
        }

        rstData.refValue = rstFrame;
        strTableNames.refValue = STR_TABLENAME;
	}

}
