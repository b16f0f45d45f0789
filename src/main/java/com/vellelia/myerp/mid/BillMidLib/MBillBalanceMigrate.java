/*
 * Moves balance data forward by date ranges. BalanceMigrate finds the linked table behind a
 * balance key and sends period-sum tables to MBillMigratePeriodSum.rollData, while other tables
 * are recalculated through an MBillBalance object. MigrateRollData fills SQL templates that carry
 * <PDATE1>/<PDATE2> placeholders and walks consecutive date pairs. For each pair whose stored
 * period lags, it runs the templates in a fixed order and then records the new period, with one
 * closing statement after the loop.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;

public class MBillBalanceMigrate implements Serializable {

	private static final long serialVersionUID = 1L;

	public static void BalanceMigrate(MBillContext oContext, Date dFilterDate, String sBalanceKey) throws Throwable {
		// 余额数据迁移：期间汇总表走滚动迁移，其余调用结存方法

		BillMetaLinkedTable oTbl = oContext.getBillMetaData().MetaTables.Item(sBalanceKey).getLinkedTable();
		if (oTbl.TableType == EBillTableType.ebttPeriodSum) {
			MBillMigratePeriodSum.rollData(oContext, oTbl, dFilterDate);
		} else {
			MBillBalance oMBalance = new MBillBalance();
			// SetContext2 hands the balance object its context and table, which UpdateBalance then
			// works on, so it must come first.
			oMBalance.SetContext2(oContext, oTbl);
			oMBalance.UpdateBalance(dFilterDate, "");
		}
	}

	/**
	 * Walks the pairs (asMid[l], asMid[l+1]) for l from 0 to lCount-2, so asMid and avMid need at
	 * least lCount entries; with lCount 3 and dates d0,d1,d2 the pairs are (d0,d1) and (d1,d2).
	 * avMid[l+1] is the period value that the pair brings the table to.
	 */
	public static void MigrateRollData(int lCount, String sBalPrdTblName, String sPrdDBColName, String sSQL0,
			String sSQL1, String sSQL2, String sSQL3, String sSQL4, MBillContext oContext, String[] asMid,
			ArrayList<Object> avMid, String sPrdGrpWhere, String sPeriodName, MBillMigrateFields moMFlds)
			throws Throwable {
		BKRowSet rst = null;
		DBManager dbm = oContext.getDBM();
		for (int l = 0; l < lCount - 1; l++) {
			String sDate1 = asMid[l];
			String sDate2 = asMid[l + 1];
			String s = "update " + sBalPrdTblName + " set " + sPrdDBColName + "=" + sPrdDBColName + " where "
					+ sPrdGrpWhere;
			dbm.executeUpdate(s);
			s = "select " + sPrdDBColName + " from " + sBalPrdTblName + " where " + sPrdGrpWhere;
			rst = dbm.getResultSet(s);
			rst.bkFirst();
			Object v = avMid.get(l + 1);
			String vCur = rst.bkGetString(1);
			// A pair is skipped when the period stored on the group rows is not before its target
			// value.
			if (VarUtil.before(vCur, v)) {
				s = sSQL0.replaceAll("<PDATE1>", sDate1);
				s = s.replaceAll("<PDATE2>", sDate2);

				// 按日期范围将期间和日期累计余额一同调整（语句以“€”分隔为取数与目标两部分）
				String[] aSql = null;
				if (dbm.getDBType() == EnumDBType.edbtMySQL_V) {
					aSql = StringUtil.splitVB(s, "€");
					if (aSql != null && aSql.length > 1) {
						BKRowSet rstUpdateFrom = dbm.getResultSet(aSql[0]);
						BKRowSet rstUpdateTo = dbm.getResultSet(aSql[1]);
						if (rstUpdateFrom.bkSize() > 0) {
							rstUpdateFrom.bkBeforeFirst();

							String[] asGrpFlds = moMFlds.balGrpFlds().split(",");

							ResultSetMetaData md = rstUpdateFrom.getMetaData();
							while (rstUpdateFrom.bkNext()) {
								String sFilter = "";
								// Source columns 1..N, where N is the number of group fields, form
								// the match filter; with group fields A,B and a row (1,'x') this
								// builds " and A=1 and B='x'", and the leading five characters "
								// and " are then cut.
								for (int i = 1; i <= asGrpFlds.length; i++) {
									int columnType = md.getColumnType(i);
									int columnScale = md.getScale(i);
									sFilter += " and " + rstUpdateFrom.getColumnName(i) + "=" + dbm.getFldDataPart(columnScale,
											columnType, rstUpdateFrom.bkGetObject(i));
								}
								if (sFilter.length() > 0) {
									sFilter = sFilter.substring(5);
								}

								rstUpdateTo.setFilter(sFilter);
								if (rstUpdateTo.bkSize() > 0) {
									// Columns after the group fields are copied by position, so
									// both queries must list the same columns in the same order.
									for (int i = asGrpFlds.length + 1; i <= rstUpdateTo.getColumnCount(); i++) {
										rstUpdateTo.bkUpdateObject(i, rstUpdateFrom.bkGetObject(i));
									}
								}

								String sWhere = " and " + sFilter + " and " + sPrdDBColName + "=" + MBillMigrate.getDataSQL(oContext,
										moMFlds.Period.TargetFld.FieldType, v);

								DBCommands sSQLs = new DBCommands(dbm, sWhere);
								// The target table name is the period table name without its last
								// two characters, and the filter plus period=v limits the
								// generated SQL to this group and period.
								dbm.genSQLs(rstUpdateTo, sBalPrdTblName.substring(0, sBalPrdTblName.length() - 2), sSQLs,
										false, true);
								sSQLs.executeUpdate();

								rstUpdateTo.bkUpdateBatch();
							}
						}
					} else {
						dbm.executeUpdate(s);
					}
				} else {
					dbm.executeUpdate(s);
				}

				s = sSQL1.replaceAll("<PDATE2>", sDate2);
				dbm.executeUpdate(s);

				s = sSQL2.replaceAll("<PDATE1>", sDate1);
				s = s.replaceAll("<PDATE2>", sDate2);
				dbm.executeUpdate(s);

				s = sSQL3.replaceAll("<PDATE2>", sDate2);
				dbm.executeUpdate(s);

				// Storing avMid[l+1] as the period is what the before-check reads on later passes.
				s = "update " + sBalPrdTblName + " set " + sPrdDBColName + "="
						+ MBillMigrate.getDataSQL(oContext, moMFlds.Period.TargetFld.FieldType, avMid.get(l + 1)) + " where "
						+ sPrdGrpWhere;
				dbm.executeUpdate(s);
			}
		}

		// sSQL4 runs once after the loop, also when lCount is 1 or less and no pair is processed.
		dbm.executeUpdate(sSQL4);
	}

}
