/*
 * Reads per-corporation settings from CP_BASEINF, always scoped to the context's CorpID.
 * AllProperty returns every setting row, and Property looks up one value; GLCurPeriod builds on
 * Property to read the GL subsystem's BI_CurrentPeriodID as an int.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import unnamed.LicenseGuard7;

public class utilProperties {

	public static BKRowSet AllProperty(MBillContext oContext, Boolean iReport) throws Throwable {
		LicenseGuard7.checkLicenseByHash(oContext);
		String sSql = String.format("SELECT CODE, SUBSYSCODE, VALUE, TYPE FROM CP_BASEINF "
				+ " WHERE CORPID=%s ", oContext.getEnv().getCorpID());

		return oContext.getDBM().getResultSet(sSql);
	}

	public static String Property(MBillContext oContext, String sCode, String sSubsysCode) throws Throwable {
		LicenseGuard7.checkLicenseByHash(oContext);
		DBManager oDBM = oContext.getDBM();
		// Code and subsystem code are matched case-insensitively; a null argument fails on
		// toUpperCase.
		String sSql = String.format(
				"SELECT VALUE, TYPE FROM CP_BASEINF WHERE UPPER(CODE) = %s AND UPPER(SUBSYSCODE) = %s AND CORPID = %d ",
				oDBM.SQLFormatStringValue(sCode.toUpperCase()),
				oDBM.SQLFormatStringValue(sSubsysCode.toUpperCase()), oContext.getEnv().getCorpID());

		BKRowSet oRst = oDBM.getResultSet(sSql);
		// A missing setting yields an empty string, not null; when several rows match, the first
		// row returned wins.
		if (!oRst.bkFirst()) {
			return "";
		} else {
			return oRst.bkGetString(1);
		}
	}

	public static int GLCurPeriod(MBillContext oContext) throws Throwable {
		LicenseGuard7.checkLicenseSampled(oContext);
		return VarUtil.toInt(Property(oContext, "BI_CurrentPeriodID", "GL"));
	}
}
