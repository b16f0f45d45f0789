/*
 * Produces document numbers from a numbering rule. getNo loads the CP_ObjectRule header and its
 * CP_ObjectRuleDtl segments into a TypeNoSetting, or uses a built-in default when the ID is -1 or
 * there is not exactly one header row. getCurNo then joins the segments, and setCurPoint stores
 * the advanced counter. getCurNo may reset the counter before setCurPoint reads it, so the two
 * must run in that order. The default rule is never written back.
 */
package com.vellelia.myerp.mid.BKPPMidExt;

import com.vellelia.myerp.billmeta.EnumRuleType;
import com.vellelia.myerp.billmeta.EnumZeroMode;
import com.vellelia.myerp.billmeta.TypeNoSetting;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MdlObjectRule {
	// 通过单号定义ID, 获得当前单号
	public static String getNo(DBManager dbm, Integer RuleID) throws Throwable {
		// 单号规则信息
		TypeNoSetting tNoSetting = new TypeNoSetting();
		// 设置单号的ID.
		tNoSetting.setID(RuleID);
		// 如果获取不到单号设置，编号为-1，那么自动获取默认单号
		if (tNoSetting.getID() == -1) {
			// The default carries ID -1, so setCurPoint skips the update and every default number
			// uses counter 1: D, a four-digit year, month, day and 000001.
			getDefaultNoSetting(tNoSetting);
		} else {
			// Lock the rule row for the rest of the transaction before its counter is read.
			dbm.executePrepareUpdate("Update CP_ObjectRule Set CurPoint = CurPoint Where ID = ?", new Object[] { RuleID });
			// 获取指定位置的单号规则信息
			if (!getNoSetting(dbm, tNoSetting)) {
				// A missing or ambiguous header also falls back here, and the default replaces the
				// ID with -1.
				getDefaultNoSetting(tNoSetting);
			}
		}
		// 获取当前计数点位置的单号
		String sGetNo = getCurNo(tNoSetting);
		// 更新当前计数点位置
		setCurPoint(dbm, tNoSetting);
		// 返回单号
		return sGetNo;
	}

	// 更新当前流水号位置，数据库更新操作
	private static void setCurPoint(DBManager dbm, TypeNoSetting tNoSetting) throws Throwable {
		Integer iID = tNoSetting.getID();
		// Only positive IDs are stored, which keeps the default's -1 out of the table.
		if (iID > 0) {
			// The stored counter advances by StepPoint, e.g. CurPoint 7 with step 2 stores 9, and
			// UpdateTime becomes now.
			// After a period reset, it stores StartPoint plus step.
			String sSql = " Update CP_ObjectRule Set CurPoint = " 
			+ (tNoSetting.getCurPoint() + tNoSetting.getStepPoint())
					+ ",UpdateTime =" + dbm.SQLCurrentTimeStamp(false) + " Where ID = " + iID;
			dbm.executeUpdate(sSql);
		}
	}

	// 获取指定位置的单号, 存储在 tNoSetting 中, 并返回是否获取到单号设置
	private static boolean getNoSetting(DBManager dbm, TypeNoSetting tNoSetting) throws Throwable {
		// 要获取的单号ID
		Integer iID = tNoSetting.getID();
		String sSql = "Select Code,Name,StartPoint,StepPoint,CurPoint,ZeroMode,UpdateTime" 
				+ " From CP_ObjectRule Where ID = " + iID;
		// 获取记录集
		BKRowSet oRst = dbm.getResultSet(sSql);
		// 获取是否有单号设置, 如果没有, 则直接返回false;
		boolean bGetNoSetting = oRst.bkSize() == 1;
		// Exactly one header row is required; with zero or several rows, the caller switches to
		// the default rule.
		if (!bGetNoSetting) {
			return bGetNoSetting;
		}
		// 设置单号规则信息.
		oRst.bkFirst();
		tNoSetting.setCode(oRst.bkGetString(1));
		tNoSetting.setName(oRst.bkGetString(2));
		// Numeric columns arrive as double and are truncated toward zero by BigDecimal.intValue,
		// so 2.9 becomes 2.
		tNoSetting.setStartPoint(new BigDecimal(oRst.bkGetDouble(3)).intValue());
		tNoSetting.setStepPoint(new BigDecimal(oRst.bkGetDouble(4)).intValue());
		tNoSetting.setCurPoint(new BigDecimal(oRst.bkGetDouble(5)).intValue());
		tNoSetting.setZeroMode(new EnumZeroMode(new BigDecimal(oRst.bkGetDouble(6)).intValue()));
		tNoSetting.setLastUpdate(oRst.bkGetDate(7));
		// 单号规则明细信息,
		sSql = "Select RuleType,RuleLen,RuleChar From CP_ObjectRuleDtl Where ID =" + iID;
		oRst = dbm.getResultSet(sSql);
		Integer iRuleCount = oRst.bkSize(); // 明细个数
		tNoSetting.setRuleCount(iRuleCount);
		EnumRuleType[] ruleType = new EnumRuleType[iRuleCount];
		Integer[] ruleLen = new Integer[iRuleCount];
		String[] ruleChar = new String[iRuleCount];
		// The arrays are attached before they are filled; the loop writes into these same arrays,
		// so the setting sees the values.
		tNoSetting.setRuleType(ruleType);
		tNoSetting.setRuleLen(ruleLen);
		tNoSetting.setRuleChar(ruleChar);
		// 赋值
		oRst.bkFirst();
		// Reads one segment per detail row, in the order the rows are returned, and advances with
		// bkNext.
		for (Integer i = 0; i < iRuleCount; i++) {
			ruleType[i] = new EnumRuleType(new BigDecimal(oRst.bkGetDouble(1)).intValue());
			ruleLen[i] = new BigDecimal(oRst.bkGetDouble(2)).intValue();
			ruleChar[i] = oRst.bkGetString(3);
			oRst.bkNext();
		}
		return bGetNoSetting;
	}
	
	// 获取默认单号规则
	private static void getDefaultNoSetting(TypeNoSetting tNoSetting) throws Throwable {
		tNoSetting.setID(-1);
		tNoSetting.setCode("-1");
		tNoSetting.setName("Default");
		tNoSetting.setStartPoint(1);
		tNoSetting.setStepPoint(1);
		tNoSetting.setCurPoint(1);
		tNoSetting.setZeroMode(new EnumZeroMode(2));
		Integer iRuleCount = 5;
		tNoSetting.setRuleCount(iRuleCount);
		EnumRuleType[] ruleType = new EnumRuleType[iRuleCount];
		Integer[] ruleLen = new Integer[iRuleCount];
		String[] ruleChar = new String[iRuleCount];
		tNoSetting.setRuleType(ruleType);
		tNoSetting.setRuleLen(ruleLen);
		tNoSetting.setRuleChar(ruleChar);

		// Segment types as getCurNo reads them: 0 is literal text, 1 the year, 2 the month, 5 the
		// day and 9 the counter.
		ruleType[0] = new EnumRuleType(0);
		ruleType[1] = new EnumRuleType(1);
		ruleType[2] = new EnumRuleType(2);
		ruleType[3] = new EnumRuleType(5);
		ruleType[4] = new EnumRuleType(9);

		ruleLen[0] = 0;
		// Length 4 selects the four-digit year, and 6 pads the counter to six digits; getCurNo
		// ignores the lengths set for the literal, month and day.
		ruleLen[1] = 4;
		ruleLen[2] = 2;
		ruleLen[3] = 2;
		ruleLen[4] = 6;

		ruleChar[0] = "D";
		ruleChar[1] = "";
		ruleChar[2] = "";
		ruleChar[3] = "";
		ruleChar[4] = "";
	}

	// 根据单号规则配置， 获取当前的单号。
	private static String getCurNo(TypeNoSetting tNoSetting) throws Throwable {
		Integer iRuleCount = tNoSetting.getRuleCount();
		EnumRuleType[] ruleType = tNoSetting.getRuleType();
		Integer[] ruleLen = tNoSetting.getRuleLen();
		String[] ruleChar = tNoSetting.getRuleChar();
		EnumZeroMode zeroMode = tNoSetting.getZeroMode();

		// A single timestamp for now is taken here for the reset check; each date segment reads
		// the clock separately.
		DateUtil dateUtil = new DateUtil();

		String sGetCurNo = "";
		for (Integer i = 0; i < iRuleCount; i++) {
			// Types other than 0, 1, 2, 5 and 9 add nothing to the number.
			switch (ruleType[i].get()) {
			case 0:
				sGetCurNo += ruleChar[i];
				break;
			case 1:
				// Only length 2 gives a two-digit year; any other length gives four digits.
				if (ruleLen[i] == 2) {
					sGetCurNo += DateUtil.getCurrTimeStr("yy");
				} else {
					sGetCurNo += DateUtil.getCurrTimeStr("yyyy");
				}
				break;
			case 2:
				sGetCurNo += DateUtil.getCurrTimeStr("MM");
				break;
			case 5:
				sGetCurNo += DateUtil.getCurrTimeStr("dd");
				break;
				// 位数
			case 9: 
				// Compares now with the rule's last number (its UpdateTime; none yet counts as now).
				// Zero mode 1 restarts the counter at StartPoint when the year differs, mode 2 when
				// the year or month differs, and other modes never.
				DateUtil lastDateUtil = tNoSetting.getLastUpdate() == null ? dateUtil
						: new DateUtil(tNoSetting.getLastUpdate());
				// For example, with mode 2, StartPoint 1, step 1 and a stored CurPoint of 58, the
				// first number of a new month restarts the counter at 1, printed as 000001 for
				// length 6.
				if (zeroMode.get() == 1) {
					if (dateUtil.getYear() - lastDateUtil.getYear() != 0) {
						tNoSetting.setCurPoint(tNoSetting.getStartPoint());
					}
				} else if (zeroMode.get() == 2) {
					if (dateUtil.getYear() - lastDateUtil.getYear() != 0
							|| dateUtil.getMonth() - lastDateUtil.getMonth() != 0) {
						tNoSetting.setCurPoint(tNoSetting.getStartPoint());
					}
				}
				// The pattern has ruleLen zeros, so length 6 prints CurPoint 42 as 000042; a
				// counter wider than the pattern keeps all its digits, so 1234567 stays 1234567.
				String sNoType = "";
				for (Integer j = 0; j < ruleLen[i]; j++) {
					sNoType += "0";
				}
				DecimalFormat decimalFormat = new DecimalFormat(sNoType);
				sGetCurNo += decimalFormat.format(tNoSetting.getCurPoint());
				break;
			}
		}
		return sGetCurNo;
	}

}
