/*
 * Gates use of the system by license and database state. checkAllowed first defers to the
 * inherited check, then refuses use only when a flag column in the first system-info row is
 * nonzero and more than three periods lie between the start and current period. verifyLicense
 * reads a stored license code and check code. It then rejects databases holding more than thirty
 * tables outside an edition-specific list. Finally it rebuilds a key from machine and connection
 * details and compares that key with the one decoded from the check code, returning the level
 * parsed from the license code on a match.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigInteger;

import lombok.SneakyThrows;

public final class BillUsageCheck extends LicenseChecker27 {

	public BillUsageCheck() {
		super(null);
	}

	/**
	 * Only codes starting with C or F carry a level, taken as the base-34 value of the two
	 * characters at positions 1 and 2, so such a code needs at least three characters or substring
	 * throws.
	 */
	@Override
	public final int parseLicenseLevel(String licenseCode) {
		if (!licenseCode.startsWith("C") && !licenseCode.startsWith("F")) {
			return 0;
		}
		String substring = licenseCode.substring(1, 3);
		int limit = ReportCodec.parseBase34(substring);
		return limit;

	}

	/**
	 * Returns false when the inherited check fails or too many periods are in use. A failed or
	 * empty system-info read lets the check pass, but errors from the later period query are not
	 * caught here and propagate unchecked through SneakyThrows.
	 */
	@Override
	@SneakyThrows
	public final boolean checkAllowed(MBillContext mbc) {
		if (!super.checkAllowed(mbc))
			return false;

		int result;
		DBManager dbm = mbc.getDBM();

		String sysInfoSql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
		BKRowSet sysInfoRows;
		try {
			sysInfoRows = mbc.getDBM().getResultSetNoBuildDB(sysInfoSql);
		} catch (Throwable e) {
			// A failing system-info query counts as allowed rather than blocking the caller.
			return true;
		}

		if (sysInfoRows.bkSize() == 0) {
			return true;
		}

		// Only the first system-info row is consulted, even if the filter returns several.
		sysInfoRows.bkFirst();

		// The column name is decoded at run time. A nonzero value switches on the period count,
		// while zero skips it and allows use.
		if (sysInfoRows.bkGetInt(ReportCodec.fromEncodedNumber("228028510187082794234484"))!=0) {

			int startPeriodId = sysInfoRows.bkGetInt("StartPeriodID");
			int currentPeriodId = sysInfoRows.bkGetInt("CurrentPeriodID");

			// The bounds are inlined as integers and both ends are inclusive, so start 5 and
			// current 9 select every existing CP_Period ID from 5 through 9.
			String periodSql = "Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId;
			BKRowSet periodRows = dbm.getResultSet(periodSql);

			if (periodRows.bkSize() == 0) {
				return true;
			}

			periodRows.bkFirst();

			// more than three periods in use is not allowed
			if (periodRows.bkSize() > 3) {
				// For example, IDs 5 through 9 all present give five rows, more than three, so the
				// result is 0 and the method returns false.
				result = 0;
			} else {
				result = 1;
			}

		} else {

			result = 1;
		}

		if (result == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns 0 when the license query yields no row or the check code is blank. Otherwise it
	 * either throws BKError with code -999 or returns parseLicenseLevel of the license code.
	 */
	@Override
	@SneakyThrows
	public final int verifyLicense(MBillContext mBillContext) {
		// The query text is decoded at run time. Its first column supplies the license code and
		// its second the check code.
		String codeQuery = ReportCodec.fromEncodedNumber("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
		BKRowSet rowSet;

		rowSet = mBillContext.getDBM().getResultSet(codeQuery);
		if (rowSet.bkFirst()) {
			String licenseCode = rowSet.bkGetString(1);
			String checkCode = rowSet.bkGetString(2);
			if (StringUtil.isBlankOrNull(checkCode)) {
				return 0;

			}

			DBManager dbm;
			String editionCode;

			BillUsageCheck billUsageCheck = this;
			MBillContext currentContext = mBillContext;
			dbm = currentContext.getDBM();
			String allTablesSql = dbm.getAllTablesSQL();

			// The same encoded query runs again and its first column becomes the edition code; no
			// row leaves the edition empty.
			String editionQuery = ReportCodec.fromEncodedNumber("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
			BKRowSet editionRows = currentContext.getDBM().getResultSet(editionQuery);
			if (editionRows.bkSize() > 0) {
				editionRows.bkFirst();
				editionCode = editionRows.bkGetString(1);
			} else {

				editionCode = "";
			}
			// Known table names, comma separated and in mixed case; matching later lowercases both
			// sides.
			String authorizedTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL," + "CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl," + "CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,"
					+ "CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification," + "CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,"
					+ "SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,"
					+ "SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl" + ",ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,"
					+ "ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet," + "ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead," + "Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank," + "ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,"
					+ "ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,"
					+ "ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,"
					+ "ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty," + "era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog," + "era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,"
					+ "pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig," + "pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead," + "pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm," + "pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead," + "scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,"
					+ "boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata," + "cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,"
					+ "PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
			String tableNames = "";
			// An empty or F edition accepts the base list plus the extra tables below, and a C
			// edition accepts the base list alone. Any other edition leaves the list empty, so
			// every table counts as unknown.
			if (editionCode.length() == 0 || editionCode.startsWith("F")) {
				tableNames = (authorizedTables + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,"
						+ "SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,"
						+ "SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,"
						+ "SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3," + "SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,"
						+ "SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl," + "SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,"
						+ "SCM_About_LinkManHead," + "v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,"
						+ "v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a," + "v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,"
						+ "v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock," + "v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,"
						+ "v_purchasepriceinfo_inunion," + "v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,"
						+ "v_stock2order,v_stock2source,v_stockbill," + "v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,").toLowerCase();
			} else if (editionCode.startsWith("C")) {
				// The trailing comma lets the last name match the comma-wrapped probe used below,
				// and the leading comma of the base list does the same for the first name.
				tableNames = (authorizedTables + ",").toLowerCase();
			}
			String extraTables = "";

			// The audit tolerates up to 30 unknown tables; the 31st throws.
			int maxTables = 30;
			int tableCount = 0;

			// count database tables that are not in the known list
			rowSet = dbm.getResultSet(allTablesSql);
			rowSet.bkFirst();

			// The table listing comes from whatever SQL the DBManager supplies for the current
			// database.
			while (!rowSet.bkIsAfterLast()) {
				String tableName = rowSet.bkGetString(1);
				tableName = tableName.toLowerCase();

				// Wrapping the name in commas makes the search match whole entries only, so
				// "cp_mtl" is found as ",cp_mtl," and is not matched by the "cp_mtldtl" entry.
				if (StringUtil.instr(tableNames, "," + tableName + ",") == -1) {
					tableCount++;
					// Unknown names are collected so the error message can list them.
					extraTables = extraTables + tableName + ",";
				}

				// The check runs after each row, so the error fires as soon as the count passes
				// the limit and lists only the unknown tables seen so far. The message wording
				// depends on the edition prefix.
				if (tableCount > maxTables) {
					if (editionCode.startsWith("C")) {
						throw new BKError(-999, "", "不符合财税通产品使用环境请和Nordwind公司联系 " + extraTables);
					} else if (editionCode.startsWith("F")) {
						throw new BKError(-999, "", "不符合myERP产品使用环境请和Nordwind公司联系 " + extraTables);
					} else {
						throw new BKError(-999, "", "不符合本产品使用环境请和Nordwind公司联系 " + extraTables);
					}
				}
				rowSet.bkNext();
			}

			// Only the first row is read, and its tax code feeds the machine key.
			rowSet = mBillContext.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
			rowSet.bkFirst();

			// The column name is decoded at run time.
			String taxCode = rowSet.bkGetString(ReportCodec.fromEncodedNumber("3482515581019579493"));

			String companyTaxCode = taxCode;
			String serviceName = mBillContext.getServiceName();
			int serverPort = mBillContext.getServerPort();
			String dsn = mBillContext.getEnv().getDSNWithNoPrefix();
			// The check code's last character is read as base-58, and its int value is passed into
			// buildKey.
			String substring2 = checkCode.substring(checkCode.length() - 1);
			BigInteger suffixValue = ReportCodec.parseBigBase58(substring2);
			int suffixNumber = suffixValue.intValue();

			// Only the first MAC address reported takes part in the key, together with the service
			// name, port and DSN.
			String macAddress = (String) MachineFingerprint.getMacAddresses().get(0);

			// buildKey combines the license code, tax code, MAC address, service name, server
			// port, DSN and suffix number, and toText turns its result into the string compared
			// below.
			String actualKey = ReportCodec.toText(MachineFingerprint.buildKey(licenseCode, companyTaxCode, macAddress, serviceName, serverPort, dsn, suffixNumber));

			// Everything but the last character is read as base-58 and decoded into the key the
			// license expects.
			String substring3 = checkCode.substring(0, checkCode.length() - 1);
			BigInteger checkValue = ReportCodec.parseBigBase58(substring3);
			String expectedKey = CheckCodeUtil.decode(checkValue);

			BKError bkError;
			// A rebuilt key that differs from the decoded one raises the license failure error,
			// with its code forced to -999.
			if (!actualKey.equals(expectedKey)) {

				bkError = MachineFingerprint.createLicenseFailureError();
				bkError.setErrCode(-999);
				throw bkError;
			}

			// Reached only after both the table audit and the key comparison pass.
			return parseLicenseLevel(licenseCode);
		} else {
			// No row from the license query means no license level.
			return 0;
		}
	}
}
