/*
 * Builds one general-ledger voucher from a batch of fixed-asset cards, either for card creation
 * (type 1) or for another asset adjustment type such as depreciation in a period. FAGenVoucher
 * checks each card, queries its voucher lines, fixes rounding differences and merges the lines
 * into the shared head and detail rowsets that GenVchRst fetches from the middle tier. Save then
 * prunes all-zero lines, fills default header and line fields through pDataProcess and
 * pProcessOtherFld, and hands the rowsets to a new voucher viewer that performs the save. Cards
 * that fail a check are skipped, and their reasons go to a temporary text file opened in Notepad.
 * GenVchRst must run before any other method touches the rowsets, since they start out null.
 */
package com.vellelia.myerp.ui.ERAUIBiz2Vch;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class FAMergeGenVoucher {

	// 表头字段
	private static final String FLD_CorpID = "CorpID";//账簿ID
	private static final String FLD_Status = "Status";//状态
	private static final String FLD_VoucherTypeID = "VoucherTypeID";//凭证类别
	private static final String FLD_BillDate = "BillDate";//凭证日期
	private static final String FLD_PeriodID = "PeriodID";//期间ID
	private static final String FLD_Attachment = "Attachment";//附件张数
	private static final String FLD_ISRVSVoucher = "IsRVsVoucher";//红蓝凭证
	private static final String FLD_MakerID = "MakerID";//制单人
	private static final String FLD_MenderID = "MenderID";//修改人
	private static final String FLD_CheckerID = "CheckerID";//复核人
	private static final String FLD_AuditorID = "AuditorID";//审核人
	private static final String FLD_MakeDate = "MakeDate";//制单日期
	private static final String FLD_EditDate = "EditDate";//编辑日期
	private static final String FLD_CheckDate = "CheckDate";//审核日期
	private static final String FLD_AuditDate = "AuditDate";//复核日期
	private static final String FLD_ManagerID = "ManagerID";//主管ID;
	private static final String FLD_Source = "Source";//来源系统
	private static final String FLD_CashItem = "CashItem";

	// 表体字段
	private static final String FLD_RowNo = "RowNo";//分录号
	private static final String FLD_Resume = "Resume";//摘要
	private static final String FLD_AccountID = "AccountID";//会计科目
	private static final String FLD_VDirection = "VDirection";//借贷方向
	private static final String FLD_NativeMoney = "NativeMoney";//本位币金额
	private static final String FLD_CurrencyID = "CurrencyID";//币种
	private static final String FLD_ExchangeRate = "ExchangeRate";//汇率
	private static final String FLD_ForeignMoney = "ForeignMoney";//原币金额
	private static final String FLD_Amount = "Amount";//数量
	private static final String FLD_Price = "Price";//单价
	private static final String FLD_BizDate = "BizDate";//业务日期
	private static final String FLD_BizCode = "BizCode";//业务编号
	private static final String FLD_SettleModeID = "SettleModeID";//结算方式
	private static final String FLD_CASHITEMID = "CashItemID";//现金流量项目
	private static final String FLD_DepartmentID = "DepartmentID";//部门分析点
	private static final String FLD_DealerID = "DealerID";//往来单位分析点
	private static final String FLD_ItemID = "ItemID";//项目分析点
	private static final String FLD_EmployeeID = "EmployeeID";//人员分析点
	private static final String FLD_MaterialID = "MaterialID";//物料分析点
	private static final String FLD_WareHouseID = "WareHouseID";//仓库分析点
	private static final String FLD_SD0ID = "SD0ID";//自定义分析项1到20
	private static final String FLD_SD1ID = "SD1ID";
	private static final String FLD_SD2ID = "SD2ID";
	private static final String FLD_SD3ID = "SD3ID";
	private static final String FLD_SD4ID = "SD4ID";
	private static final String FLD_SD5ID = "SD5ID";
	private static final String FLD_SD6ID = "SD6ID";
	private static final String FLD_SD7ID = "SD7ID";
	private static final String FLD_SD8ID = "SD8ID";
	private static final String FLD_SD9ID = "SD9ID";
	private static final String FLD_SD10ID = "SD10ID";
	private static final String FLD_SD11ID = "SD11ID";
	private static final String FLD_SD12ID = "SD12ID";
	private static final String FLD_SD13ID = "SD13ID";
	private static final String FLD_SD14ID = "SD14ID";
	private static final String FLD_SD15ID = "SD15ID";
	private static final String FLD_SD16ID = "SD16ID";
	private static final String FLD_SD17ID = "SD17ID";
	private static final String FLD_SD18ID = "SD18ID";
	private static final String FLD_SD19ID = "SD19ID";

	/**
	 * Request that routes the named class and method to the fixed MidDispatchERA dispatcher, so
	 * callers supply only the middle-tier class, method and environment.
	 */
	private static class ERARequest extends Request {
		ERARequest(String className, String methodName, Env env) {
			super(className, methodName, "com.vellelia.myerp.midera.MidDispatchERA", env);
		}
	}

	/**
	 * Voucher header rowset. It stays null until GenVchRst replaces it with the frame returned by
	 * the middle tier, and it holds at most one row because FAGenVoucher inserts into it only
	 * while it is empty.
	 */
	private BKRowSet mrstHead = null;
	/**
	 * Voucher line rowset shared by the merge loop, BeforeSave, pDataProcess and pProcessOtherFld.
	 * Its cursor position matters, because those methods write to whatever row is current.
	 */
	private BKRowSet mrstDtl = null;
	/**
	 * Accounting period taken from paras[1] and kept so that Save can stamp it into the header
	 * after the card loop.
	 */
	private int PeriodID = 0;
	/**
	 * Voucher date that GetBillDate fills as a string; it is converted with
	 * VariantConvertor.toDate when the header row is created.
	 */
	RefParameter<String> BillDate = new RefParameter<String>();

	/**
	 * BillCardID,PeriodID,int iAssetAdjustTypeID，
	 * bGenDetailVch(是否凭证分录明细最终体现分录),bDirectionSort(等凭证是否根据方向排序)
	 */
	public boolean FAGenVoucher(BillViewer oUIDoc, Object[] paras) throws Throwable {
		// paras[0] holds bill IDs joined by colons, so "101:102" gives two IDs. paras[1] and
		// paras[2] are the period and the adjust type. paras[3] and paras[4] are optional and
		// default to merged lines and to sorting by direction.
		Env env = App.getEnv(oUIDoc);
		String[] BillIDs = StringUtil.split(VariantConvertor.toString(paras[0]), ":");
		PeriodID = VariantConvertor.toInt(paras[1]);
		int iAssetAdjustTypeID = VariantConvertor.toInt(paras[2]);
		boolean bGenDetailVch = false;
		if (paras.length > 3) {
			bGenDetailVch = VariantConvertor.toBoolean(paras[3]);
		}

		// 凭证生成时能否按照借贷方排序
		boolean bDirectionSort = true;
		if (paras.length > 4) {
			bDirectionSort = VariantConvertor.toBoolean(paras[4]);
		}

		// The general ledger must report a start status above zero. Otherwise a BKError stops the
		// whole batch before any query runs.
		if (VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(IsGLStart)")) <= 0) {
			throw new BKError(12345, "", App.t("总账还没有建账，不能生成凭证"));
		}

		// 1. 判断是否建账，如果建账，则继续进行
		if (VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(IsGLStart)")) <= 0) {
			throw new BKError(12345, "", App.t("总账还没有建账，不能生成凭证"));
		}

		// 2 生成凭证
		// 2.1 获取凭证的日期字段：取总账该期间已有凭证的最大日期，没有凭证时取期间起始日期
		GetBillDate(oUIDoc, BillDate, PeriodID);

		String sBillIDs = "";
		String sErr = "";
		// Fetches empty frame rowsets. The arguments passed here are still null; the method
		// assigns the mrstHead and mrstDtl fields itself.
		GenVchRst(env, mrstHead, mrstDtl);

		for (int i = 0; i < BillIDs.length; i++) {
			// A non-numeric ID segment makes parseLong throw, which aborts the whole batch.
			long lBillID = Long.parseLong(BillIDs[i].trim());
			String sql = "";
			// Type 1 reads the card itself, joined to its add/minus type and to any existing
			// external voucher. Other types read the card's history row for this period and adjust
			// type. bGenVoucher is the linked voucher's BillID or 0, so any positive value means a
			// voucher already exists.
			if (iAssetAdjustTypeID == 1) {
				sql = "select a.BillID,a.CardNo,a.InPutPeriodId,a.Source,e.Name as AddMinusName,"
						+ "e.VchTypeID as VoucherTypeID,e.IsGenVch,e.AccountID," + "  COALESCE(r.BillID,0) as bGenVoucher,"
						+ "  0 as CurDepreValue from era_assetcard a left join gp_externalvoucher r "
						+ "on a.billid=r.billid join ERA_AssetAddMinus e on e.ID=a.BussinessID where a.CorpID="
						+ env.getCorpID() + " and  a.BillID=" + lBillID;
			} else {
				sql = "select h.BillID as CardID,h.PeriodId,a.Status,a.CardNo as CardNo,a.BillID as BillID,"
						+ "a.AssetTypeNo,h.AssetAdjustTypeID as BussinessID,a.AssetName,a.NativeValue,"
						+ "a.ASSETACCOUNTID,COALESCE(r.BillID,0) as bGenVoucher,a.source,h.CurDepreValue as CurDepreValue,"
						+ "e.IsGenVch as IsGenVch,e.VchTypeID as VoucherTypeID,e.AccountID,e.Name from Era_AssetCardHistory h"
						+ " join ERA_AssetCard a on h.CardID =a.BillID"
						+ " left join gp_externalvoucher r on h.billid=r.billid"
						+ " left join ERA_AssetAddMinus e on e.ID=h.AssetAdjustTypeId"
						+ " where h.CorpID=" + env.getCorpID() + " and h.PeriodId=" + PeriodID + " and h.BillID ="
						+ lBillID + " and h.AssetAdjustTypeId=" + iAssetAdjustTypeID;
			}
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);

			String sCardInfo = "";
			sCardInfo = "卡片" + rst.bkGetString("CardNo");

			String sCheckInfo = "";
			// bCheckErr stays true only when no rule below matches. The first failing rule sets
			// its message and excludes the card; for example, a type-1 card with InPutPeriodId -1
			// is skipped even if its add/minus type allows vouchers.
			boolean bCheckErr = true;
			if (iAssetAdjustTypeID == 1) {
				if (rst.bkGetInt("bGenVoucher") > 0) {
					sCheckInfo = "卡片已生成过凭证";
					bCheckErr = false;
				} else if (rst.bkGetInt("InPutPeriodId") == -1 || rst.bkGetInt("Source") != 0) {
					sCheckInfo = "初始卡片或由拆分组合而新生成的卡片不需要生成卡片凭证";
					bCheckErr = false;
				} else if (rst.bkGetInt("IsGenVch") == 0) {
					sCheckInfo = "该卡片资产处理方式:" + rst.bkGetString("AddMinusName") + " [生成凭证]的属性为否";
					bCheckErr = false;
				} else if (rst.bkGetInt("VoucherTypeID") <= 0) {
					sCheckInfo = "资产处理方式字典中定义的凭证类别无效,请检查";
					bCheckErr = false;
				} else if (rst.bkGetInt("AccountID") <= 0) {
					sCheckInfo = "资产使用方式字典中定义的对方科目无效，请检查";
					bCheckErr = false;
				}
			} else {
				if (rst.bkGetInt("bGenVoucher") > 0) {
					sCheckInfo = "卡片在此会计期已生成过凭证";
					bCheckErr = false;
				} else if (rst.bkGetDouble("CurDepreValue") == 0) {
					sCheckInfo = "本次折旧额为0，不能生成凭证";
					bCheckErr = false;
				} else if (rst.bkGetInt("IsGenVch") == 0) {
					sCheckInfo = "计提折旧生成凭证的属性为否";
					bCheckErr = false;
				} else if (rst.bkGetInt("VoucherTypeID") <= 0) {
					sCheckInfo = "计提折旧生成凭证的凭证类别不存在";
					bCheckErr = false;
				}
			}

			// Accepted IDs build up with a leading comma, for example ",101,102"; the comma is
			// stripped before Save.
			if (bCheckErr) {
				sBillIDs += "," + lBillID;

				// Only the first accepted card creates the header row, so that card's
				// VoucherTypeID applies to the whole merged voucher.
				if (mrstHead.bkSize() == 0)
				{
					mrstHead.bkInsertRow();
					mrstHead.bkUpdateObject(FLD_CorpID, env.getCorpID());
					mrstHead.bkUpdateObject(FLD_ISRVSVoucher, 0); // 默认为蓝字凭证
					mrstHead.bkUpdateObject(FLD_VoucherTypeID, rst.bkGetInt("VoucherTypeID"));
					mrstHead.bkUpdateObject(FLD_BillDate, VariantConvertor.toDate(BillDate.getValue()));
					mrstHead.bkUpdateObject(FLD_Source, 2); // 来自资产系统
					mrstHead.bkUpdateObject(FLD_Attachment, 0);
					mrstHead.bkUpdateObject(FLD_Status, 0);
				}

				// Each returned row carries an "other" tag: 1 is the asset value, 2 is a
				// depreciation share for one allocation row, 3 is the card's depreciation total
				// and 4 is the add/minus counter account.
				sql = GetVchSql(iAssetAdjustTypeID, rst.bkGetInt("BillID"), rst.bkGetBigDecimal("CurDepreValue"));

				BKRowSet SingleRstVch = BillMidLib.MBillContext_DBQuery(sql, env);

				double dDetail = 0;
				double dSumDetail = 0;
				double dTotal = 0;
				// Sums the tag-3 total and the tag-2 shares separately. The shares are rounded to
				// two decimals row by row, so their sum can drift from the total.
				SingleRstVch.setFilter("other=3");
				SingleRstVch.bkBeforeFirst();
				while (SingleRstVch.bkNext()) {
					dTotal += SingleRstVch.bkGetDouble("NMoney");
				}

				SingleRstVch.setFilter("other=2");
				SingleRstVch.bkBeforeFirst();
				while (SingleRstVch.bkNext()) {
					dDetail = SingleRstVch.bkGetDouble("NMoney");
					dSumDetail += dDetail;
				}
				// 调整尾差
				if (dTotal != dSumDetail) {
					SingleRstVch.bkLast();
					dDetail = SingleRstVch.bkGetDouble("NMoney");
					SingleRstVch.bkUpdateObject("NMoney", dDetail + (dTotal - dSumDetail));
				}

				// Clears the filter so that rows with every tag are copied or merged into the
				// voucher lines.
				SingleRstVch.setFilter("");
				SingleRstVch.bkFirst();
				while (!SingleRstVch.bkIsAfterLast()) {
					// A new line is added for the very first row, or for every row when detail
					// output is requested. Otherwise the row is merged into an existing line with
					// the same key.
					if (mrstDtl.bkSize() == 0 || bGenDetailVch == true) {
						mrstDtl.bkInsertRow();

						// NMoney here already includes any rounding adjustment made to the last
						// share above.
						mrstDtl.bkUpdateObject(FLD_VDirection, SingleRstVch.bkGetString("Direction"));
						mrstDtl.bkUpdateObject(FLD_NativeMoney, SingleRstVch.bkGetBigDecimal("NMoney"));
						mrstDtl.bkUpdateObject(FLD_AccountID, SingleRstVch.bkGetObject("AccountID"));
						mrstDtl.bkUpdateObject(FLD_DepartmentID, SingleRstVch.bkGetObject("DepartmentID"));
						mrstDtl.bkUpdateObject(FLD_EmployeeID, SingleRstVch.bkGetObject("EmployeeID"));
						mrstDtl.bkUpdateObject(FLD_DealerID, SingleRstVch.bkGetObject("DealerID"));
						mrstDtl.bkUpdateObject(FLD_Amount, SingleRstVch.bkGetBigDecimal("Quantity"));
						mrstDtl.bkUpdateObject(FLD_Resume, (iAssetAdjustTypeID == 1 ? "卡片汇总生成凭证" : "计提折旧汇总生成凭证"));
					} else {
						boolean bGen = true;
						mrstDtl.bkFirst();

						// Scans the existing lines for one that matches on direction, department,
						// employee, dealer and account. The break leaves mrstDtl on the matching
						// row, so the else branch below adds into that row.
						while (!mrstDtl.bkIsAfterLast()) {
							if (SingleRstVch.bkGetInt("Direction") == mrstDtl.bkGetInt(FLD_VDirection)
									&& SingleRstVch.bkGetInt("DepartmentID") == mrstDtl.bkGetInt(FLD_DepartmentID)
									&& SingleRstVch.bkGetInt("EmployeeID") == mrstDtl.bkGetInt(FLD_EmployeeID)
									&& SingleRstVch.bkGetInt("DealerID") == mrstDtl.bkGetInt(FLD_DealerID)
									&& SingleRstVch.bkGetInt("AccountID") == mrstDtl.bkGetInt(FLD_AccountID)) {
								bGen = false;
								break;
							}
							mrstDtl.bkNext();
						}
						// With no match, a new line is filled exactly as above. With a match,
						// money and quantity are added; for example, two cards each posting 500 to
						// the same account, direction and department yield one line of 1000.
						if (bGen) {
							mrstDtl.bkInsertRow();

							mrstDtl.bkUpdateObject(FLD_VDirection, SingleRstVch.bkGetString("Direction"));
							mrstDtl.bkUpdateObject(FLD_NativeMoney, SingleRstVch.bkGetBigDecimal("NMoney"));
							mrstDtl.bkUpdateObject(FLD_AccountID, SingleRstVch.bkGetObject("AccountID"));
							mrstDtl.bkUpdateObject(FLD_DepartmentID, SingleRstVch.bkGetObject("DepartmentID"));
							mrstDtl.bkUpdateObject(FLD_EmployeeID, SingleRstVch.bkGetObject("EmployeeID"));
							mrstDtl.bkUpdateObject(FLD_DealerID, SingleRstVch.bkGetObject("DealerID"));
							mrstDtl.bkUpdateObject(FLD_Amount, SingleRstVch.bkGetBigDecimal("Quantity"));
							mrstDtl.bkUpdateObject(FLD_Resume, (iAssetAdjustTypeID == 1 ? "卡片汇总生成凭证" : "计提折旧汇总生成凭证"));
						} else {
							BigDecimal oldValue = VariantConvertor.toBigDecimal(mrstDtl.bkGetObject(FLD_NativeMoney));
							BigDecimal addValue = VariantConvertor.toBigDecimal(SingleRstVch.bkGetObject("NMoney"));
							mrstDtl.bkUpdateObject(FLD_NativeMoney, oldValue.add(addValue));

							oldValue = VariantConvertor.toBigDecimal(mrstDtl.bkGetObject(FLD_Amount));
							addValue = VariantConvertor.toBigDecimal(SingleRstVch.bkGetObject("Quantity"));
							mrstDtl.bkUpdateObject(FLD_Amount, oldValue.add(addValue));
						}
					}
					SingleRstVch.bkNext();
				}
			}

			// Rejection messages are joined with CRLF, each written as the card number, two spaces
			// and the reason.
			if (sCheckInfo.length() > 0) {
				if (sErr.length() <= 0) {
					sErr = sCardInfo + StringUtil.Space(2) + sCheckInfo;
				} else {
					sErr += "\r\n" + sCardInfo + StringUtil.Space(2) + sCheckInfo;
				}
			}
		}

		// The voucher is built and saved only when at least one card passed. Otherwise only the
		// error report below is produced.
		if (sBillIDs.length() > 0) {
			BillDocument vNewDoc = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
			BillViewer vNewView = new BillViewer(oUIDoc.getInstanceViewerMgr(), vNewDoc);

			sBillIDs = sBillIDs.substring(1);

			// A descending sort on VDirection puts rows with direction 1 ahead of rows with
			// direction -1. It happens before Save, so row numbers follow this order.
			if (bDirectionSort) {
				mrstDtl.bkSort("VDirection desc");
			}

			Save(oUIDoc, vNewView, sBillIDs);
		}

		// Writes every rejection reason to a temporary file and launches Notepad on it. The
		// card-level checks leave no other trace for the caller.
		if (sErr.length() > 0) {
			// 错误信息写入临时文件并通过记事本打开
			File tmpFile = null;
			try {
				tmpFile = File.createTempFile("FAMergeGenVoucher", ".tmp");
			} catch (IOException ex) {
				DebugUtil.error("there was a problem creating/writing to the tmpfile");
				ex.printStackTrace();
			}

			String sfile = tmpFile.getAbsolutePath();
			FileUtil.String2File(sErr, tmpFile);
			Runtime.getRuntime().exec("notepad " + sfile);
		}

		// Returns true whenever no exception escapes, even when every card was rejected.
		return true;
	}

	/**
	 * Returns a UNION ALL query for one card. Each branch uses -1 for department, employee or
	 * dealer, and 0 for quantity, whenever the matching Is* flag of the posting account is 0.
	 */
	private String GetVchSql(int iTypeID, int iBillID, BigDecimal value) {
		String sql = "";
		if (iTypeID == 1) {
			sql = "select AssetAccountID as AccountID,1 as Direction,NativeValue as NMoney,"
					+ "case when d.IsDepartment=0 then -1 else h.DepartmentID end as DepartmentID,"
					+ "-1 as EmployeeID,case when d.IsDealer=0 then -1 else h.Dealer end as DealerID,"
					+ "case when d.IsAmount=0 then 0 else h.Quantity end as Quantity,1 as other from era_assetcard h join era_account d on h.AssetAccountID=d.ID where billid="
					+ iBillID + " " + "union all " + "select de.DepreAccount as AccountID,1 as Direction,"
					+ "Round(DepreTotal_Init*de.Deprescale,2) as NMoney," + "case when d.IsDepartment=0 then -1 else de.DepreDepartment end as DepartmentID,"
					+ "case when d.IsEmployee=0 then -1 else de.DepreOperator end as EmployeeID,"
					+ "case when d.IsDealer=0 then -1 else h.Dealer end as DealerID,"
					+ "case when d.IsAmount=0 then 0 else h.Quantity end as Quantity,2 as other "
					+ "from era_assetcard h join ERA_AssetDepInfo de on h.BillID=de.BillID join era_account d on de.DepreAccount=d.ID "
					+ "where h.billid=" + iBillID + " and DepreAccountID>0 and DepreTotal_Init>0 " + "union all "
					+ "select DepreAccountID as AccountID,-1 as Direction,DepreTotal_Init as NMoney,"
					+ "case when d.IsDepartment=0 then -1 else h.DepartmentID end as DepartmentID," + "-1 as EmployeeID,"
					+ "case when d.IsDealer=0 then -1 else h.Dealer end as DealerID,"
					+ "case when d.IsAmount=0 then 0 else h.Quantity end as Quantity,3 as other "
					+ "from era_assetcard h join era_account d on h.DepreAccountID=d.ID " + "where billid=" + iBillID
					+ " and DepreAccountID>0 and DepreTotal_Init>0 " + "union all "
					+ "select dc.AccountID as AccountID,-1 as Direction,NativeValue as NMoney,"
					+ "case when d.IsDepartment=0 then -1 else h.DepartmentID end as DepartmentID," + "-1 as EmployeeID,"
					+ "case when d.IsDealer=0 then -1 else h.Dealer end as DealerID,"
					+ "case when d.IsAmount=0 then 0 else h.Quantity end as Quantity,4 as other "
					+ "from era_assetcard h join ERA_ASSETADDMINUS dc on h.BussinessID= dc.ID\tjoin era_account d on dc.AccountID=d.ID "
					+ "where billid=" + iBillID + "";
		} else {
			// For types other than 1, value is the current depreciation passed in. Tag 2 splits it
			// by each allocation row's Deprescale, rounded to two places, and tag 3 posts the
			// whole value to the card's depreciation account with direction -1.
			sql = "select de.DepreAccount as AccountId,1 as Direction,Round("
					+ value
					+ "*de.Deprescale,2) as NMoney,"
					+ "case when d.IsDepartment=0 then -1 else de.DepreDepartment end as DepartmentID,"
					+ "case when d.IsEmployee=0 then -1 else de.DepreOperator end as EmployeeID,"
					+ "case when d.IsDealer=0 then -1 else h.Dealer end as DealerID,"
					+ "case when d.IsAmount =0 then 0 else h.Quantity end as Quantity,2 as other "
					+ "from era_assetcard h join ERA_AssetDepInfo de on h.BillID = de.BillID "
					+ "join era_account d on de.DepreAccount = d.ID where h.BillID=" + iBillID + " union all "
					+ "select DepreAccountID as AccountID,-1 as Direction," + value
					+ " as NMoney,"
					+ "case when d.IsDepartment=0 then -1 else h.DepartmentID end as DepartmentID,"
					+ "-1 as EmployeeID,"
					+ "case when d.IsDealer=0 then -1 else h.Dealer end as DealerID, "
					+ "case when d.IsAmount =0 then 0 else h.Quantity end as Quantity,3 as other "
					+ "from era_assetcard h join era_account d on h.DepreAccountID=d.ID " + "where h.billid ="
					+ iBillID + "";
		}

		return sql;
	}

	/**
	 * 保存生成的凭证
	 */
	private void Save(BillViewer oUIDoc, BillViewer vNewView, String sBillIDs) throws Throwable {
		// An empty detail set raises a BKError before any other step runs. After that, zero lines
		// are pruned and defaults and row numbers are filled, and only then are the rowsets
		// attached to the viewer.
		Env env = App.getEnv(oUIDoc);

		if (mrstDtl.bkSize() <= 0) {
			throw new BKError(12345, null, App.t("产生的凭证分录为0条"));
		}

		BeforeSave();
		// 处理凭证的默认数据
		pDataProcess(oUIDoc, PeriodID);

		// Creates a voucher viewer when none is passed, so the method does not depend on a
		// prepared view.
		if (vNewView == null) {
			BillDocument oNewDoc = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
			vNewView = new BillViewer(oUIDoc.getInstanceViewerMgr(), oNewDoc);
		}

		vNewView.getBillDoc().reset();

		// Passes SaveRelation, the accepted card IDs (for example "101,102") and the AssetCard
		// bill key as extra values on the viewer. The rowsets then go into document slots 2 and 3
		// before the voucher is shown and _SaveVoucher runs.
		vNewView.evaluateUIExp("ExtraValueSet({SaveRelation},{Fa})");
		vNewView.evaluateUIExp("ExtraValueSet({_sBillIDs},{" + sBillIDs + "})");
		vNewView.evaluateUIExp("ExtraValueSet({_BillKey},{AssetCard})");
		vNewView.evaluateUIExp("ExtraValueSet({_sInterface},{})");
		vNewView.evaluateUIExp("ExtraValueSet({_sBillTypeID},{})");
		vNewView.evaluateUIExp("ExtraValueSet({_sModelKey},{})");

		vNewView.getBillDoc().setRst(2, this.mrstHead);
		vNewView.getBillDoc().setRst(3, this.mrstDtl);

		vNewView.showBill(false, false);
		vNewView.UIOperation("_SaveVoucher", true, false);
		vNewView.UIClose();
	}

	/**
	 * 1 根据实际传入的参数修改Head和Body各个字段的数值 2 为每张凭证分录赋行号
	 */
	private void pDataProcess(BillViewer doc, int PeriodID) throws Throwable {
		// The header gets the current operator as maker and mender, -1 as auditor and checker, one
		// timestamp for all four dates, and the period. Lines are numbered from 1 in rowset order.
		Env env = App.getEnv(doc);

		int lUserID = env.getOperatorID();
		Timestamp mTimeStamp = DateUtil.getCurrTime();

		mrstHead.bkUpdateObject(FLD_MakerID, lUserID);
		mrstHead.bkUpdateObject(FLD_MenderID, lUserID);
		mrstHead.bkUpdateObject(FLD_AuditorID, -1);
		mrstHead.bkUpdateObject(FLD_CheckerID, -1);
		mrstHead.bkUpdateObject(FLD_MakeDate, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_EditDate, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_AuditDate, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_CheckDate, mTimeStamp);
		mrstHead.bkUpdateObject(FLD_PeriodID, PeriodID);

		// 行号
		mrstDtl.bkFirst();
		int lNumber = 0;

		while (!mrstDtl.bkIsAfterLast()) {
			lNumber++;
			mrstDtl.bkUpdateObject(FLD_RowNo, lNumber);
			pProcessOtherFld(doc);
			mrstDtl.bkNext();
		}
	}

	/**
	 * 处理表体的其它字段的默认数值
	 */
	private void pProcessOtherFld(BillViewer oUIDoc) throws Throwable {
		// Works on the current line. It sets material, warehouse, item and the twenty SD points to
		// -1, then posts in home currency at rate 1, so foreign money equals native money (for
		// example, 250.00 native gives 250.00 foreign).
		int lHomeCurrencyID;

		// 分析点先赋值为-1
		mrstDtl.bkUpdateObject(FLD_MaterialID, -1);
		mrstDtl.bkUpdateObject(FLD_WareHouseID, -1);
		mrstDtl.bkUpdateObject(FLD_ItemID, -1);

		for (int i = 0; i < 20; i++) {
			mrstDtl.bkUpdateObject("SD" + i + "ID", -1);
		}

		mrstDtl.bkUpdateObject(FLD_Price, 0);
		mrstDtl.bkUpdateObject(FLD_BizCode, "");

		// 取本位币
		lHomeCurrencyID = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(CurrentCurrencyID)"));
		mrstDtl.bkUpdateObject(FLD_CurrencyID, lHomeCurrencyID);
		mrstDtl.bkUpdateObject(FLD_ForeignMoney, mrstDtl.bkGetDouble(FLD_NativeMoney));
		mrstDtl.bkUpdateObject(FLD_ExchangeRate, 1);
		mrstDtl.bkUpdateObject(FLD_CASHITEMID, -1);
		mrstDtl.bkUpdateObject(FLD_SettleModeID, -1);
	}

	/**
	 * 判断各个分析点的存在性，提示用户进行必要输入
	 */
	@SuppressWarnings("unused")
	private void CheckAccountAna(BillViewer oUIDoc, int AccountID) throws Throwable {
		// Asks the middle tier for the account's analysis-point setting, one character per point.
		// An empty reply is replaced by a string of '0' characters, so every test below takes its
		// else branch.
		Env env = App.getEnv(oUIDoc);

		Request r = new ERARequest("ERAMidBiz2Vch_MBillData", "GetAnaSetting", env);
		r.addPara(0, Integer.valueOf(AccountID));
		r.addReturnString();
		r.request();
		String sAnaSetting = String.valueOf(r.getReturnValue());

		// 取得分析点设置
		if (sAnaSetting.length() == 0) {
			sAnaSetting = "00000000000000000000000000000";
		}

		String sError = "";

		// Each position set to '1' raises an error through DealAccountAna that names the point
		// which cannot be filled: 0 is material, 1 warehouse, 2 employee, 3 dealer, 5 item and 27
		// business code. A position not set to '1' clears that point to -1 or to an empty string
		// instead.
		if (sAnaSetting.substring(0, 1).equals("1")) {
			sError = "设置了物料分析点，无法为其设置物料，请修改该科目属性";
			DealAccountAna(env, AccountID, sError);
		} else {
			mrstDtl.bkUpdateObject(FLD_MaterialID, -1);
		}

		if (sAnaSetting.substring(1, 2).equals("1")) {
			sError = "设置了仓库分析点，无法为其设置仓库，请修改该科目属性";
			DealAccountAna(env, AccountID, sError);
		} else {
			mrstDtl.bkUpdateObject(FLD_WareHouseID, -1);
		}

		if (sAnaSetting.substring(2, 3).equals("1")) {
			sError = "设置了人员分析点，无法为其设置人员，请修改该科目属性";
			DealAccountAna(env, AccountID, sError);
		} else {
			mrstDtl.bkUpdateObject(FLD_EmployeeID, -1);
		}

		if (sAnaSetting.subSequence(3, 4).equals("1")) {
			sError = "设置了往来分析点，无法为其设置往来，请修改该科目属性";
			DealAccountAna(env, AccountID, sError);
		} else {
			mrstDtl.bkUpdateObject(FLD_DealerID, -1);
		}

		if (sAnaSetting.substring(5, 6).equals("1")) {
			sError = "设置了项目分析点，无法为其设置项目，请修改该科目属性";
			DealAccountAna(env, AccountID, sError);
		} else {
			mrstDtl.bkUpdateObject(FLD_ItemID, -1);
		}

		for (int i = 0; i < 20; i++) {
			mrstDtl.bkUpdateObject("SD" + i + "ID", -1);
		}

		mrstDtl.bkUpdateObject(FLD_Price, 0);

		if (sAnaSetting.substring(27, 28).equals("1")) {
			sError = "设置了业务编号分析点，无法为其设置业务编号，请修改该科目属性";
			DealAccountAna(env, AccountID, sError);
		} else {
			mrstDtl.bkUpdateObject(FLD_BizCode, "");
		}

		// 取本位币
		int lHomeCurrencyID;
		lHomeCurrencyID = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(CurrentCurrencyID)"));

		// Unless position 28 is '1', the line is set to the home currency at rate 1, with foreign
		// money copied from native money.
		if (!(sAnaSetting.substring(28, 29).equals("1"))) {
			mrstDtl.bkUpdateObject(FLD_CurrencyID, lHomeCurrencyID);
			mrstDtl.bkUpdateObject(FLD_ForeignMoney, mrstDtl.bkGetDouble(FLD_NativeMoney));
			mrstDtl.bkUpdateObject(FLD_ExchangeRate, 1);
		}

		mrstDtl.bkUpdateObject(FLD_SettleModeID, -1);
	}

	private void DealAccountAna(Env env, int AccountID, String sError) throws Throwable {
		// Looks up the account's code and name to build the message, then always throws, so
		// control never returns to the caller.
		String sql = "select ID,Code,Name from era_account where id=" + AccountID + " and CorpID=" + env.getCorpID();
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);

		String sErr = "科目:" + rst.bkGetString("Code") + "-" + rst.bkGetString("Name") + sError;
		throw new BKError(12345, "", App.t(sErr));
	}

	private void BeforeSave() throws Throwable {
		// Walks from the first row to the end and deletes each line whose native money, foreign
		// money and amount all read zero.
		mrstDtl.bkFirst();

		while (!mrstDtl.bkIsAfterLast()) {
			if (mrstDtl.bkGetDouble(FLD_NativeMoney) == 0 && mrstDtl.bkGetDouble(FLD_ForeignMoney) == 0 && mrstDtl.bkGetDouble(FLD_Amount) == 0) {
				mrstDtl.bkDeleteRow();
			}
			mrstDtl.bkNext();
		}
	}

	private void GenVchRst(Env env, BKRowSet mrstHead2, BKRowSet mrstDtl2) throws Throwable {
		// Sends two fresh rowsets as parameters and reads back parameter slots 0 and 1 as the
		// header and line frames, which replace the fields.
		Request r = new ERARequest("ERAMidBiz2Vch_MBillData", "GetFrameVoucher", env);
		r.addPara(0, new BKRowSet(), (byte) 1);
		r.addPara(1, new BKRowSet(), (byte) 1);
		r.request();
		this.mrstHead = (BKRowSet) r.getParaValue(0);
		this.mrstDtl = (BKRowSet) r.getParaValue(1);
	}

	private void GetBillDate(BillViewer oUIDoc, RefParameter<String> BillDate, int periodid) throws Throwable {
		Env env = App.getEnv(oUIDoc);

		// Counts the period's existing vouchers for the current corp. A positive count selects the
		// latest BillDate among them; otherwise the UI expression supplies the period's begin
		// date.
		String sql = "Select Count(*) as Count from ERA_VoucherHead Where PeriodId=" + periodid + " and corpid="
				+ env.getCorpID();
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
		if (rst.bkGetDouble("Count") > 0) {
			sql = "Select Max(BillDate) as MaxDate from ERA_Voucherhead where " + "PeriodId=" + periodid + " and corpid = " + env.getCorpID();
			rst = BillMidLib.MBillContext_DBQuery(sql, env);
			BillDate.setValue(rst.bkGetString("MaxDate"));
		} else {
			BillDate.setValue(VariantConvertor.toString(oUIDoc.evaluateUIExp("ERAF_GetBeginDateByPeriodId(" + periodid + ")")));
		}
	}

}
