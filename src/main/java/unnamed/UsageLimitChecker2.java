/*
 * Enforces license usage limits against the database reached through a bill context. verify reads
 * the registration code and limit string, then counts the database's tables that are not in an
 * allowed list chosen by the code's prefix. It fails once more than 30 such tables are found. It
 * then rebuilds a key from the code, tax number, host code, service name, port and data source,
 * and compares it with the key derived from the stored limit string. On success it returns
 * parseCodeLimit's value. isWithinLimit adds a period-count check on top of the parent's checks.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import lombok.SneakyThrows;

import java.math.BigInteger;

/**
 * 使用限制判断
 */
public final class UsageLimitChecker2 extends LicenseChecker11 {

	public UsageLimitChecker2() {
		super(null);
	}

	/**
	 * 解析产品编码对应的限制数值
	 * @param sCode
	 * @return 限制数值，编码不以C或F开头时返回0
	 */
	@Override
		public final int parseCodeLimit(String sCode) {
			 // Only codes starting with "C" or "F" carry a limit; the characters at index 1 and 2
			 // are decoded as a base-34 number, so such a code needs at least 3 characters or
			 // substring throws.
			 if (sCode.startsWith("C") || sCode.startsWith("F")) { //myERP和财税通
				return Base34Codec14.decodeBase34(sCode.substring(1,1+2));
			}
		return 0;
	}
    
	/**
	 * 审查时段限制
	 * @return
	 * true：在限制范围之内
	 * false：在限制范围之外
	 */
	@Override
	@SneakyThrows
		public final boolean isWithinLimit(MBillContext ctx) {
		// The parent's checks run first; a failure there ends the check without querying the
		// database.
		if (!super.isWithinLimit(ctx)) {
			return false;
		}
		// 在指定时段内的特殊处理，主要是财务的月份限制处理
		// 若不能连接到具体的帐套，直接跳过
		// 获取启用期间以及当前期间
		DBManager dbm = ctx.getDBM();
		String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
		BKRowSet bk = null;
		// Any failure to query the system info table, for example when no account set is
		// reachable, counts as within limit.
		try {
			bk = ctx.getDBM().getResultSetNoBuildDB(sql);
		} catch (Throwable e) {
			return true;
		}
		// With no system info row there are no periods to count, so the limit does not apply.
		if (bk.bkSize() == 0) {
			return true;
		}
		bk.bkFirst();
		// A zero in the column named by this run-time decoded text ends the check as within limit,
		// before any period is counted.
		if (bk.bkGetInt(Base34Codec14.decodeAlphabetText("228028510187082794234484")) == 0) {
			return true;
		}
		int startPeriod = bk.bkGetInt("StartPeriodID");
		int currentPeriod = bk.bkGetInt("CurrentPeriodID");
		// Periods are selected by ID in the inclusive range from start to current. For example,
		// start 5 and current 7 gives at most 3 rows and passes, while a fourth row fails below.
		sql = "Select ID From CP_Period where " + startPeriod + "<=ID And ID <=" + currentPeriod;
		bk = dbm.getResultSet(sql);
		if (bk.bkSize() == 0) {
			return true;
		}
		bk.bkFirst();
		if (bk.bkSize() > 3) {
			// 超出了只允许3个期间的使用范围
			return false;
		}
		return true;
	}
    
	/**
	 * 使用限制检查
	 * @param ctx
	 */
	@Override
	@SneakyThrows
		public final int verify(MBillContext ctx) {
		// The query text is produced from encoded digits at run time; its first row gives the code
		// in column 1 and the limit string in column 2.
		String sql = Base34Codec14.decodeAlphabetText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
		BKRowSet bk = ctx.getDBM().getResultSet(sql);
		if (bk.bkFirst()) {
			// 使用限制验证
			String sCode = bk.bkGetString(1);
			String sUseLimit = bk.bkGetString(2);
			// A blank limit string means there is nothing to verify, and 0 is returned as the
			// limit.
			if (StringUtil.isBlankOrNull(sUseLimit)) {
				return 0;
			}
			// 业务限制验证
			DBManager dbm = ctx.getDBM();
			// Holds the SQL that lists the database's tables, which is run further down.
			String sDBName = dbm.getAllTablesSQL();
			// Runs the same query again; its first column gives the prefix code that picks the
			// allowed table list, and an empty result leaves the prefix empty.
			sql = Base34Codec14.decodeAlphabetText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
			bk = ctx.getDBM().getResultSet(sql);
			String prefixCode = "";
			if (bk.bkSize() > 0) {
				bk.bkFirst();
				prefixCode = bk.bkGetString(1);
			}
			// Comma-joined names allowed for every product; the leading comma lets each name be
			// matched as ",name,".
			String allTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
			// An empty or "F" prefix adds more tables plus a trailing comma, and "C" adds only the
			// trailing comma. Any other prefix empties the list, so every table counts as
			// unexpected.
			if (prefixCode.length() == 0 || prefixCode.startsWith("F")) {
				allTables = allTables + "," 
						+ "scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,"
						+ "SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,"
						+ "SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,"
						+ "SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,"
						+ "SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,"
						+ "SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,"
						+ "SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,"
						+ "SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,"
						+ "v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,"
						+ "v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,"
						+ "v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,"
						+ "v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,"
						+ "v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,"
						+ "v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,"
						+ "v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
			} else if (prefixCode.startsWith("C")) {
				allTables = allTables + ",";
			} else {
				allTables = "";
			}
			// The list is lowercased here and each table name is lowercased below, so matching
			// ignores case.
			allTables = allTables.toLowerCase();
			sql = sDBName;
			bk = dbm.getResultSet(sql);
			bk.bkFirst();
			String sTableName = "";
			int invalidNum = 0;
			String invalidTable = "";
			while (bk.bkIsAfterLast() == false) {
				sTableName = bk.bkGetString(1).toLowerCase();
				// Wrapping the name in commas stops it from matching part of a longer name. For
				// example, "cp_mtl" does not match inside ",cp_mtldtl,".
				if (StringUtil.instr(allTables, "," + sTableName + ",") == -1) {
					++invalidNum;
					invalidTable += (sTableName + ",");
				}
				// The count is checked after each row, so the error is thrown on the 31st
				// unexpected table, with the names gathered so far in the message; up to 30 are
				// tolerated.
				if (invalidNum > 30) {
					if (prefixCode.startsWith("C")) {
						throw new BKError(-999, "", "不符合财税通产品使用环境请和ACME公司联系 " + invalidTable);
					} else if (prefixCode.startsWith("F")) {
						throw new BKError(-999, "", "不符合myERP产品使用环境请和ACME公司联系 " + invalidTable);
					} else {
						throw new BKError(-999, "", "不符合本产品使用环境请和ACME公司联系 " + invalidTable);
					}
				}
				bk.bkNext();
			}
			// 解析限制对应数值。
			sql = "select TaxCode from ERA_SysInfo where id<>-1 ";
			bk = ctx.getDBM().getResultSet(sql);
			bk.bkFirst();
			// The tax number is read from the system info row, under a column name decoded at run
			// time.
			String sTaxCode = bk.bkGetString(Base34Codec14.decodeAlphabetText("3482515581019579493")); // 税号
			// 比较
			String sHostCode = (String) MachineCodeUtil.getHostCodes().get(0);
			String sServiceName = ctx.getServiceName(); // 服务名

			int iServerPort = ctx.getServerPort(); // 服务端口
			
			String sDataSource = ctx.getEnv().getDSNWithNoPrefix();// 当前数据源信息
			// 从注册信息中取得产品限制字符串
			BigInteger sLimit = ModularExponentiator5.modPow(Base34Codec14.decodeBase58Big(sUseLimit.substring(0, sUseLimit.length() - 1)));
			int left = Base34Codec14.decodeBase58Big(sUseLimit.substring(sUseLimit.length() - 1)).intValue();
			BigInteger sReg = MachineCodeUtil.buildLicenseKey(sCode, sTaxCode, sHostCode, sServiceName, iServerPort, sDataSource, left);
			// Any difference between the rebuilt key and the stored one raises the license error
			// with code -999.
			if (!sReg.equals(sLimit)) {
				BKError error = MachineCodeUtil.licenseError();
				error.setErrCode(-999);
				throw error;
			}
			// 返回限制值
			return parseCodeLimit(sCode); // 解析后得到使用功能限制值
		} else {
			// No registration row means there is nothing to verify, and 0 is returned.
			return 0;
		}
	}

}
