/*
 * Keeps a costing lock as a CP_BaseInf row with CorpId -3, SubSysCode SCM and Code Cost. Lock
 * inserts or updates it with the operator and time, Unlock deletes it, and IsLock reports whether
 * it exists and who set it. sNowKey is spliced into the SQL as text; IsLock reads it back as the
 * server time and Lock stores it as UpdateTime. The static _IsLocked mirrors the last known state.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.Date;

public class CostingLock {
	/**
	 * Used by Lock as the answer when its existence query fails.
	 */
	private static boolean _IsLocked = false;

	public static boolean IsLock(RefParameter<Integer> iOperatorId, RefParameter<Date> dLockTime,
			RefParameter<Date> dServerTime, String sNowKey, Env env) throws Throwable {
		BKRowSet oDT = UIGlobal.Query(UIGlobal.stringFormat(
				"select UpdateById,UpdateTime,{0} Now from CP_BaseInf where CorpId=-3 and SubSysCode='SCM' and Code='Cost'",
				sNowKey), env);
		// Any matching row counts as locked; if its fields cannot be read, true is still returned
		// with operator 0 and current local dates.
		if (oDT.bkSize() > 0) {
			CostingLock._IsLocked = true;
			try {
				iOperatorId.refValue = oDT.bkGetInt("UpdateById");
				dLockTime.refValue = oDT.bkGetDate("UpdateTime");
				dServerTime.refValue = oDT.bkGetDate("Now");
			} catch (Throwable t) {
				iOperatorId.refValue = 0;
				dLockTime.refValue = DateUtil.getCurrDate();
				dServerTime.refValue = DateUtil.getCurrDate();
			}
			return true;
		} else {
			iOperatorId.refValue = 0;
			dLockTime.refValue = DateUtil.getCurrDate();
			dServerTime.refValue = DateUtil.getCurrDate();
			return false;
		}
	}

	public static void Lock(Env env, String sNowKey) {
		String sSQL;
		boolean bExists;
		try {
			bExists = UIGlobal.Query(
					"select Code from CP_BaseInf where CorpId=-3 and SubSysCode='SCM' and Code='Cost'", env)
					.bkSize() > 0;
		} catch (Throwable t) {
			bExists = CostingLock._IsLocked;
		}
		// An existing row is updated rather than inserted again, so the lock row is not
		// duplicated.
		if (bExists) {
			sSQL = UIGlobal.stringFormat(
					"update CP_BaseInf set UpdateById={0},UpdateTime={1} where CorpId=-3 and SubSysCode='SCM' and Code='Cost'",
					UIGlobal.getOperatorId(), sNowKey);
		} else {
			sSQL = UIGlobal.stringFormat(
					"insert into CP_BaseInf (CorpId,SubSysCode,Code,UpdateById,UpdateTime) values(-3,'SCM','Cost',{0},{1})",
					UIGlobal.getOperatorId(), sNowKey);
		}
		UIGlobal.Execute(env, sSQL);
		CostingLock._IsLocked = true;
	}

	public static void Unlock(Env env) {
		// Deletes the lock row whoever set it.
		UIGlobal.Execute(env, "delete from CP_BaseInf where CorpId=-3 and SubSysCode='SCM' and Code='Cost'");
		CostingLock._IsLocked = false;
	}
}
