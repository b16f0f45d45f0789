/*
 * Keeps one cached list of accounting periods for each data source and corporation, and edits a
 * grid of period rows in a BillViewer so that neighbouring periods stay back to back. A period ID
 * is the year times 100 plus a sequence number, so 202403 is the third period of 2024.
 * RefreshPeriod loads the list through BillMidEx into mPeriods. The lookup methods load it on
 * first use, then search it by date, by ID or by position in the array. The grid methods build,
 * append, delete or adjust rows, and each one moves the dates of the next row so that one period
 * ends the day before the next begins.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidEx;
import com.vellelia.myerp.exception.BKError;

import java.util.Date;
import java.util.HashMap;

public class ModPeriod {
	/**
	 * Metadata field keys used for grid and rowset access. RefreshPeriod reads the lowercase
	 * column names "id", "startdate" and "enddate" directly instead.
	 */
	private static String FIELD_YEAR = "DtlYear";

	private static String FIELD_STARTDATE = "StartDate";

	private static String FIELD_ENDDATE = "EndDate";

	private static String FIELD_ID = "PeriodId";

	private static String FIELD_CORPID = "CorpID";

	/**
	 * Null until RefreshPeriod first runs, and empty when the query returns nothing. Previous and
	 * next lookups go by position in this array, so its order is the order the query returns.
	 */
	private volatile TPeriod mPeriods[];

	/**
	 * One instance per "DSN.corpID" key, shared by all callers and emptied by clear().
	 */
	private static HashMap<String, ModPeriod> PERIOD_CACHE = new HashMap<String, ModPeriod>();

	private Env env;

	/**
	 * The instance keeps its own Env, filled by deepClone from the caller's. RefreshPeriod and
	 * PeriodGridReset use it later.
	 */
	private ModPeriod(Env _env) {
		env = new Env();
		env.deepClone(_env);
	}

	/**
	 * The key joins the DSN without prefix and the corp ID, for example "erp.3". The second check
	 * inside the lock keeps a second caller from replacing an instance that was created while it
	 * waited.
	 */
	public static ModPeriod getInstance(Env env) {
		String key = env.getDSNWithNoPrefix() + "." + env.getCorpID();
		if (!PERIOD_CACHE.containsKey(key)) {
			synchronized (PERIOD_CACHE) {
				if (!PERIOD_CACHE.containsKey(key)) {
					PERIOD_CACHE.put(key, new ModPeriod(env));
				}
			}
		}
		ModPeriod pe = PERIOD_CACHE.get(key);
		return pe;
	}

	/**
	 * Handles an edit of a start date (bisBeginDate true) or an end date in grid iGrid. A new
	 * start sets the previous period's end to one day earlier, and a new end sets the next
	 * period's start to one day later. A rejected edit puts back the old cell value and throws
	 * BKError.
	 */
	public void periodUpdate(int iGrid, BillViewer ui, Boolean bisBeginDate) throws Throwable {
		ui.setActiveGrid(iGrid);
		BillMetaFieldCollection oFlds = ui.getBillDoc().getMetaTable().MetaFields;
		BKRowSet rst = ui.getBillDoc().getRst(oFlds.Item(FIELD_ID).getDBLocation());
		// The rowset status, filter and active row are saved here so the end of the method can put
		// them back after neighbour rows have been visited and the filter changed.
		String sRstStatus = rst.getRowSetStatus();
		String sFilter = rst.getstrFilter();
		int lOldRow = ui.getActiveRow();
		int lID = rst.bkGetInt(oFlds.Item(FIELD_ID).DBColumnName);
		Date dStart = rst.bkGetDate(FIELD_STARTDATE);
		Date dEnd = rst.bkGetDate(FIELD_ENDDATE);
		Date dTmp = null;
		//判断开始和结束日期是否矛盾
		if (VariantConvertor.before(dEnd, dStart)) {
			// Only the cell that was just edited is reverted, chosen by bisBeginDate.
			if (bisBeginDate)
				ui.setValue(FIELD_STARTDATE, ui.getOldValue());
			else

				ui.setValue(FIELD_ENDDATE, ui.getOldValue());
			throw new BKError(12345, null, App.t("开始日期不能大于结束日期"));
		}
		if (bisBeginDate) {
			//如果是首行，则上期结束日期为当前开始日期减一天
			if (ui.getActiveRow() == ui.getFirstDataRow()) {
				// The previous period lies outside this grid, so it is reached by filtering the
				// rowset on its ID. getPreviousPeriodID returns 0 when lID is first in the cached
				// list.
				rst.setFilter(oFlds.Item(FIELD_ID).DBColumnName + "=" + getPreviousPeriodID(lID));
				if (rst.bkSize() > 0) {
					// Example: dStart 2024-02-01 gives 2024-01-31. A previous period starting
					// 2024-01-01 passes, and its end becomes 2024-01-31.
					if (!VariantConvertor.before(rst.bkGetDate(FIELD_STARTDATE), DateUtil.dateAdd(dStart, -1))) {
						rst.setFilter(sFilter);
						throw new BKError(12345, null, App.t("跨年度日期注意其关联年的会计期设置"));
					}
					rst.bkUpdateDate(FIELD_ENDDATE, new DateUtil(DateUtil.dateAdd(dStart, -1)).getSqlDate());
				}
			} else {
				//重新定位到上行,
				ui.setActiveRow(ui.getActiveRow() - 1);
				// The row above must still start before the new start date. Otherwise the active
				// row moves back and the edit is reverted.
				dTmp = VariantConvertor.toDate(ui.getValue(FIELD_STARTDATE));
				if (!VariantConvertor.before(dTmp, dStart)) {
					//如果当前的开始日期小于等于上个开始日期
					ui.setActiveRow(ui.getActiveRow() + 1);
					ui.setValue(FIELD_STARTDATE, ui.getOldValue());
					throw new BKError(12345, null, App.t("开始日期不能小于上个会计期的开始日期"));
				}
				ui.setValue(FIELD_ENDDATE, DateUtil.dateAdd(dStart, -1));
			}
		} else {
			// Not the last grid row, so the next period is the row below.
			if (ui.getActiveRow() != ui.getGridRows(iGrid)) {
				ui.setActiveRow(ui.getActiveRow() + 1);
				dTmp = VariantConvertor.toDate(ui.getValue(FIELD_ENDDATE));
				if (!VariantConvertor.before(dEnd, dTmp)) {
					ui.setActiveRow(ui.getActiveRow() - 1);
					ui.setValue(FIELD_ENDDATE, ui.getOldValue());
					throw new BKError(12345, null, App.t("结束日期不能大于下个会计期的结束日期"));
				}
				// Example: dEnd 2024-03-31 sets the next row's start to 2024-04-01.
				ui.setValue(FIELD_STARTDATE, DateUtil.dateAdd(dEnd, 1));
			} else {
				// On the last row, the following period is looked up in the rowset by the next ID
				// from the cached list.
				rst.setFilter(oFlds.Item(FIELD_ID).DBColumnName + "=" + getNextPeriodID(lID));
				if (rst.bkSize() > 0) {
					rst.bkUpdateDate(oFlds.Item(FIELD_STARTDATE).DBColumnName, new DateUtil(DateUtil.dateAdd(dEnd, 1)).getSqlDate());
				}
			}
		}

		rst.setFilter(sFilter);
		ui.setActiveRow(lOldRow);
		rst.setRowSetStatus(sRstStatus);
	}

	//刷新列表
	public void RefreshPeriod() throws Throwable {
		// An empty array is stored for a null or empty result, so the lazy checks that test only
		// for null will not reload it.
		BKRowSet rst = BillMidEx.MBillContext_getAllPeriodKjqByCorpID(env);
		TPeriod[] periods;
		if (rst == null) {
			periods = new TPeriod[0];
		} else {
			// The array is filled locally and assigned in one step, so readers of the volatile
			// field see either the old array or the complete new one.
			periods = new TPeriod[rst.bkSize()];
		}
		if ((rst==null) || (rst.bkSize() == 0)) {
			mPeriods = periods;
			return;
		}
		rst.bkBeforeFirst();
		int iLoop = 0;
		while (rst.bkNext()) {
			TPeriod period = new TPeriod();
			period.ID = rst.bkGetInt("id");
			period.StartDate = rst.bkGetDate("startdate");
			// The int form of a date is kept alongside the Date for the range test in
			// GetPeriodIdByDate. Elsewhere in this class, one less than it is the previous day.
			period.startDateI = VariantConvertor.toInt(period.StartDate);
			period.EndDate = rst.bkGetDate("enddate");
			period.endDateI = VariantConvertor.toInt(period.EndDate);
			// Example: ID 202413 gives Year 2024.
			period.Year = period.ID / 100;
			periods[iLoop] = period;
			iLoop++;
		}
		mPeriods = periods;

	}

	//更新年度会计期列表网格,nGrid 网格，nYear 选择的年度，nStyle 13期标志，oViewer 界面对象
	public void periodGridReset(int nGrid, int nYear, int nStyle, BillViewer oViewer) throws Throwable {
		// Deletes every row after the first data row, then adds twelve monthly rows with IDs
		// nYear*100+1 to nYear*100+12.
		Env env = App.getEnv(oViewer);
		oViewer.setActiveGrid(nGrid);
		for (int i = oViewer.getActiveGridRows(); i > oViewer.getFirstDataRow(); i--) {
			oViewer.setActiveRow(i);
			oViewer.deleteRow();
		}
		oViewer.setActiveRow(oViewer.getFirstDataRow() - 1);
		int time = 0;
		BillMetaField oFld = oViewer.getBillDoc().getMetaTable().MetaFields.Item(FIELD_ID);
		for (int i = 1; i <= 12; i++) {
			int row = oViewer.addNewRow();
			String sFilter = oViewer.getBillDoc().getRst(oFld.getDBLocation()).getstrFilter();
			// The rowset filter is cleared while each new row is filled and restored afterwards.
			oViewer.getBillDoc().getRst(oFld.getDBLocation()).setFilter("");
			oViewer.setActiveRow(row);
			oViewer.setValue(FIELD_ID, true, false, nYear * 100 + i);
			Date d = VariantConvertor.toDate(nYear + "-" + String.format("%02d", i) + "-01");
			time = VariantConvertor.toInt(d);
			oViewer.setValue(FIELD_STARTDATE, false, false, time);
			if (i == 12) {
				d = VariantConvertor.toDate(nYear + 1 + "-01-01");
			} else {
				d = VariantConvertor.toDate(nYear + "-" + String.format("%02d", i + 1) + "-01");
			}
			// The end is the int form of the next month's first day minus one. For nYear 2024 and
			// i = 2 that is 2024-02-29.
			time = VariantConvertor.toInt(d) - 1;
			oViewer.setValue(FIELD_ENDDATE, false, false, time);
			oViewer.setValue(FIELD_YEAR, false, false, nYear);
			oViewer.setValue(FIELD_CORPID, false, false, env.getCorpID());
			oViewer.getBillDoc().getRst(oFld.getDBLocation()).setFilter(sFilter);
		}
		// Style 1 makes a 13th period. December's end is moved back one day, and period
		// nYear*100+13 starts and ends on the freed day, for example 2024-12-31.
		if (nStyle == 1) {
			time--;
			oViewer.setValue(FIELD_ENDDATE, false, false, time);
			oViewer.addNewRow();
			oViewer.setValue(FIELD_ID, true, false, nYear * 100 + 13);
			oViewer.setValue(FIELD_CORPID, false, false, env.getCorpID());
			time++;
			oViewer.setValue(FIELD_STARTDATE, false, false, time);
			oViewer.setValue(FIELD_ENDDATE, false, false, time);
			oViewer.setValue(FIELD_YEAR, false, false, nYear);
		}
		oViewer.gridAutoFit(nGrid);
	}

	//查找日期在哪个会计期
	public int GetPeriodIdByDate(Date dDate) throws Throwable {
		// Reloads only when never loaded. The scan uses inclusive bounds and returns 0 when no
		// period contains the date.
		if (mPeriods == null)
			RefreshPeriod();
		int date = VariantConvertor.toInt(dDate);
		for (int iLoop = 0; iLoop < mPeriods.length; iLoop++) {
			TPeriod aPeriod = mPeriods[iLoop];
			if ((date >= aPeriod.startDateI) && (date <= aPeriod.endDateI))
				return aPeriod.ID;
		}
		return 0;
	}

	//查询会计期ID的开始或结束日期,true 开始，false 结束
	public Date GetDateByPeriodId(int iID, boolean IsBeginDate) throws Throwable {
		// ID 0 gives null without loading. An unknown ID also gives null.
		if (iID == 0)
			return null;
		if (mPeriods == null)
			RefreshPeriod();
		for (int iLoop = 0; iLoop < mPeriods.length; iLoop++) {
			TPeriod aPeriod = mPeriods[iLoop];
			if (aPeriod.ID == iID) {
				if (IsBeginDate)
					return aPeriod.StartDate;
				else
					return aPeriod.EndDate;
			}
		}
		return null;
	}

	//获取会计年度的第一个会计期
	public int GetFirstPeriodIDByYear(int lYear) throws Throwable {
		// Returns the first period in array order whose Year matches, or 0 if none does.
		if (mPeriods == null || mPeriods.length == 0)
			RefreshPeriod();
		for (int iLoop = 0; iLoop < mPeriods.length; iLoop++) {
			TPeriod aPeriod = new TPeriod();
			aPeriod = mPeriods[iLoop];
			if (aPeriod.Year == lYear)
				return aPeriod.ID;
		}
		return 0;
	}

	//查询年度，返回 key,value;key,value 格式字符串
	public String QueryPeriodYear() throws Throwable {
		if (mPeriods == null)
			RefreshPeriod();
		if ((mPeriods == null) || (mPeriods.length == 0))
			return "";
		int iCurrentYear = 0;
		String sRet = "";
		for (int iLoop = 0; iLoop < mPeriods.length; iLoop++) {
			TPeriod aPeriod = mPeriods[iLoop];
			int iYear = aPeriod.Year;
			// A year is appended whenever it differs from the previous entry. For example
			// 202401..202412 and then 202501 gives "2024,2024;2025,2025".
			if (iYear != iCurrentYear) {
				sRet += ";" + iYear + "," + iYear;
				iCurrentYear = iYear;
			}
		}
		// Strips the leading ";" left by the first append.
		if (sRet.length() > 0)
			sRet = sRet.substring(1);
		return sRet;
	}

	//查询每年会计期，返回 key,value;key,value 格式字符串
	public String QueryPeriodMonth(int iYear) throws Throwable {
		if (mPeriods == null)
			RefreshPeriod();
		if ((mPeriods == null) || (mPeriods.length == 0))
			return "";
		int iCurrentYear = 0;
		String sRet = "";
		for (int iLoop = 0; iLoop < mPeriods.length; iLoop++) {
			TPeriod aPeriod = mPeriods[iLoop];
			iCurrentYear = aPeriod.Year;
			if (iYear == iCurrentYear) {
				// The key is the two-digit sequence part of the ID. For example 202413 gives
				// "13,13".
				String month = StringUtil.formatNum(aPeriod.ID % 100, "00");
				sRet += ";" + month + "," + month;
			}
		}
		if (sRet.length() > 0)
			sRet = sRet.substring(1);
		return sRet;
	}

	//初始化,清空会计期
	public void PeriodClear(BillViewer oUIDoc) throws Throwable {
		BillMetaFieldCollection oFlds = oUIDoc.getMetaTable().MetaFields;
		// The rowset is found through the location of the DtlYear field. Every row that matches
		// "ID>0" is deleted, then the filter is cleared.
		int lTableIdx = oFlds.Item(FIELD_YEAR).getDBLocation();
		BKRowSet rst = oUIDoc.getBillDoc().getRst(lTableIdx);
		if (rst != null) {
			rst.setFilter("ID>0");
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				rst.bkDeleteRow();
			}
			rst.setFilter("");
			rst.bkFirst();
		}
	}

	//添加会计期，nGrid 网格，oViewer 界面对象
	public void periodAppend(int nGrid, BillViewer oViewer) throws Throwable {
		// Works from the last grid row. When its end is before 31 December of its year, the new
		// period covers the rest of the year. For example, a last end of 2024-11-30 gives
		// 2024-12-01..2024-12-31.
		Env env = App.getEnv(oViewer);
		oViewer.setActiveGrid(nGrid);
		oViewer.setActiveRow(oViewer.getLastDataRow());

		int nStartDate = VariantConvertor.toInt(oViewer.getValue(FIELD_STARTDATE));
		int nEndDate = VariantConvertor.toInt(oViewer.getValue(FIELD_ENDDATE));
		int nYear = VariantConvertor.toInt(oViewer.getValue(FIELD_YEAR));
		int nPeriodID = VariantConvertor.toInt(oViewer.getValue(FIELD_ID));
		Date dEndofYear = VariantConvertor.toDate(nYear + "-12-31");
		int nEndofYear = VariantConvertor.toInt(dEndofYear);
		if (nEndDate < nEndofYear) {
			nStartDate = nEndDate + 1;
			nEndDate = nEndofYear;
		} else {
			// When the year is already full, the nearest row upward that spans more than one day
			// gives up a day. The new period is then a single day on the old last end date.
			pPeriodAppend_LocateFirstChangeRow(oViewer);
			pPeriodAppend_SacrificeADay(oViewer);
			nStartDate = nEndDate;
		}
		oViewer.addNewRow();
		// The new ID is always the last row's ID plus one.
		oViewer.setValue(FIELD_ID, true, true, nPeriodID + 1);
		oViewer.setValue(FIELD_CORPID, false, true, env.getCorpID());
		oViewer.setValue(FIELD_YEAR, false, true, nYear);
		oViewer.setValue(FIELD_STARTDATE, false, true, nStartDate);
		oViewer.setValue(FIELD_ENDDATE, false, true, nEndDate);
	}

	/**
	 * 从当前行起，将本行及下面所有行的日期各前移一天，腾出最后一天
	 */
	private void pPeriodAppend_SacrificeADay(BillViewer oViewer) throws Throwable {
		// Example: rows Dec 1..15 and Dec 16..31 become Dec 1..14 and Dec 15..30. The last row
		// then ends one day earlier, and that day is left for the new period.
		while (true) {
			int nEndDate = VariantConvertor.toInt(oViewer.getValue(FIELD_ENDDATE));
			oViewer.setValue(FIELD_ENDDATE, false, false, nEndDate - 1);
			if (oViewer.getActiveRow() == oViewer.getLastDataRow())
				break;
			oViewer.setActiveRow(oViewer.getActiveRow() + 1);
			int nStartDate = VariantConvertor.toInt(oViewer.getValue(FIELD_STARTDATE));
			oViewer.setValue(FIELD_STARTDATE, false, false, nStartDate - 1);
		}
	}

	/**
	 * 定位到第一个存在日期差的行
	 */
	private void pPeriodAppend_LocateFirstChangeRow(BillViewer oViewer) throws Throwable {
		// Starts from the active row and moves upward while each row spans a single day. If it
		// reaches the first data row without finding more room, it throws.
		while (true) {
			int nEndDate = VariantConvertor.toInt(oViewer.getValue(FIELD_ENDDATE));
			int nStartDate = VariantConvertor.toInt(oViewer.getValue(FIELD_STARTDATE));
			if (nEndDate - nStartDate > 0) {
				break;
			} else if (oViewer.getActiveRow() == oViewer.getFirstDataRow()) {
				throw new BKError(12345, "", "没有多余的日期空间添加新的会计期");
			} else
				oViewer.setActiveRow(oViewer.getActiveRow() - 1);
		}

	}

	/**
	 * 生成一个初始的会计期列表：首项为 sBeginCaption 对应值 -1，其后为与 iStartPeriod
	 * 同一年度且早于 iStartPeriod 的各会计期，标题为"第N会计期"，各项以分号分隔。
	 * 
	 * @param sBeginCaption
	 *            值为-1的项的标题
	 * @param iStartPeriod
	 *            启用会计期，其年度用于筛选会计期
	 * @param bValueBeforeCaption
	 *            是否把Value放在Caption的前面
	 */
	public String GetInitialPeriod(String sBeginCaption, int iStartPeriod, boolean bValueBeforeCaption) throws Throwable {
		if (mPeriods == null)
			RefreshPeriod();
		String sRet = null;
		if (bValueBeforeCaption)
			sRet = "-1," + sBeginCaption;
		else
			sRet = sBeginCaption + ",-1";
		// j counts matches, so captions are numbered by position and not by ID. iStartPeriod
		// 202404 with 202401..202403 cached gives the -1 item followed by three numbered items.
		int iYear = iStartPeriod / 100;
		int j = 0;
		for (int i = 0; i < mPeriods.length; i++) {
			if (mPeriods[i].ID < iStartPeriod && mPeriods[i].Year == iYear) {
				j++;
				if (bValueBeforeCaption)
					sRet = sRet + ";" + mPeriods[i].ID + "," + "第" + j + "会计期";
				else
					sRet = sRet + ";" + "第" + j + "会计期" + "," + mPeriods[i].ID;
			}
		}
		return sRet;
	}

	/**
	 * 删除会计期，nGrid 网格，oViewer 界面对象
	 */
	public void periodDelete(int nGrid, BillViewer oViewer) throws Throwable {
		oViewer.setActiveGrid(nGrid);

		int nActiveRow = oViewer.getActiveRow();
		int nPeriod = VariantConvertor.toInt(oViewer.getValue(FIELD_ID));
		// A grid whose only row is the first data row cannot lose it.
		if (oViewer.getActiveGridRows() == oViewer.getFirstDataRow())
			throw new BKError(12345, "", "最后一个会计期不能删除");

		int nStart = VariantConvertor.toInt(oViewer.getValue(FIELD_STARTDATE));
		int nEnd = VariantConvertor.toInt(oViewer.getValue(FIELD_ENDDATE));
		// The deleted span is merged into a neighbour. A deleted last row passes its end date to
		// the row left active. Otherwise the row that moves up takes the deleted start date and
		// ID.
		if (oViewer.getActiveRow() == oViewer.getLastDataRow()) {
			oViewer.deleteRow();
			nActiveRow = oViewer.getActiveRow() - 1;
			oViewer.setValue(FIELD_ENDDATE, false, false, nEnd);
		} else {
			oViewer.deleteRow();
			oViewer.setActiveRow(nActiveRow);
			oViewer.setValue(FIELD_STARTDATE, false, false, nStart);
			oViewer.setValue(FIELD_ID, true, false, nPeriod);
		}

		// Each later row is renumbered consecutively. Deleting 202402 from 202401..202403 makes
		// the old 202403 into 202402, starting on the old 202402's start date.
		while (oViewer.getActiveRow() < oViewer.getLastDataRow()) {
			nPeriod = nPeriod + 1;
			nActiveRow = nActiveRow + 1;
			oViewer.setActiveRow(nActiveRow);
			oViewer.setValue(FIELD_ID, true, false, nPeriod);
		}
	}

	/**
	 * 判断会计期ID，是不是新添加的会计期
	 */
	public boolean isNewPeriod(Integer nID) {
		// True when the ID is not in the cached list. A failed reload is printed and ignored.
		boolean isNewPeriod = true;
		if (mPeriods == null || mPeriods.length == 0) {
			try {
				RefreshPeriod();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		int count = mPeriods.length;

		for (int i = 0; i < count; i++) {
			TPeriod tp = mPeriods[i];
			if (tp.ID == nID.intValue()) {
				isNewPeriod = false;
				break;
			}
		}
		return isNewPeriod;
	}

	/**
	 * 获取会计期ID的前一个会计期
	 */
	public Integer getPreviousPeriodID(Integer nID) {
		return getPreviousPeriodID(nID, 1);
	}

	/**
	 * 获取会计期ID之前第 nPreNumber 个会计期
	 */
	public Integer getPreviousPeriodID(Integer nID, Integer nPreNumber) {
		// Goes by array position and can cross years: with [202411, 202412, 202501], ID 202501 and
		// offset 1 give 202412. Returns 0 when the ID is unknown, is first, or the offset goes
		// past the start.
		Integer nPreviousPeriodID = 0;
		if ((mPeriods == null) || (mPeriods.length == 0)) {
			try {
				RefreshPeriod();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if ((mPeriods == null) || (mPeriods.length == 0))
			return nPreviousPeriodID;
		int count = mPeriods.length;
		for (int i = 0; i < count; i++) {
			TPeriod tp = mPeriods[i];
			if (tp.ID == nID.intValue()) {
				if (i == 0) {
					nPreviousPeriodID = 0;
				} else {
					if (i - nPreNumber.intValue() < 0) {
						nPreviousPeriodID = 0;
					} else {
						nPreviousPeriodID = mPeriods[i - nPreNumber.intValue()].ID;
					}
				}
				break;
			}
		}
		return nPreviousPeriodID;
	}

	public Date getPeriodMinDate4BillDate(Date BillDate) throws Throwable {
		// Returns the start of the period whose inclusive range contains BillDate, or null.
		if (mPeriods == null)
			RefreshPeriod();

		int count = mPeriods.length;

		for (int i = 0; i < count; i++) {
			TPeriod tp = mPeriods[i];
			if ((CommonUtils.compare(BillDate, tp.StartDate) >= 0) && (CommonUtils.compare(tp.EndDate, BillDate) >= 0)) {
				return tp.StartDate;
			}
		}
		return null;
	}

	public Integer getNextPeriodID(Integer nID) throws Throwable {
		return getNextPeriodID(nID, 1);
	}

	/**
	 * 获取会计期ID之后第 nNextNumber 个会计期
	 */
	public Integer getNextPeriodID(Integer nID, Integer nNextNumber) throws Throwable {
		// The mirror of getPreviousPeriodID. Returns 0 when the ID is unknown, is last, or the
		// offset runs past the end.
		Integer nNextPeriodID = 0;
		if (mPeriods == null) {
			RefreshPeriod();
		}
		if (mPeriods.length == 0) {
			try {
				RefreshPeriod();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		int count = mPeriods.length;

		for (int i = 0; i < count; i++) {
			TPeriod tp = mPeriods[i];
			if (tp.ID == nID.intValue()) {
				if (i == count - 1) {
					nNextPeriodID = 0;
				} else {
					if (i + nNextNumber.intValue() > count - 1) {
						nNextPeriodID = 0;
					} else {
						nNextPeriodID = mPeriods[i + nNextNumber.intValue()].ID;
					}
				}
				break;
			}
		}
		return nNextPeriodID;
	}

	/**
	 * 获取会计年度的最后一个会计期
	 */
	public Integer GetLastPeriodIDByYear(Integer iYear) throws Throwable {
		Integer iPID = 0;
		if (mPeriods == null)
			RefreshPeriod();
		if (mPeriods.length == 0) {
			try {
				RefreshPeriod();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		int count = mPeriods.length;
		// Scans backwards, so this is the last period in array order with that Year, or 0.
		for (int i = count - 1; i >= 0; i--) {
			TPeriod tp = mPeriods[i];
			if (tp.Year == iYear.intValue()) {
				iPID = tp.ID;
				break;
			}
		}
		return iPID;
	}

	/**
	 * 获取两个会计期范围内的自然月期数
	 * 
	 * @param lPeriodID1
	 *            会计期1
	 * @param lPeriodID2
	 *            会计期2
	 * @return 自然月期数
	 */
	public int GetPeriodsCount(int lPeriodID1, int lPeriodID2) {
		// The ID is split as text, with year in characters 0..3 and month in characters 4..5.
		// Example: 202503 and 202411 give (2025-2024)*12 + (3-11) = 4. A second ID of 0 or less
		// returns the month of the first.
		int lMonth1 = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(lPeriodID1), 4, 2));
		int lYear1 = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(lPeriodID1), 0, 4));
		if (lPeriodID2 > 0) {
			int lMonth2 = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(lPeriodID2), 4, 2));
			int lYear2 = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(lPeriodID2), 0, 4));
			return (lYear1 - lYear2) * 12 + (lMonth1 - lMonth2);
		} else {
			return lMonth1;
		}
	}

	/**
	 * 更新年度会计期列表网格
	 * 
	 * @param paras
	 *            Object[0] lGrid 网格
	 * @param paras
	 *            Object[1] lYear 选择的年度
	 * @param paras
	 *            Object[2] lStyle 13期标志
	 */
	public void PeriodGridReset(BillViewer ui, Object[] paras) throws Throwable {
		// Unlike periodGridReset, this deletes every row including the first data row, uses this
		// instance's Env for the corp ID, writes Date values, and sets "corpid" only when that
		// field exists.
		int lGrid = VariantConvertor.toInt(paras[0]);
		int lYear = VariantConvertor.toInt(paras[1]);
		int lStyle = VariantConvertor.toInt(paras[2]);

		ui.setActiveGrid(lGrid);

		for (int iLoop = ui.getGridRows(lGrid); iLoop >= ui.getFirstDataRow(); iLoop--) {
			ui.setActiveRow(iLoop);
			ui.deleteRow();
		}
		ui.setActiveRow(ui.getFirstDataRow() - 1);

		Date d = null;
		int corpid = env.getCorpID();
		for (int iLoop = 1; iLoop <= 12; iLoop++) {
			ui.addNewRow();
			// The new row's index is computed from the loop counter instead of taken from
			// addNewRow.
			ui.setActiveRow(iLoop + ui.getFirstDataRow() - 1);
			ui.setValue(FIELD_ID, true, true, lYear * 100 + iLoop);
			d = VariantConvertor.toDate(lYear + "-" + StringUtil.formatNum(Integer.valueOf(iLoop), "00") + "-01");
			ui.setValue(FIELD_STARTDATE, d);
			if (iLoop == 12) {
				d = VariantConvertor.toDate(lYear + 1 + "-01-01");
			} else {
				d = VariantConvertor.toDate(lYear + "-" + StringUtil.formatNum(Integer.valueOf(iLoop + 1), "00") + "-01");
			}
			d = DateUtil.dateAdd(d, -1);
			ui.setValue(FIELD_ENDDATE, d);
			ui.setValue(FIELD_YEAR, lYear);
			if (ui.getMetaTable().MetaFields.exists("corpid")) {
				ui.setValue("corpid", corpid);
			}
		}

		if (lStyle == 1) {
			// After the loop d is 31 December, so December ends on the 30th and the 13th period
			// covers the 31st.
			d = DateUtil.dateAdd(d, -1);
			ui.setValue(FIELD_ENDDATE, d);
			ui.addNewRow();
			ui.setValue(FIELD_ID, lYear * 100 + 13);
			d = DateUtil.dateAdd(d, 1);
			ui.setValue(FIELD_STARTDATE, d);
			ui.setValue(FIELD_ENDDATE, d);
			ui.setValue(FIELD_YEAR, lYear);
			if (ui.getMetaTable().MetaFields.exists("corpid")) {
				ui.setValue("corpid", corpid);
			}
		}

		ui.gridAutoFit(lGrid);
	}

	public void clear() {
		// Empties the shared cache for every key, not just this instance's. getInstance then
		// builds new instances that reload their periods on first use.
		PERIOD_CACHE.clear();
	}

}
