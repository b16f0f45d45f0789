/*
 * Keeps session-owned, counted locks on named objects in GS_Lock. addLock and freeLock each work
 * in a child MBillContext and first call refreshLogin, which stamps the session's LastActiveTime;
 * session 0 skips all lock work. addLock increments the caller's own matching row or, when none
 * exists and no other session holds an overlapping lock, inserts one with count 1; freeLock
 * decrements that row and deletes it at 1. Object names are uppercased and compared
 * case-insensitively.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dispatch.TransUtil;

import unnamed.LicenseCheck2;

public class utilLock {

	// Refreshes the session's last active time; returns false for session 0 (no login session)
	private static boolean refreshLogin(MBillContext oContext, Integer iLogin) throws Throwable {
		LicenseCheck2.checkByNanoTime(oContext);
		String sSql;
		if (iLogin == 0) {
			// Session 0 is refused with BKError 137 while any login has SessionMode 3; otherwise
			// it returns false, so callers skip every lock statement.
			BKRowSet oRst = oContext.getDBM().getResultSet("SELECT COUNT(*) FROM S_LOGIN WHERE (SessionMode = 3)");
			if (oRst.bkFirst()) {
				if (oRst.bkGetInt(1) > 0) {
					throw new BKError(137, "DB maintain login", TransUtil.T(oContext.getEnv(),
							"You can't logon because of reaching MAX users number."));
				}
			}
			return false;
		}

		sSql = String.format(
				"UPDATE S_Login SET LastActiveTime = %s  WHERE (SessionID = %d) AND (SessionMode <> 0)",
				oContext.getDBM().SQLCurrentTimeStamp(false), iLogin);
		// Zero rows updated means there is no login row with this ID and a SessionMode other than
		// 0, so the session counts as logged out.
		if (oContext.getDBM().executeUpdate(sSql) == 0) {
			throw new BKError(16, null, TransUtil.T(oContext.getEnv(), "No login"));
		}
		return true;
	}

	public void addLock(MBillContext oContext, String sLockObject, Integer iLockID, Boolean isGlobalLock)
			throws Throwable {
		LicenseCheck2.checkByRandomDouble(oContext);
		// All statements run in this child context; setComplete is reached only when no exception
		// was thrown, and the finally closes the context either way.
		MBillContext menv = new MBillContext(oContext);
		try {
			String sLockObject_ = sLockObject.toUpperCase();
			String sSql;
			Integer iSessionID = menv.getEnv().getSessionID();
			// A global lock is stored and matched under CorpID -1 instead of the caller's
			// corporation.
			Integer iCorpID = isGlobalLock ? -1 : menv.getEnv().getCorpID();

			LicenseCheck2.checkByHashCode(menv);
			
			sSql = "";
			String sCorpIdWhere = "";
			String sLockIDWhere = "";
			if (refreshLogin(menv, iSessionID)) {
				// Re-entry comes first: bump the count on the caller's exact row (same session,
				// corp, object and lock ID); a new lock is considered only if no row changed.
				sSql = String.format(
						"UPDATE GS_Lock SET LockCount = LockCount + 1 WHERE (SessionID = %d) AND (CorpID = %d)"
								+ " AND (UPPER(LockObject) = %s) AND (LockID = %d)",
						iSessionID, iCorpID, menv.getDBM().SQLFormatStringValue(sLockObject_), iLockID);
				if (menv.getDBM().executeUpdate(sSql) <= 0) {
					// Conflict rules for other sessions: a corp lock clashes with that corp's rows
					// or global rows, while a global lock clashes with rows of any corp; lock ID
					// -1 matches any ID. For example, corp 5 with ID 12 clashes with rows that
					// have CorpID -1 or 5 and LockID -1 or 12.
					if (iCorpID != -1) {
						sCorpIdWhere = " AND ((CorpID=-1) OR (CorpID=" + iCorpID + "))";
					}
					
					if (iLockID != -1) {
						sLockIDWhere = " AND ((LockID = -1) OR (LockID = " + iLockID + "))";
					}
					
					sSql = String.format("SELECT SessionID FROM GS_LOCK  WHERE (SessionID <> %d)"
							+ " AND (UPPER(LockObject) = %s) %s %s "
							, iSessionID,
							menv.getDBM().SQLFormatStringValue(sLockObject_), sCorpIdWhere, sLockIDWhere);

					BKRowSet oRst = menv.getDBM().getResultSet(sSql);
					if (oRst.bkFirst()) {
						// Only the first conflicting session is reported; its computer name and
						// operator code go into BKError 107.
						String sOriSql = String.format(
								"SELECT L.ComputerName, O.Code "
								+ " FROM S_Login L, GP_Operator O "
								+ " WHERE (O.ID = L.OperatorID) AND (L.SessionID = %s) "
								, oRst.bkGetString("SessionID"));
						oRst.close();
						oRst = menv.getDBM().getResultSet(sOriSql);
						oRst.bkFirst();
						
						throw new BKError(107, "pAddLock()", TransUtil.T(menv.getEnv(), oRst.bkGetString("ComputerName")
								+ " user on the machine and " + oRst.bkGetString("Code") + " all data has been locked"));
					} 
					
					oRst.close();
					
					sSql = String.format("INSERT INTO GS_Lock (SessionID, CorpID, LockObject, LockID, LockCount) "
							+ " VALUES (%d, %d, %s, %d, 1)", iSessionID, iCorpID,
							menv.getDBM().SQLFormatStringValue(sLockObject_), iLockID);
					menv.getDBM().executeUpdate(sSql);
				}
			}

			menv.setComplete();
		} finally {
			menv.close();
		}

	}

	public void freeLock(MBillContext oContext, String sLockObject, Integer iLockID, Boolean isGlobalLock)
			throws Throwable {
		LicenseCheck2.checkByRandom(oContext);
		MBillContext menv = new MBillContext(oContext);
		try {
			String sLockObject_ = sLockObject.toUpperCase();
			String sSql;
			Integer iSessionID = menv.getEnv().getSessionID();
			Integer iCorpID = isGlobalLock ? -1 : menv.getEnv().getCorpID();

			LicenseCheck2.checkByRandomDouble(menv);
			
			sSql = "";
			BKRowSet oRst;
			if (refreshLogin(menv, iSessionID)) {
				// Reads the count on the caller's exact row, and nothing changes when there is no
				// row. A count of 1 or less deletes the row; a higher count is decremented, so 3
				// becomes 2.
				sSql = String.format(
						"SELECT LockCount FROM GS_LOCK  WHERE (SessionID = %d) AND (CorpID = %d)"
								+ " AND  (UPPER(LockObject) = %s) AND (LockID = %d) ",
						iSessionID, iCorpID, menv.getDBM().SQLFormatStringValue(sLockObject_), iLockID);
				oRst = menv.getDBM().getResultSet(sSql);
				if (oRst.bkFirst()) {
					Integer iLockCount = oRst.bkGetInt(1);
					oRst.close();
					if (iLockCount.intValue() <= 1) {
						sSql = String.format(
								"DELETE FROM GS_LOCK  WHERE (SessionID = %d) AND (CorpID = %d)"
										+ " AND  (UPPER(LockObject) = %s) AND (LockID = %d) ",
								iSessionID, iCorpID, menv.getDBM().SQLFormatStringValue(sLockObject_), iLockID);
					} else {
						sSql = String.format(
								"UPDATE GS_LOCK SET LockCount = LockCount - 1 WHERE (SessionID = %d) AND (CorpID = %d)"
										+ " AND  (UPPER(LockObject) = %s) AND (LockID = %d) ",
								iSessionID, iCorpID, menv.getDBM().SQLFormatStringValue(sLockObject_), iLockID);
					}
					menv.getDBM().executeUpdate(sSql);

				}
			}

			menv.getDBM().setComplete();
		} finally {
			menv.close();
		}
	}

}
