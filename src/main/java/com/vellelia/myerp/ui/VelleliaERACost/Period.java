/*
 * Caches the accounting periods of the environment's corporation in a static map keyed by period
 * id, built from CP_Period rows read in ID order. Each entry holds its start and end dates and the
 * ids of the rows before and after it. Every lookup first calls GetAllPeriod, which loads the map
 * only while it is null, so later calls reuse that first load. Lookups by id throw BKError for an
 * id that is not above 0 or not in the map, while the lookup by date returns null when no range
 * matches.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.sql.Date;
import java.util.HashMap;

public class Period {
	/**
	 * Id of the row just before this one in ID order, or 0 for the first period.
	 */
	private int PreivousPeriodId;
	private int CurrentPeriodId;
	private int NextPeriodId;
	private Date StartDate;
	private Date EndDate;

	public Period() {
		// PreivousPeriodId, CurrentPeriodId, NextPeriodId, StartDate, EndDate
		setPreivousPeriodId(0);
		setCurrentPeriodId(0);
		setNextPeriodId(0);
		setStartDate(null);
		setEndDate(null);
	}

	public void setPreivousPeriodId(int preivousPeriodId) {
		PreivousPeriodId = preivousPeriodId;
	}

	public int getPreivousPeriodId() {
		return PreivousPeriodId;
	}

	public void setCurrentPeriodId(int currentPeriodId) {
		CurrentPeriodId = currentPeriodId;
	}

	public int getCurrentPeriodId() {
		return CurrentPeriodId;
	}

	public void setNextPeriodId(int nextPeriodId) {
		NextPeriodId = nextPeriodId;
	}

	public int getNextPeriodId() {
		return NextPeriodId;
	}

	public void setStartDate(Date startDate) {
		StartDate = startDate;
	}

	public Date getStartDate() {
		return StartDate;
	}

	public void setEndDate(Date endDate) {
		EndDate = endDate;
	}

	public Date getEndDate() {
		return EndDate;
	}

	/**
	 * Shared by all callers and instances; null means the periods have not been loaded yet, and
	 * setting it back to null makes the next lookup reload.
	 */
	private static HashMap<Integer, Period> oPeriodHashMap = null;

	public static HashMap<Integer, Period> getOPeriodHashMap() {
		return oPeriodHashMap;
	}

	public static void setOPeriodHashMap(HashMap<Integer, Period> oPeriodHashMap) {
		Period.oPeriodHashMap = oPeriodHashMap;
	}

	private static void InitPeriod(Env env) throws Throwable {
		// Only rows with an ID above 0 are read, sorted ascending so that adjacent rows are
		// neighbouring periods.
		String sSQL = "select ID,StartDate,EndDate from CP_Period where CorpID=" + env.getCorpID() + " and ID>0 order by ID";
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		InitPeriod(oRst);
	}

	/**
	 * The loop reads the current row before it moves, so it relies on the cursor sitting on the
	 * first row when called.
	 */
	private static void InitPeriod(BKRowSet oRst) throws Throwable {
		// A new map replaces any earlier one, and an empty row set leaves it empty, so every later
		// id lookup throws.
		oPeriodHashMap = new HashMap<Integer, Period>();
		for (int i = 0; i < oRst.bkSize(); i++) {
			Period oPeriod = new Period();
			oPeriod.setCurrentPeriodId(oRst.bkGetInt("ID"));
			if (i > 0) {
				// Steps back to read the predecessor and then forward again, so the cursor is back
				// on row i; with IDs 3, 5 and 8, row 5 gets previous 3 and next 8.
				oRst.bkPrevious();
				oPeriod.setPreivousPeriodId(oRst.bkGetInt("ID"));
				oRst.bkNext();
			}
			// The last row has no successor, so its NextPeriodId stays 0.
			if (i < oRst.bkSize() - 1) {
				oRst.bkNext();
				oPeriod.setNextPeriodId(oRst.bkGetInt("ID"));
				oRst.bkPrevious();
			}
			oPeriod.setStartDate(oRst.bkGetDate("StartDate"));
			oPeriod.setEndDate(oRst.bkGetDate("EndDate"));
			oPeriodHashMap.put(oPeriod.getCurrentPeriodId(), oPeriod);
			oRst.bkNext();
		}
	}

	public static void GetAllPeriod(Env env) throws Throwable {
		// The null check does not look at env, so once the map is loaded it is reused for any env
		// passed later.
		if (oPeriodHashMap == null) {
			InitPeriod(env);
		}
	}

	public static Period getPeriod(Env env, long date) throws Throwable {
		GetAllPeriod(env);
		// The range check is inclusive at both ends and uses milliseconds, and HashMap order is
		// not fixed, so if ranges overlap it is not fixed which period is returned.
		for (Period period : oPeriodHashMap.values()) {
			if (period.getStartDate().getTime() <= date && period.getEndDate().getTime() >= date) {
				return period;
			}
		}
		return null;
	}

	public static Period getPeriod(Env env, String iID) throws Throwable {
		// The text is converted with VariantConvertor.toInt and then looked up like any other id.
		return getPeriod(env, VariantConvertor.toInt(iID));
	}

	public static Period getPeriod(Env env, int iID) throws Throwable {
		GetAllPeriod(env);
		if (iID > 0 && oPeriodHashMap.containsKey(iID)) {
			return oPeriodHashMap.get(iID);
		} else {
			throw new BKError("没有" + iID + "的会计期。");
		}
	}

	public Period GetPreivousPeriod(Env env) throws Throwable {
		// Resolves the stored previous id through the shared map, so calling this on the first
		// period, whose link is 0, throws.
		GetAllPeriod(env);
		int iID = getPreivousPeriodId();
		if (iID > 0 && oPeriodHashMap.containsKey(iID)) {
			return oPeriodHashMap.get(iID);
		} else {
			throw new BKError("没有" + iID + "的会计期。");
		}
	}

	public Period GetCurrentPeriod(Env env) throws Throwable {
		GetAllPeriod(env);
		int iID = getCurrentPeriodId();
		if (iID > 0 && oPeriodHashMap.containsKey(iID)) {
			return oPeriodHashMap.get(iID);
		} else {
			throw new BKError("没有" + iID + "的会计期。");
		}
	}

	public Period GetNextPeriod(Env env) throws Throwable {
		GetAllPeriod(env);
		int iID = getNextPeriodId();
		if (iID > 0 && oPeriodHashMap.containsKey(iID)) {
			return oPeriodHashMap.get(iID);
		} else {
			throw new BKError("没有" + iID + "的会计期。");
		}
	}
}
