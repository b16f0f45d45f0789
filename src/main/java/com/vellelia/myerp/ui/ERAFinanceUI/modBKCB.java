/*
 * Allocates a period's costs to projects by logged work hours, in three passes: per-employee
 * expenses, per-department expenses, then indirect expenses. Each pass deletes the period's
 * existing rows from its target table and reads hour-log and expense bills through SQL. It then
 * opens an empty bill document through a BillViewer, adds one detail row per project share and
 * saves it with the SaveBill() expression. Each share is rounded to two decimals, and the last row
 * of an expense absorbs the rounding difference so the rows add back up to the expense. Problems
 * from all passes go into one shared message string, shown once at the end. The department and
 * indirect passes query Scm_EmpItemExpence, the table the employee pass clears for the period, so
 * the passes run in the fixed order below.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.io.File;
import java.io.IOException;

public class modBKCB {
	/**
	 * paras[0] carries the accounting period; each pass converts it to an int and matches it
	 * against the month columns.
	 */
	public static void BKCalCost(BillViewer oUIDoc, Object[] paras)
			throws Throwable {

		// Collects warning lines from all three passes; it starts empty so the length check below
		// tells whether any pass reported a problem.
		RefParameter<String> sErr = new RefParameter<String>();
		sErr.setValue("");

		pCalEmpExpence(oUIDoc, paras, sErr);
		pCalDepExpence(oUIDoc, paras, sErr);
		pCalInDirExpence(oUIDoc, paras, sErr);

		// The messages are written to a temporary file and opened in notepad through Runtime.exec,
		// so the user sees the whole list in one window after the run.
		if (sErr.refValue.length() > 0) {
			File tempFile = null;
			try {
				tempFile = File.createTempFile("成本核算信息", ".tmp");
			} catch (IOException ex) {
				DebugUtil.error("There was a problem creating/writing to the temp file");
				ex.printStackTrace();
			}

			String sfile = tempFile.getAbsolutePath();

			FileUtil.String2File(sErr.refValue, tempFile);
			Runtime.getRuntime().exec("notepad " + sfile);
		}
	}

	// 人员费用归集、分配
	private static void pCalEmpExpence(BillViewer oUIDoc, Object[] paras,
			RefParameter<String> sErr) throws Throwable {
		// Spreads each employee's expense totals over the projects that employee logged hours on,
		// in proportion to hours. Example: 100.00 over three 1-hour projects out of 3 hours gives
		// a unit cost of 33.333…, and rows of 33.33, 33.33 and 33.34 after balancing.
		Env env = App.getEnv(oUIDoc);
		Integer lPeriodID = VariantConvertor.toInt(paras[0]);
		// 获取所有员工工时

		BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables
				.Item("EmpExpence").getLinkedTable();
		BillDocument oDoc = new BillDocument(env, metaTable);
		BillViewer oViewer = new BillViewer(oUIDoc.getInstanceViewerMgr(), oDoc);
		oViewer.setBillDoc(oDoc);
		// The filter 1=2 matches no rows, so LoadBill() opens the detail table empty and only the
		// rows added below are saved.
		oViewer.getBillDoc().setTableFilter(1, "1=2");
		oViewer.getUIExp().evaluate("LoadBill()", "");

		// Clears this period's earlier results so a rerun replaces them rather than duplicating
		// them.
		BillMidLib.MBillContext_DBQuery(
				"delete from Scm_EmpItemExpence where month='" + lPeriodID
						+ "'", env);
		// Hours per employee, department and project. Logs with rizhileixing 4 are grouped by
		// gongzuoneirong instead of project and tagged type 1; the rest are tagged type 0. Only
		// logs with gongshixingzhi 1 and status of at least 10 count.
		String sSql = "select rizhileixing,xingming,bumen,sum(gongshi)as gongshi,"
				+ "xiangmumingchen,0 as type,bumenxingzhi from SCM_gongzuorizhiHead h "
				+ "join SCM_gongzuorizhi2 d on h.billid =d.billid  where gongshixingzhi=1 "
				+ "And month='"
				+ lPeriodID
				+ "' and status>=10 and rizhileixing<>4 group by "
				+ "rizhileixing,xingming,bumen,xiangmumingchen,bumenxingzhi "
				+ " union all "
				+ " select rizhileixing,xingming,bumen,sum(gongshi)as gongshi,"
				+ "gongzuoneirong as xiangmumingchen,1 as type,bumenxingzhi"
				+ " from SCM_gongzuorizhiHead h join SCM_gongzuorizhi2 d on h.billid =d.billid  "
				+ " where gongshixingzhi=1 And month='"
				+ lPeriodID
				+ "' and status>=10 and rizhileixing=4 group by "
				+ "rizhileixing,xingming,bumen,gongzuoneirong,bumenxingzhi";

		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);

		// 找出所有需要分配的费用
		String sSql1 = "Select yuangongxingmin as xingming,sum(jine)as jine,feiyongleixing " // 取所需字段：员工姓名，金额，费用类型
				+ " From SCM_yuangongfeiyongHead h join SCM_yuangongfeiyong2 d on h.billid=d.billid "
				+ "where h.month='"
				+ lPeriodID
				+ "' and status>=10 and "
				+ " bumenxingzhi in (1,2) group by yuangongxingmin,feiyongleixing";

		// One row per employee and expense type, so the loop below may visit the same employee
		// several times.
		BKRowSet rst1 = BillMidLib.MBillContext_DBQuery(sSql1, env);

		String sSql2 = "Select xingming,sum(gongshi)as gongsi from SCM_gongzuorizhiHead h "
				+ "join SCM_gongzuorizhi2 d on h.billid =d.billid  where gongshixingzhi=1 "
				+ "and month='"
				+ lPeriodID
				+ "' and status>=10  group by xingming ";
		// Total counted hours per employee, used as the divisor for the unit cost.
		BKRowSet rst2 = BillMidLib.MBillContext_DBQuery(sSql2, env);

		oViewer.getUIExp().evaluate("NewBill()", "");

		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,
				"caozuoyuan");

		rst1.bkFirst();

		while (rst1.bkIsAfterLast() == false) {
			// 当前员工需要分配的费用
			double sumjine = rst1.bkGetDouble("jine");
			// 获取员工的所有工时
			rst.setFilter("xingming=" + rst1.bkGetInt("xingming"));
			// Both row sets are narrowed to the current employee, keyed by the same xingming id
			// the expense query returns.
			rst2.setFilter("xingming=" + rst1.bkGetInt("xingming"));
			Integer sumgongshi;
			double unitExpence;

			// A nonzero expense with no hours cannot be spread, so the employee is reported and
			// the unit cost set to 0. The hour rows come from the same logs under the same
			// conditions, so none exist for this employee and the message is its only output.
			if (sumjine != 0) {
				if (rst2.bkSize() == 0) {
					sumgongshi = 0;
					unitExpence = 0;

					String sCode = VariantConvertor.toString(dic.getFieldValue(
							rst1.bkGetInt("xingming"), "Code"));
					String sName = VariantConvertor.toString(dic.getFieldValue(
							rst1.bkGetInt("xingming"), "Name"));
					String sTemp = "　代码为　" + sCode + "　姓名为　" + sName
							+ " 的员工　没有工时，请检查" + "\r\n";
					// The check keeps one message per employee even when several expense types
					// revisit the same person.
					if (sErr.getValue().indexOf(sTemp) == -1) {
						sErr.setValue(sErr.getValue() + sTemp);
					}
				} else {
					sumgongshi = rst2.bkGetInt("gongsi");
					unitExpence = sumjine / sumgongshi;
				}
			} else {
				sumgongshi = rst2.bkGetInt("gongsi");
				unitExpence = sumjine / sumgongshi;
			}

			// Running total of the rounded shares, used to put the rounding remainder on the final
			// row.
			double caljine = 0;
			while (rst.bkIsAfterLast() == false) {
				oDoc.addNewDtl(0);
				oDoc.SetFieldValueByKey("month", lPeriodID);
				oDoc.SetFieldValueByKey("bumen", rst.bkGetInt("bumen"));
				oDoc.SetFieldValueByKey("bumenxingzhi", rst.bkGetInt("bumenxingzhi"));
				oDoc.SetFieldValueByKey("xingming", rst.bkGetInt("xingming"));
				oDoc.SetFieldValueByKey("xiangmu", rst.bkGetInt("xiangmumingchen"));
				oDoc.SetFieldValueByKey("xiangmuleixing", rst.bkGetInt("rizhileixing"));
				oDoc.SetFieldValueByKey("Type", rst.bkGetInt("Type"));
				oDoc.SetFieldValueByKey("SumGongsi", sumgongshi);
				oDoc.SetFieldValueByKey("SumExpence", sumjine);
				oDoc.SetFieldValueByKey("UnitExpence", unitExpence);
				oDoc.SetFieldValueByKey("xiangmugongsi", rst.bkGetInt("gongshi"));
				oDoc.SetFieldValueByKey("feiyongleixing", rst1.bkGetInt("feiyongleixing"));

				// Share = unit cost × project hours, rounded to two decimals through a formatted
				// string.
				double jine = VariantConvertor.toDouble(StringUtil.formatNum(
						unitExpence * rst.bkGetInt("gongshi"), "0.00"));
				oDoc.SetFieldValueByKey("jine", jine);
				caljine += jine;

				rst.bkNext();
				// After the last hour row, the expense minus the rounded total is added to the row
				// just written, so this expense's rows sum exactly to sumjine.
				if (rst.bkIsAfterLast()) {
					// 最后一张分配明细，平衡总金额
					double ce = sumjine - caljine;
					oDoc.SetFieldValueByKey("jine", VariantConvertor.toDouble(oDoc.GetFieldValueByKey("jine")) + ce);
				}
			}

			rst1.bkNext();
		}

		// One save writes every detail row added across all employees and expense types.
		oViewer.getUIExp().evaluate("SaveBill()", "");

	}

	// 部门费用分配
	private static void pCalDepExpence(BillViewer oUIDoc, Object[] paras,
			RefParameter<String> sErr) throws Throwable {
		// Spreads each department's expenses over the projects its members logged hours on, in
		// proportion to the department's total hours, into the DepExpence bill.
		Env env = App.getEnv(oUIDoc);
		Integer lPeriodID = VariantConvertor.toInt(paras[0]);

		// 取所有部门工时
		String sSql1 = "select bumen,sum(gongshi)as gongshi,rizhileixing,"
				+ "xiangmumingchen from SCM_gongzuorizhiHead h join SCM_gongzuorizhi2 d"
				+ " on h.billid =d.billid  where rizhileixing<>4 and gongshixingzhi=1 "
				+ "And month='"
				+ lPeriodID
				+ "' and status>=10 group by bumen,rizhileixing,xiangmumingchen ";
		BKRowSet rst1 = BillMidLib.MBillContext_DBQuery(sSql1, env);
		// With no project hours there is nothing to allocate. The pass returns before the delete
		// below, so the period's earlier Scm_DepExpence rows stay in place.
		if (rst1.bkSize() == 0)
			return;

		// 各部门员工总工时
		String sSql2 = "select bumen,sum(gongshi) as gongshi from scm_gongzuorizhihead h join scm_gongzuorizhi2 "
				+ "d on h.billid=d.billid where rizhileixing<>4 and gongshixingzhi=1 And month='"
				+ lPeriodID
				+ "' and status>=10 group by bumen";
		BKRowSet rst2 = BillMidLib.MBillContext_DBQuery(sSql2, env);

		String sSql3 = "select bumen,feiyongleixing ,sum(jine)as jine,1 as type,bumenxingzhi from Scm_EmpItemExpence where"
				+ " type=1 and month='" + lPeriodID + "' group by bumen,feiyongleixing,bumenxingzhi"
				+ " union all "
				+ "Select bumen,feiyongleixing,sum(jine)as jine,0 as type,bumenxingzhi From SCM_bumenfeiyongHead h "
				+ "join SCM_bumenfeiyong2 d on h.billid=d.billid"
				+ " where  month ='"
				+ lPeriodID
				+ "'  and status>=10 and bumenxingzhi in (1,2) group by bumen,feiyongleixing,bumenxingzhi";

		// Expenses per department and expense type come from two sources: type 1 rows already in
		// Scm_EmpItemExpence for the period, and type 0 rows from department expense bills with
		// bumenxingzhi 1 or 2.
		BKRowSet rst3 = BillMidLib.MBillContext_DBQuery(sSql3, env);
		BillMidLib.MBillContext_DBQuery(
				"delete from Scm_DepExpence where month='" + lPeriodID
						+ "'", env);
		BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables
				.Item("DepExpence").getLinkedTable();
		BillDocument oDoc = new BillDocument(env, metaTable);
		BillViewer oViewer = new BillViewer(oUIDoc.getInstanceViewerMgr(), oDoc);
		oViewer.setBillDoc(oDoc);
		oViewer.getBillDoc().setTableFilter(1, "1=2");
		oViewer.getUIExp().evaluate("LoadBill()", "");

		oViewer.getUIExp().evaluate("NewBill()", "");

		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,
				"bumen");

		// Each expense row is spread over its department's project hour rows; a department recurs
		// once per expense type and source type.
		rst3.bkFirst();
		while (rst3.bkIsAfterLast() == false) {
			double sumjine = rst3.bkGetDouble("jine");
			rst2.setFilter("bumen=" + rst3.bkGetInt("bumen"));
			Integer sumgongshi;
			double unitExpence;
			if (rst2.bkSize() == 0) {
				sumgongshi = 0;
				unitExpence = 0;
			} else {
				sumgongshi = rst2.bkGetInt("gongshi");
				unitExpence = sumjine / sumgongshi;
			}

			String sCode;
			String sName;
			String sTemp;
			// Reports a department that has an expense but no hours; the message string is checked
			// first so each department appears only once.
			if (sumjine != 0 && sumgongshi == 0) {
				sCode = VariantConvertor.toString(dic.getFieldValue(
						rst3.bkGetInt("bumen"), "Code"));
				sName = VariantConvertor.toString(dic.getFieldValue(
						rst3.bkGetInt("bumen"), "Name"));
				sTemp = "　代码为　" + sCode + "　名称为　" + sName
						+ " 的部门　没有工时，请检查" + "\r\n";
				if (sErr.getValue().indexOf(sTemp) == -1) {
					sErr.setValue(sErr.getValue() + sTemp);
				}
			}
			// The department's project hours; the unit cost is applied to each project's hours.
			rst1.setFilter("bumen=" + rst3.bkGetInt("bumen"));
			double caljine = 0;
			while (rst1.bkIsAfterLast() == false) {
				oDoc.addNewDtl(0);
				oDoc.SetFieldValueByKey("month", lPeriodID);
				oDoc.SetFieldValueByKey("bumen", rst1.bkGetInt("bumen"));
				oDoc.SetFieldValueByKey("bumenxingzhi", rst3.bkGetInt("bumenxingzhi"));
				oDoc.SetFieldValueByKey("xiangmuleixing",
						rst1.bkGetInt("rizhileixing"));
				oDoc.SetFieldValueByKey("xiangmu",
						rst1.bkGetInt("xiangmumingchen"));
				oDoc.SetFieldValueByKey("feiyongleixing",
						rst3.bkGetInt("feiyongleixing"));
				oDoc.SetFieldValueByKey("unitExpence", unitExpence);
				oDoc.SetFieldValueByKey("xiangmuGongsi",rst1.bkGetInt("gongshi"));
				oDoc.SetFieldValueByKey("type", rst3.bkGetInt("type"));
				double jine = VariantConvertor.toDouble(StringUtil.formatNum(
						unitExpence * rst1.bkGetInt("gongshi"), "0.00"));
				oDoc.SetFieldValueByKey("jine", jine);
				caljine += jine;

				rst1.bkNext();
				// Same balancing as the employee pass: the last row receives sumjine minus the
				// rounded total, so the shares add up to the expense.
				if (rst1.bkIsAfterLast()) {
					double ce = sumjine - caljine;
					oDoc.SetFieldValueByKey("jine", VariantConvertor.toDouble(oDoc.GetFieldValueByKey("jine")) + ce);
				}
			}

			rst3.bkNext();
		}

		oViewer.getUIExp().evaluate("SaveBill()", "");

	}

	// 间接费用分配
	private static void pCalInDirExpence(BillViewer oUIDoc, Object[] paras,
			RefParameter<String> sErr) throws Throwable {
		// Spreads indirect expenses over all production project hours in two stages. Expense types
		// with feiyongxingzhi 3 are scaled by headcount first; types with feiyongxingzhi 5 are
		// spread by hours alone.
		Env env = App.getEnv(oUIDoc);
		Integer lPeriodID = VariantConvertor.toInt(paras[0]);

		// 员工总人数/生产部门人数
		String sSql1 = "select gongsizongrensh,shengchanbumenz from SCM_yuangongrenshu2 where kuaijiqi='"
				+ lPeriodID + "'";
		// The period's headcount: the company total and the production-department count.
		BKRowSet rst1 = BillMidLib.MBillContext_DBQuery(sSql1, env);

		// 获取生产费用总工时
		String sSql2 = "select sum(gongshi) as gongshi from scm_gongzuorizhihead h join scm_gongzuorizhi2 "
				+ "d on h.billid=d.billid where rizhileixing<>4 and gongshixingzhi=1 "
				+ "And month='"
				+ lPeriodID
				+ "' and status>=10";
		BKRowSet rst2 = BillMidLib.MBillContext_DBQuery(sSql2, env);

		// 生产部门项目工时
		String sSql3 = "select sum(gongshi)as gongsi,rizhileixing,xiangmumingchen,bumen "
				+ "from SCM_gongzuorizhiHead h join SCM_gongzuorizhi2 d on h.billid =d.billid  "
				+ "where rizhileixing<>4 and gongshixingzhi=1 And month='"
				+ lPeriodID
				+ "' and status>=10 group by rizhileixing,xiangmumingchen,bumen";
		BKRowSet rst3 = BillMidLib.MBillContext_DBQuery(sSql3, env);

		// 需要分配的费用
		String sSql4 = "select feiyongleixing,sum(feiyongjine)as jine from"
				+ "(Select feiyongleixing,feiyongjine  From SCM_shejiuzonghefeiHead h join "
				+ "SCM_shejiuzonghefei2 d on h.billid=d.billid "
				+ "where  month ='"
				+ lPeriodID
				+ "' and status>=10   and  "
				+ "feiyongleixing in (select id from CP_feiyongleixing where feiyongxingzhi=3)"
				+ "union all "
				+ " select feiyongleixing, jine as feiyongjine from scm_empitemexpence "
				+ " where month='"
				+ lPeriodID
				+ "' and bumen in "
				+ " (select bumen from scm_gongzuorizhi2 d join scm_gongzuorizhihead h on d.billid=h.billid "
				+ " where month='"
				+ lPeriodID
				+ "' and bumen not in "
				+ "(select bumen from scm_gongzuorizhi2 d join scm_gongzuorizhihead h on d.billid=h.billid "
				+ "where rizhileixing in (1,2,3) and month='"
				+ lPeriodID
				+ "' group by bumen)) )a  "
				+ " where feiyongjine >0 group by feiyongleixing";

		// Expense totals per type from two sources: bills whose expense type has feiyongxingzhi 3,
		// and Scm_EmpItemExpence amounts of departments that logged hours this month but none with
		// rizhileixing 1, 2 or 3. Only positive amounts are summed.
		BKRowSet rst4 = BillMidLib.MBillContext_DBQuery(sSql4, env);
		BillMidLib.MBillContext_DBQuery(
				"delete from Scm_InDirExpence where month='" + lPeriodID
						+ "'", env);
		BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables
				.Item("InDirExpence").getLinkedTable();
		BillDocument oDoc = new BillDocument(env, metaTable);
		BillViewer oViewer = new BillViewer(oUIDoc.getInstanceViewerMgr(), oDoc);
		oViewer.setBillDoc(oDoc);
		oViewer.getBillDoc().setTableFilter(1, "1=2");
		oViewer.getUIExp().evaluate("LoadBill()", "");

		oViewer.getUIExp().evaluate("NewBill()", "");

		rst1.bkFirst();
		// Only the first headcount row and the first total-hours row are read, and they serve
		// every expense.
		Integer SumRensh = rst1.bkGetInt("gongsizongrensh");
		Integer Rensh = rst1.bkGetInt("shengchanbumenz");

		rst2.bkFirst();
		Integer SumGongshi = rst2.bkGetInt("gongshi");

		rst4.bkFirst();
		// Example for the headcount stage: 1000.00 with 50 staff, 20 of them in production, gives
		// fentanjine 400.00. With 200 total hours, a 50-hour project gets 400 / 200 × 50 = 100.00.
		while (rst4.bkIsAfterLast() == false) {
			double sumjine = rst4.bkGetDouble("jine");
			// 以人数计算分配金额
			double fentanjine = sumjine / SumRensh.intValue()
					* Rensh.intValue();

			// 以工时计算是分配金额
			rst3.bkFirst();
			double caljine = 0;
			// rst3 is rewound for each expense, so every expense type gets its own full set of
			// project rows.
			while (rst3.bkIsAfterLast() == false) {
				oDoc.addNewDtl(0);
				oDoc.SetFieldValueByKey("month", lPeriodID);
				oDoc.SetFieldValueByKey("bumen", rst3.bkGetInt("bumen"));

				oDoc.SetFieldValueByKey("xiangmu",
						rst3.bkGetInt("xiangmumingchen"));
				oDoc.SetFieldValueByKey("xiangmuleixing",
						rst3.bkGetInt("rizhileixing"));
				oDoc.SetFieldValueByKey("feiyongleixing",
						rst4.bkGetInt("feiyongleixing"));
				oDoc.SetFieldValueByKey("feiyongjine", sumjine);

				double jine = VariantConvertor.toDouble(StringUtil.formatNum(
						sumjine / SumRensh.intValue() * Rensh.intValue()
								/ SumGongshi.intValue() * rst3.bkGetInt("gongsi"), "0.00"));
				oDoc.SetFieldValueByKey("jine", jine);
				oDoc.SetFieldValueByKey("UnitExpence", sumjine / SumRensh.intValue()
								* Rensh.intValue() / SumGongshi.intValue());
				oDoc.SetFieldValueByKey("xiangmuGongsi", rst3.bkGetInt("gongsi"));
				caljine += jine;

				rst3.bkNext();
				// The remainder is taken against fentanjine, the production share, not the full
				// expense, so these rows sum to the headcount-scaled amount.
				if (rst3.bkIsAfterLast()) {
					double ce = fentanjine - caljine;
					oDoc.SetFieldValueByKey("jine", VariantConvertor.toDouble(oDoc.GetFieldValueByKey("jine"))+  ce);
				}
			}

			rst4.bkNext();
		}

		// 需要分配的费用
		sSql4 = "select feiyongleixing,sum(feiyongjine)as jine from(Select feiyongleixing,feiyongjine  From "
				+ "SCM_shejiuzonghefeiHead h join SCM_shejiuzonghefei2 d on h.billid=d.billid "
				+ "where  month ='"
				+ lPeriodID
				+ "' and status>=10   and  "
				+ "feiyongleixing in (select id from CP_feiyongleixing where feiyongxingzhi=5))a group by feiyongleixing";

		// Second stage: expense types with feiyongxingzhi 5 are spread over total hours with no
		// headcount factor.
		rst4 = BillMidLib.MBillContext_DBQuery(sSql4, env);

		while (rst4.bkIsAfterLast() == false) {
			double sumjine = rst4.bkGetDouble("jine");

			// 以工时计算是分配金额
			rst3.bkFirst();
			double caljine = 0;
			while (rst3.bkIsAfterLast() == false) {
				oDoc.addNewDtl(0);
				oDoc.SetFieldValueByKey("month", lPeriodID);
				oDoc.SetFieldValueByKey("bumen", rst3.bkGetInt("bumen"));

				oDoc.SetFieldValueByKey("xiangmu",
						rst3.bkGetInt("xiangmumingchen"));
				oDoc.SetFieldValueByKey("xiangmuleixing",
						rst3.bkGetInt("rizhileixing"));
				oDoc.SetFieldValueByKey("feiyongleixing",
						rst4.bkGetInt("feiyongleixing"));
				oDoc.SetFieldValueByKey("feiyongjine", sumjine);

				// Share = expense / total production hours × project hours, rounded to two
				// decimals; the last row again takes sumjine minus the rounded total.
				double jine = VariantConvertor.toDouble(StringUtil.formatNum(
						sumjine / SumGongshi.intValue()
								* rst3.bkGetInt("gongsi"), "0.00"));
				oDoc.SetFieldValueByKey("jine", jine);
				oDoc.SetFieldValueByKey("UnitExpence", sumjine / SumGongshi.intValue());
				oDoc.SetFieldValueByKey("xiangmuGongsi", rst3.bkGetInt("gongsi"));
				caljine += jine;

				rst3.bkNext();
				if (rst3.bkIsAfterLast()) {
					double ce = sumjine - caljine;
					oDoc.SetFieldValueByKey("jine", VariantConvertor.toDouble(oDoc.GetFieldValueByKey("jine"))+  ce);
				}
			}

			rst4.bkNext();
		}

		// The rows from both stages sit in the same bill and are saved together.
		oViewer.getUIExp().evaluate("SaveBill()", "");
	}
}
