/*
 * Contract for a loader that reads one table's rows under a where clause, optionally locked, and
 * returns the rows and the table name through the two RefParameter outputs.
 */
package com.vellelia.myerp.mid.BKMDictPeriod;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public interface IDBObject {
public void open(String strWherePart, RefParameter<String> strTableNames, RefParameter<BKRowSet> rstData, Boolean bLock, MBillContext richContext) throws Throwable ;

}
