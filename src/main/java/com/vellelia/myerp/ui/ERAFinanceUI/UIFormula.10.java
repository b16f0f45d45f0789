package com.vellelia.myerp.ui.ERAFinanceUI;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UIFormula implements IUIFunction {
	/**
	 * Reduces the work-time records to one start and one end time, each returned as a new {hour,
	 * minute} array. If no record qualifies, that side stays {-1, -1}.
	 */
	private void pGetValidData(int iHRCategoryID, ArrayList<TypeHRWorkTime> aWorkTimeRecords,
			RefParameter<Integer[]> refStartTime, RefParameter<Integer[]> refEndTime) throws Throwable {

		int iOnDutyFirstHour = -1;
		int iOnDutyFirstMinute = -1;
		int iOnDutyLastHour = -1;
		int iOnDutyLastMinute = -1;
		int iOffDutyFirstHour = -1;
		int iOffDutyFirstMinute = -1;
		int iOffDutyLastHour = -1;
		int iOffDutyLastMinute = -1;

		int iIsValid = 0;
		WorkCategory oWC = new WorkCategory(iHRCategoryID);

		for (int i = 0; i < aWorkTimeRecords.size(); i++) {
			TypeHRWorkTime tHRWorkTime = aWorkTimeRecords.get(i);
			int itempStartHour = tHRWorkTime.getStartHour();
			int itempStartMinute = tHRWorkTime.getStartMinute();
			int itempEndHour = tHRWorkTime.getEndHour();
			int itempEndMinute = tHRWorkTime.getEndMinute();

			Integer[] IStartTime = new Integer[2];
			IStartTime[0] = itempStartHour;
			IStartTime[1] = itempStartMinute;
			Integer[] IEndTime = new Integer[2];
			IEndTime[0] = itempEndHour;
			IEndTime[1] = itempEndMinute;

			iIsValid = oWC.isValidRecord(IStartTime, IEndTime);
			// A result of 3 drops the record. Otherwise 0 feeds both start and end pairs, 1 feeds
			// only the end pairs and 2 feeds only the start pairs.
			if (iIsValid != 3) {

				if (iIsValid == 0) {

					// Each pair is seeded from the first record that feeds it, so later
					// comparisons never see the -1 sentinel.
					if ((iOnDutyFirstHour == -1) && (iOnDutyFirstMinute == -1)) {
						iOnDutyFirstHour = itempStartHour;
						iOnDutyFirstMinute = itempStartMinute;
					}
					if ((iOnDutyLastHour == -1) && (iOnDutyLastMinute == -1)) {
						iOnDutyLastHour = itempStartHour;
						iOnDutyLastMinute = itempStartMinute;
					}
					if ((iOffDutyFirstHour == -1) && (iOffDutyFirstMinute == -1)) {
						iOffDutyFirstHour = itempEndHour;
						iOffDutyFirstMinute = itempEndMinute;
					}
					if ((iOffDutyLastHour == -1) && (iOffDutyLastMinute == -1)) {
						iOffDutyLastHour = itempEndHour;
						iOffDutyLastMinute = itempEndMinute;
					}

					// Despite the name, the "First" pair keeps the latest time seen: the hour is
					// compared first, and minutes only when hours tie. Starts 08:30 and 09:10 give
					// 9:10.
					if (iOnDutyFirstHour <= itempStartHour) {
						if (iOnDutyFirstHour == itempStartHour) {
							if (iOnDutyFirstMinute < itempStartMinute) {
								iOnDutyFirstMinute = itempStartMinute;
							}
						} else {
							iOnDutyFirstHour = itempStartHour;
							iOnDutyFirstMinute = itempStartMinute;
						}
					}

					// The "Last" pair keeps the earliest time seen. Starts 08:30 and 09:10 give
					// 8:30.
					if (iOnDutyLastHour >= itempStartHour) {
						if (iOnDutyLastHour == itempStartHour) {
							if (iOnDutyLastMinute > itempStartMinute) {
								iOnDutyLastMinute = itempStartMinute;
							}
						} else {
							iOnDutyLastHour = itempStartHour;
							iOnDutyLastMinute = itempStartMinute;
						}
					}

					if (iOffDutyFirstHour <= itempEndHour) {
						if (iOffDutyFirstHour == itempEndHour) {
							if (iOffDutyFirstMinute < itempEndMinute) {
								iOffDutyFirstMinute = itempEndMinute;
							}
						} else {
							iOffDutyFirstHour = itempEndHour;
							iOffDutyFirstMinute = itempEndMinute;
						}
					}

					if (iOffDutyLastHour >= itempEndHour) {
						if (iOffDutyLastHour == itempEndHour) {
							if (iOffDutyLastMinute > itempEndMinute) {
								iOffDutyLastMinute = itempEndMinute;
							}
						} else {
							iOffDutyLastHour = itempEndHour;
							iOffDutyLastMinute = itempEndMinute;
						}
					}
				} else if (iIsValid == 1) {
					if ((iOffDutyFirstHour == -1) && (iOffDutyFirstMinute == -1)) {
						iOffDutyFirstHour = itempEndHour;
						iOffDutyFirstMinute = itempEndMinute;
					}
					if ((iOffDutyLastHour == -1) && (iOffDutyLastMinute == -1)) {
						iOffDutyLastHour = itempEndHour;
						iOffDutyLastMinute = itempEndMinute;
					}

					if (iOffDutyFirstHour <= itempEndHour) {
						if (iOffDutyFirstHour == itempEndHour) {
							if (iOffDutyFirstMinute < itempEndMinute) {
								iOffDutyFirstMinute = itempEndMinute;
							}
						} else {
							iOffDutyFirstHour = itempEndHour;
							iOffDutyFirstMinute = itempEndMinute;
						}
					}

					if (iOffDutyLastHour >= itempEndHour) {
						if (iOffDutyLastHour == itempEndHour) {
							if (iOffDutyLastMinute > itempEndMinute) {
								iOffDutyLastMinute = itempEndMinute;
							}
						} else {
							iOffDutyLastHour = itempEndHour;
							iOffDutyLastMinute = itempEndMinute;
						}
					}
				} else if (iIsValid == 2) {
					if ((iOnDutyFirstHour == -1) && (iOnDutyFirstMinute == -1)) {
						iOnDutyFirstHour = itempStartHour;
						iOnDutyFirstMinute = itempStartMinute;
					}
					if ((iOnDutyLastHour == -1) && (iOnDutyLastMinute == -1)) {
						iOnDutyLastHour = itempStartHour;
						iOnDutyLastMinute = itempStartMinute;
					}

					if (iOnDutyFirstHour <= itempStartHour) {
						if (iOnDutyFirstHour == itempStartHour) {
							if (iOnDutyFirstMinute < itempStartMinute) {
								iOnDutyFirstMinute = itempStartMinute;
							}
						} else {
							iOnDutyFirstHour = itempStartHour;
							iOnDutyFirstMinute = itempStartMinute;
						}
					}

					if (iOnDutyLastHour >= itempStartHour) {
						if (iOnDutyLastHour == itempStartHour) {
							if (iOnDutyLastMinute > itempStartMinute) {
								iOnDutyLastMinute = itempStartMinute;
							}
						} else {
							iOnDutyLastHour = itempStartHour;
							iOnDutyLastMinute = itempStartMinute;
						}
					}
				}
			}
		}

		int iStartHour = -1;
		int iStartMinute = -1;
		int iEndHour = -1;
		int iEndMinute = -1;

		int iOnDutyData = 0;
		int iOffDutyData = 0;

		iOnDutyData = oWC.getOndutyData();
		iOffDutyData = oWC.getOffdutyData();

		// A category value of 1 takes the earliest time, and any other value takes the latest.
		iStartHour = iOnDutyData == 1 ? iOnDutyLastHour : iOnDutyFirstHour;
		iStartMinute = iOnDutyData == 1 ? iOnDutyLastMinute : iOnDutyFirstMinute;
		iEndHour = iOffDutyData == 1 ? iOffDutyLastHour : iOffDutyFirstHour;
		iEndMinute = iOffDutyData == 1 ? iOffDutyLastMinute : iOffDutyFirstMinute;

		Integer[] iStartTime = new Integer[2];

		iStartTime[0] = iStartHour;
		iStartTime[1] = iStartMinute;
		Integer[] iEndTime = new Integer[2];
		iEndTime[0] = iEndHour;
		iEndTime[1] = iEndMinute;

		refStartTime.setValue(iStartTime);
		refEndTime.setValue(iEndTime);
	}

	/**
	 * A result of 3 yields the one-element array {5}. Otherwise the caller gets a copy of the
	 * event-type array, so changing it leaves the source array unchanged.
	 */
	@SuppressWarnings("unused")
	private Integer[] getEventType(int iHRCategoryID, Integer[] IOnDutyTime, Integer[] IOffDutyTime) throws Throwable {
		int iReturn = 5;
		WorkCategory oWC = new WorkCategory(iHRCategoryID);
		int iIsValid = oWC.isValidRecord(IOnDutyTime, IOffDutyTime);
		if (iIsValid == 3) {
			iReturn = 5;
			Integer[] IR = new Integer[1];
			IR[0] = iReturn;

			return IR.clone();
		}

		Integer[] IEventType = oWC.getTimeEventType(IOnDutyTime, IOffDutyTime);

		return IEventType.clone();
	}

	/**
	 * Creates and saves one HRShiYongQiZhuanZheng bill for each chosen row of grid paras[0].
	 * paras[1] is the current ZhiJi id and paras[2] the rdate, and an optional paras[3] replaces
	 * bill type 2001.
	 */
	private boolean CreateHRZZBill(BillViewer ui, Object[] paras) throws Throwable {
		if (paras.length < 1) {
			return false;
		}

		int iGridIndex = VariantConvertor.toInt(paras[0]);
		int iCurZhiJiID = VariantConvertor.toInt(paras[1]);
		String sRDate = VariantConvertor.toString(paras[2]);

		int iBillTypeID = 2001;
		if (paras.length > 3) {
			iBillTypeID = VariantConvertor.toInt(paras[3]);
		}

		// getValue reads from the active row, so the loop moves the active grid and row. They are
		// saved here and restored after the loop. An exception inside the loop skips the restore.
		int iOldRow = ui.getActiveRow();
		int iOldGrid = ui.getActiveGrid();

		BillDocument oNewDoc = new BillDocument(ui.getEnv(), BillUIHelp.getMetaTable("HRShiYongQiZhuanZheng"));

		ui.setActiveGrid(iGridIndex);

		int iFirstRow = ui.getFirstDataRow();
		int iRows = ui.getLastDataRow();

		for (int i = iFirstRow; i <= iRows; i++) {
			ui.setActiveRow(i);
			// Only rows whose G_IsChoose converts to a non-zero int produce a bill.
			if (VariantConvertor.toInt(ui.getValue("G_IsChoose")) != 0) {

				int iEmpID = VariantConvertor.toInt(ui.getValue("G_Employee"));
				int iDepID = VariantConvertor.toInt(ui.getValue("G_DEPARTMENT"));
				int iZhiWuID = VariantConvertor.toInt(ui.getValue("G_ZhiWu"));
				int iZhiWeiID = VariantConvertor.toInt(ui.getValue("G_ZhiWei"));
				int iZhiChengID = VariantConvertor.toInt(ui.getValue("G_ZhiCheng"));
				int iPreZhiJiID = VariantConvertor.toInt(ui.getValue("G_ZhiJi"));
				String sFinishDate = VariantConvertor.toString(ui.getValue("G_FinishDate"));
				String sEntryDate = VariantConvertor.toString(ui.getValue("G_ENTRYDATE"));
				String sCode = VariantConvertor.toString(ui.getValue("G_CODE"));

				// One document is reused for all rows. reset clears it, so each chosen row gets
				// its own single head row.
				oNewDoc.reset();

				BKRowSet rstHRZZ = oNewDoc.rstHead();
				rstHRZZ.bkInsertRow();
				rstHRZZ.bkUpdateObject("CorpID", ui.getEnv().getCorpID());
				rstHRZZ.bkUpdateObject("BillTypeID", iBillTypeID);
				rstHRZZ.bkUpdateObject("BillDate", DateUtil.getCurrDate());
				// Month holds the current date as six digits, year then month.
				rstHRZZ.bkUpdateObject("Month", DateUtil.format2(DateUtil.getCurrDate(), new SimpleDateFormat("yyyyMM")));
				rstHRZZ.bkUpdateObject("Status", 0);

				rstHRZZ.bkUpdateObject("Employee", iEmpID);
				rstHRZZ.bkUpdateObject("Department", iDepID);
				rstHRZZ.bkUpdateObject("zhiwu", iZhiWuID);
				rstHRZZ.bkUpdateObject("zhicheng", iZhiChengID);
				rstHRZZ.bkUpdateObject("zhiwei", iZhiWeiID);
				rstHRZZ.bkUpdateObject("WorkStatus", 10000);
				rstHRZZ.bkUpdateObject("ruzhiriqi", sEntryDate);
				rstHRZZ.bkUpdateObject("rdate", sRDate);

				rstHRZZ.bkUpdateObject("Maker", ui.getEnv().getOperatorID());
				rstHRZZ.bkUpdateObject("Mender", ui.getEnv().getOperatorID());
				rstHRZZ.bkUpdateObject("Checker", -1);
				rstHRZZ.bkUpdateObject("MakeDate", DateUtil.getCurrDate());
				rstHRZZ.bkUpdateObject("EditDate", DateUtil.getCurrDate());
				rstHRZZ.bkUpdateObject("CheckDateTime", null);
				rstHRZZ.bkUpdateObject("Notes", "");
				rstHRZZ.bkUpdateObject("CorpAwID", 10000);

				rstHRZZ.bkUpdateObject("Code", sCode);
				rstHRZZ.bkUpdateObject("shimanriqi", sFinishDate);
				// The row's ZhiJi becomes PreZhiJi, and the shared paras[1] value becomes curzhiji
				// for every bill.
				rstHRZZ.bkUpdateObject("PreZhiJi", iPreZhiJiID);
				rstHRZZ.bkUpdateObject("curzhiji", iCurZhiJiID);
				rstHRZZ.bkUpdateObject("resume", "");

				// Each bill is saved through its own viewer and then closed. Saving has to come
				// first so the closed viewer does not discard the record.
				BillViewer oNewUI = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				oNewUI.runUIOpt("B_TreeSave");
				oNewUI.runUIOpt("TreeUIClose");
			}
		}

		ui.setActiveGrid(iOldGrid);
		ui.setActiveRow(iOldRow);

		// Returns true even when no row is chosen.
		return true;
	}

	/**
	 * Creates and saves one HRZhengShiZhuanShiYong bill for each chosen row of grid paras[0].
	 * paras[1] is the new work status, paras[2] and paras[3] bound the ShiYong period, and an
	 * optional paras[4] replaces bill type 2002.
	 */
	private boolean CreateHRZSYBill(BillViewer ui, Object[] paras) throws Throwable {
		if (paras.length < 1) {
			return false;
		}

		int iGridIndex = VariantConvertor.toInt(paras[0]);
		int iCurWorkStatusID = VariantConvertor.toInt(paras[1]);
		String sShiYongFrom = VariantConvertor.toString(paras[2]);
		String sShiYongTo = VariantConvertor.toString(paras[3]);

		int iBillTypeID = 2002;
		if (paras.length > 4) {
			iBillTypeID = VariantConvertor.toInt(paras[4]);
		}

		// Same save-and-restore of the active grid and row as in CreateHRZZBill, with the same gap
		// on exceptions.
		int iOldRow = ui.getActiveRow();
		int iOldGrid = ui.getActiveGrid();

		BillDocument oNewDoc = new BillDocument(ui.getEnv(), BillUIHelp.getMetaTable("HRZhengShiZhuanShiYong"));

		ui.setActiveGrid(iGridIndex);

		int iFirstRow = ui.getFirstDataRow();
		int iRows = ui.getLastDataRow();

		for (int i = iFirstRow; i <= iRows; i++) {
			ui.setActiveRow(i);
			if (VariantConvertor.toInt(ui.getValue("G_IsChoose")) != 0) {

				int iEmpID = VariantConvertor.toInt(ui.getValue("G_Employee"));
				int iDepID = VariantConvertor.toInt(ui.getValue("G_DEPARTMENT"));
				int iZhiWuID = VariantConvertor.toInt(ui.getValue("G_ZhiWu"));
				int iZhiWeiID = VariantConvertor.toInt(ui.getValue("G_ZhiWei"));
				int iZhiChengID = VariantConvertor.toInt(ui.getValue("G_ZhiCheng"));
				int iPreZhiJiID = VariantConvertor.toInt(ui.getValue("G_ZhiJi"));
				String sFinishDate = VariantConvertor.toString(ui.getValue("G_FinishDate"));
				String sEntryDate = VariantConvertor.toString(ui.getValue("G_EntryDate"));
				String sCode = VariantConvertor.toString(ui.getValue("G_CODE"));

				// One document is reused for all rows. reset clears it, so each chosen row gets
				// its own single head row.
				oNewDoc.reset();

				BKRowSet rstHRZSY = oNewDoc.rstHead();
				rstHRZSY.bkInsertRow();
				rstHRZSY.bkUpdateObject("CorpID", ui.getEnv().getCorpID());
				rstHRZSY.bkUpdateObject("BillTypeID", iBillTypeID);
				rstHRZSY.bkUpdateObject("BillDate", DateUtil.getCurrDate());
				rstHRZSY.bkUpdateObject("Month",
						DateUtil.format2(DateUtil.getCurrDate(), new SimpleDateFormat("yyyyMM")));
				rstHRZSY.bkUpdateObject("Status", 0);

				rstHRZSY.bkUpdateObject("Employee", iEmpID);
				rstHRZSY.bkUpdateObject("Department", iDepID);
				rstHRZSY.bkUpdateObject("zhiwu", iZhiWuID);
				rstHRZSY.bkUpdateObject("zhicheng", iZhiChengID);
				rstHRZSY.bkUpdateObject("zhiji", iPreZhiJiID);
				rstHRZSY.bkUpdateObject("zhiwei", iZhiWeiID);
				rstHRZSY.bkUpdateObject("ruzhiriqi", sEntryDate);

				rstHRZSY.bkUpdateObject("Maker", ui.getEnv().getOperatorID());
				rstHRZSY.bkUpdateObject("Mender", ui.getEnv().getOperatorID());
				rstHRZSY.bkUpdateObject("Checker", -1);
				rstHRZSY.bkUpdateObject("MakeDate", DateUtil.getCurrDate());
				rstHRZSY.bkUpdateObject("EditDate", DateUtil.getCurrDate());
				rstHRZSY.bkUpdateObject("CheckDateTime", null);
				rstHRZSY.bkUpdateObject("Notes", "");
				rstHRZSY.bkUpdateObject("CorpAwID", 10000);

				rstHRZSY.bkUpdateObject("Code", sCode);
				rstHRZSY.bkUpdateObject("shimanriqi", sFinishDate);
				rstHRZSY.bkUpdateObject("ShiYongFrom", sShiYongFrom);
				rstHRZSY.bkUpdateObject("ShiYongTo", sShiYongTo);
				rstHRZSY.bkUpdateObject("reasons", "公司需要");
				rstHRZSY.bkUpdateObject("Resume", "");
				// PreWorkStatus is always 10001, whatever the row holds. Only CurWorkStatus comes
				// from the caller.
				rstHRZSY.bkUpdateObject("PreWorkStatus", 10001);
				rstHRZSY.bkUpdateObject("CurWorkStatus", iCurWorkStatusID);

				// Each bill is saved through its own viewer and then closed, with saving first.
				BillViewer oNewUI = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				oNewUI.runUIOpt("B_TreeSave");
				oNewUI.runUIOpt("TreeUIClose");
			}
		}

		ui.setActiveGrid(iOldGrid);
		ui.setActiveRow(iOldRow);

		return true;
	}
}
