package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import lombok.SneakyThrows;

/**
 * Registration-table variant of LicenseManager, chosen when s_Registration exists. Adds two
 * checks on top of the inherited ones: a limit on used general-ledger periods, and a license
 * check that the database holds mostly this product's tables.
 */
public final class PageCheckValidator extends LicenseManager {
	public PageCheckValidator() {
		super(null);
	}

	@Override
	public final int getLicenseLevel(final String s) {
		if (s.startsWith("C") || s.startsWith("F")) {
			// Takes the two characters after "C" or "F", so a string shorter than 3 characters
			// throws.
			final String accountDigits = s.substring(1, 3);
			return Base34Codec7.parseBase34(accountDigits);
		}
		return 0;
	}

	@Override
	@SneakyThrows
	public final boolean isWithinLimit(final  MBillContext billContext) {
		// The inherited limit is checked first, and its failure is final.
		if (!super.isWithinLimit(billContext)) {
			return false;
		}
		DBManager dbm = billContext.getDBM();
		String checkRunPeriod = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
		BKRowSet glStatRs = null;
		try {
			// Any failure reading Era_SysInfo counts as within the limit.
			glStatRs = billContext.getDBM().getResultSetNoBuildDB(checkRunPeriod);
		} catch (Throwable e) {
			return true;
		}
		if (glStatRs.bkSize() == 0) {
			return true;
		} else {
			glStatRs.bkFirst();
			// Reads the column named by the decoded text. A zero there returns true without
			// counting periods.
			if (glStatRs.bkGetInt(Base34Codec7.fromDecimalText("228028510187082794234484")) == 0) {
				return true;
			} else {
				int startPeriodID = glStatRs.bkGetInt("StartPeriodID");
				int currentPeriodID = glStatRs.bkGetInt("CurrentPeriodID");
				// Counts periods whose ID lies between the start and current period IDs,
				// inclusive. For example, start 5 and current 9 selects up to five rows.
				String findNotCFRPeriodSql = new StringBuilder().append("Select ID From CP_Period where ").append(startPeriodID).append("<=ID And ID <=").append(currentPeriodID).toString();
				BKRowSet pidRs = dbm.getResultSet(findNotCFRPeriodSql);
				if (pidRs.bkSize() == 0) {
					return true;
				}
				pidRs.bkFirst();
				// 已使用的期间超过三个时不可用
				if (pidRs.bkSize() > 3) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	@SneakyThrows
	public final int verifyLicense(final  MBillContext billContext) {
		// The first row gives the license string in column 1 and the check string in column 2. A
		// blank check string means limit 0.
		String dbSql = Base34Codec7.fromDecimalText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
		BKRowSet rs = billContext.getDBM().getResultSet(dbSql);
		if (rs.bkFirst()) {
			String testLicStr = rs.bkGetString(1);
			String checkStr = rs.bkGetString(2);
			if (StringUtil.isBlankOrNull(checkStr)) {
				return 0;
			}
			DBManager dbm = billContext.getDBM();
			String allTablesSql = dbm.getAllTablesSQL();
			// Runs the same decoded query again and takes licType from column 1 of its first row.
			// With no rows, licType stays "".
			BKRowSet licRs = billContext.getDBM().getResultSet(Base34Codec7.fromDecimalText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"));
			String licType = "";
			if (licRs.bkSize() > 0) {
				licRs.bkFirst();
				licType = licRs.bkGetString(1);
			}
			// The list starts with a comma so that each name can be matched as ",name,". The
			// matching only works if the list also ends with a comma, which the branches below
			// add.
			String cp_sysTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
			String sysTables2 = "";
			// An empty or "F" type adds the extra tables and a trailing comma, and "C" adds only
			// the comma. Any other prefix leaves sysTables2 empty, so every table counts as
			// unknown.
			if (licType.length() == 0 || licType.startsWith("F")) {
				sysTables2 = cp_sysTables + ",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,";
			} else if (licType.startsWith("C")) {
				sysTables2 = cp_sysTables + ",";
			}
			// Both the list and each table name are lowercased, so matching ignores case.
			sysTables2 = sysTables2.toLowerCase();
			rs = dbm.getResultSet(allTablesSql);
			rs.bkFirst();
			int count = 0;
			String unknownTables = "";
			// 库中不属于本产品的表超过30个时报错
			while (!rs.bkIsAfterLast()) {
				String opTableName = rs.bkGetString(1).toLowerCase();
				if (StringUtil.instr(sysTables2, "," + opTableName + ",") == -1) {
					count++;
					unknownTables += opTableName + ",";
				}
				// Throws as soon as the 31st unknown table is seen and lists every unknown name
				// collected so far. The message wording depends on the licType prefix.
				if (count > 30) {
					if (licType.startsWith("C")) {
						throw new BKError(-999, "", "不符合财税通产品使用环境请和示例科技公司联系 " + unknownTables);
					} else if (licType.startsWith("F")) {
						throw new BKError(-999, "", "不符合myERP产品使用环境请和示例科技公司联系 " + unknownTables);
					} else {
						throw new BKError(-999, "", "不符合本产品使用环境请和示例科技公司联系 " + unknownTables);
					}
				}
				rs.bkNext();
			}
			rs = billContext.getDBM().getResultSet("select TaxCode from ERA_SysInfo where id<>-1 ");
			rs.bkFirst();
			// Reads the column named by the decoded text from the first row only.
			String taxCode = rs.bkGetString(Base34Codec7.fromDecimalText("3482515581019579493"));
			String host = billContext.getServiceName();
			int port = billContext.getServerPort();
			String dsn = billContext.getEnv().getDSNWithNoPrefix();
			// The last character of checkStr selects the block, and the rest is the Base58
			// payload. For example, "abcX" gives machCode "X" and payload "abc".
			String machCode = checkStr.substring(checkStr.length() - 1);
			int block = Base34Codec7.parseBigBase58(machCode).intValue();
			// The expected value depends on the license string, tax code, first machine code,
			// service name, port and DSN, so a change to any of them fails the comparison.
			Object verCode = MachineIdentifier.computeLicenseCode(testLicStr, taxCode, (String) MachineIdentifier.getMachineIds().get(0), host, port, dsn, block);
			Object verifyCheck = PrimeModPowEncryptor.encrypt(Base34Codec7.parseBigBase58(checkStr.substring(0, checkStr.length() - 1)));
			if (!verCode.equals(verifyCheck)) {
				// A mismatch is raised with error code -999.
				BKError err = MachineIdentifier.createKeyInvalidError();
				err.setErrCode(-999);
				throw err;
			}
			return getLicenseLevel(testLicStr);
		}
		return 0;
	}
}
