/*
 * Gates use of the product on a database through checks layered on the inherited license checker.
 * isWithinLimit passes only when the parent check passes and, once the flagged system-info column
 * is non-zero, no more than three periods lie between the start and current period. checkLicense
 * reads the registration row and counts database tables outside a whitelist chosen by product
 * type, aborting past thirty. It then verifies the license code against a key hash bound to the
 * tax code, first MAC key and service settings. On success it returns the level that
 * getLicenseLevel decodes from the product code.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import lombok.SneakyThrows;

import java.math.BigInteger;

public final class ProductUsageValidator extends LicenseChecker21 {
	public ProductUsageValidator() {
		super(null);
	}

	/**
	 * Only codes starting with C or F carry a level, read from the two characters after the
	 * prefix, so for "CAB..." the text "AB" is decoded with Base34Codec; any other prefix yields
	 * 0. A C or F code shorter than three characters makes substring throw.
	 */
	@Override
	public final int getLicenseLevel(String productCode) {
		String licenseLevel = "";
		if (productCode.startsWith("C") || productCode.startsWith("F")) {
			licenseLevel = productCode.substring(1, 3);
			return Base34Codec.decodeToInt(licenseLevel);
		}
		return 0;
	}

	/**
	 * Returns false only when the parent check fails or the period count exceeds three. A failed
	 * query, an empty system-info table, a zero flag column or no matching periods all let the
	 * check pass.
	 */
	@Override
	@SneakyThrows
	public final boolean isWithinLimit(MBillContext context) {
		if (super.isWithinLimit(context)) {
			DBManager dbm = context.getDBM();
			String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
			BKRowSet sysInfo = null;

			// Any failure reading system info, such as a missing table, counts as within the limit
			// instead of propagating.
			try {
				sysInfo = context.getDBM().getResultSetNoBuildDB(sql);
			} catch (Throwable e) {
				return true;
			}

			if (sysInfo.bkSize() == 0) {
				return true;
			} else {
				// Only the first system-info row is consulted; the id<>-1 filter excludes the row
				// whose id is -1.
				sysInfo.bkFirst();
				// A zero in this decoded column means the period limit does not apply, so the
				// check passes at once.
				if (sysInfo.bkGetInt(Base34Codec.decodeText("228028510187082794234484")) == 0) {
					return true;
				} else {
					int startPeriodId = sysInfo.bkGetInt("StartPeriodID");
					int currentPeriodId = sysInfo.bkGetInt("CurrentPeriodID");
					// The ID range is inclusive at both ends. With StartPeriodID 5 and
					// CurrentPeriodID 8, IDs 5 to 8 are selected, and if all four exist, 4 > 3
					// makes the method return false.
					BKRowSet periods = dbm.getResultSet("Select ID From CP_Period where " + startPeriodId + "<=ID And ID <=" + currentPeriodId);
					if (periods.bkSize() == 0) {
						return true;
					} else {
						periods.bkFirst();
						return periods.bkSize() <= 3;
					}
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 when there is no registration row or the license code is blank. Throws BKError
	 * when the table whitelist or the key check fails, and otherwise returns the license level of
	 * the product code.
	 */
	@Override
	@SneakyThrows
	public final int checkLicense(MBillContext context) {
		String registrationQuery = Base34Codec.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
		BKRowSet registration = context.getDBM().getResultSet(registrationQuery);
		// bkFirst reports whether a first row exists, so an empty registration result means no
		// license and returns 0, not an error.
		if (!registration.bkFirst()) {
			return 0;
		} else {
			// Column 1 of the first registration row is the product code and column 2 the license
			// code.
			String productCode = registration.bkGetString(1);
			String licenseCode = registration.bkGetString(2);
			if (StringUtil.isBlankOrNull(licenseCode)) {
				return 0;
			} else {
				//数据库中不在允许列表里的表超过三十张时，提示错误
				DBManager dbm = context.getDBM();
				// This query lists the table names in the database; it runs later, when the names
				// are matched against the whitelist.
				String allTablesSql = dbm.getAllTablesSQL();

				String productType = "";
				// The encoded query text is identical to registrationQuery, so productType is
				// column 1 of that same first row.
				BKRowSet productRows = context.getDBM().getResultSet(Base34Codec.decodeText("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926"));
				if (productRows.bkSize() > 0) {
					productRows.bkFirst();
					productType = productRows.bkGetString(1);
				}

				// The list starts with a comma, and allowedTables appends one after its last
				// entry. This lets every name, the first and last included, match as ",name,".
				String baseTables = ",ERA_SysInfo,"
				+ "CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,"
				+ "CP_ObjectRule,CP_ObjectRuleDtl,"
				+ "CP_CheckRule,"
				+ "GP_FormulaRule,"
				+ "CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,"
				+ "CP_CaseGroup,CP_BatchCodeGroup,"
				+ "CP_DictionaryExtend,"
				+ "CP_Department,"
				
				+ "CP_PostInfo,CP_Post,"
				+ "CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,"
				+ "CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,"
				+ "CP_period,"
				+ "GP_CURRENCY,GP_EXCHRDATAt,"
				+ "ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,"
				+ "ERA_CashAccount,"
				+ "GP_SETTLEMODE,"
				+ "CP_VoucherResume,"
				+ "CP_ITEM,CP_ITEMTYPE,"
				+ "ERA_FundDic,"

				+ "CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,"
				+ "CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,"
				+ "CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,"

				+ "CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,"
				+ "CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,"
				+ "GP_PriceType,GP_PriceBook,GP_PriceBookDtl,"
				+ "CP_DealerItem,"
				+ "CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,"
				+ "CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,"
				+ "CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,"
				+ "CP_PayCondition,CP_CostType,"
				+ "GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,"
				+ "SCM_LockNum,"
				+ "ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl," + "SCM_TransFunds,SCM_TransFundsDtl"
				+ ",ERA_TempVoucher,ERA_TempVoucherDtl,"
				+ "S_ChartDef,S_ChartFieldDef,"
				+ "CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,"

				+ "GP_CORPORATION,"
				+ "ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,"
				+ "ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,"
				+ "Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl," + "ERA_CashCheckBillHead,ERA_CashCheckBillDtl,"
				+ "ERA_Balance,ERA_NBalance,"
				+ "Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,"
				+ "Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,"
				+ "ERA_BillManageHead,SCM_BillModuleHead," + "SCM_BillModuleWithoutViewHead," + "ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,"
				+ "ERA_DelVoucher,ERA_DelVoucherDtl," + "ERA_GLInitHead,ERA_GLInitDtl," + "ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,"
				+ "ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,"
				+ "ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,"

				+ "GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,"
				+ "Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,"
				+ "CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,"
				+ "Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,"
				+ "ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,"

				+ "era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,"
				+ "era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,"
				+ "era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,"

				+ "gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,"
				+ "pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,"
				+ "pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,"
				+ "s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,"
				+ "scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,"
				+ "scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,"
	
				+ "boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,"
				+ "era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,"
				+"scm_sorder,scm_stockbilldtl,SCM_StockBill,"
				+ "cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,"
				+ "GL_Balance_OutPut,"
				+ "PP_Calendar,PP_CalendarDay,"
				+ "CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
				
				//产品类型为空或以F开头时，额外允许供应链相关的表；其他类型不允许任何表
				String allowedTables = "";
				// A C type gets only the base list, and an empty type or an F prefix also gets the
				// supply-chain tables. Any other non-empty type keeps an empty list, so every
				// table counts as unknown.
				if (productType.length() != 0 && !productType.startsWith("F")) {
					if (productType.startsWith("C")) {
						allowedTables = baseTables + ",";
					}
				} else {
					allowedTables = baseTables + "," + 
					"scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,SCM_AskPriceBillHead,SCM_AskPriceBillDtl,"
					+ "SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,SCM_PurAnnounce,"
					+ "SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,"
					+ "SCM_QuotedPriceHead,SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,"
					+ "SCM_SalAnnounce3,SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,"
					+ "SCM_ReceiveConfirmDtl,SCM_MRPParameter,"
					+ "SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,"
					+ "SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,"
					+ "SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,"
					
					+ "v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,"
					+ "v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,"
					+ "v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,"
					+ "v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,"
					+ "v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,"
					+ "v_purchaseinvoicedtl,v_purchasepriceinfo_insum,v_purchasepriceinfo_inunion,"
					+ "v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,v_purchaserecentprice2,"
					+ "v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,v_transfunds2invoice,"
					+ "v_transfunds2invoicedtl,SCM_SOrderDtl,";
				}
				
				// Both the list and each table name are lowercased, so the match ignores case.
				allowedTables = allowedTables.toLowerCase();

				BKRowSet tables = dbm.getResultSet(allTablesSql);
				tables.bkFirst();
				int unknownCount = 0;
				String unknownTables = "";

				while (!tables.bkIsAfterLast()) {
					String tableName = tables.bkGetString(1).toLowerCase();
					// Wrapping the name in commas prevents partial hits, for example ",cp_mtl," is
					// not found inside ",cp_mtldtl,".
					if (StringUtil.instr(allowedTables, "," + tableName + ",") == -1) {
						++unknownCount;
						unknownTables = unknownTables + tableName + ",";
					}

					// The count is checked after each table, so the 31st unknown table throws at
					// once. The message is chosen by product prefix and lists the unknown names
					// collected so far.
					if (unknownCount > 30) {
						if (productType.startsWith("C")) {
							throw new BKError(-999, "", "不符合财税通产品使用环境请和Acme公司联系 " + unknownTables);
						}

						if (productType.startsWith("F")) {
							throw new BKError(-999, "", "不符合myERP产品使用环境请和Acme公司联系 " + unknownTables);
						}

						throw new BKError(-999, "", "不符合本产品使用环境请和Acme公司联系 " + unknownTables);
					}

					tables.bkNext();
				}

				String taxCodeQuery = "select TaxCode from ERA_SysInfo where id<>-1 ";
				BKRowSet taxCodeRows = context.getDBM().getResultSet(taxCodeQuery);
				taxCodeRows.bkFirst();
				// The tax code comes from the first system-info row and feeds the key hash, so
				// changing it invalidates the license.
				String taxCode = taxCodeRows.bkGetString(Base34Codec.decodeText("3482515581019579493"));
				String serviceName = context.getServiceName();
				int serverPort = context.getServerPort();
				String dsnName = context.getEnv().getDSNWithNoPrefix();
				// The last character of the license code, decoded, gives the key index, and
				// everything before it is the signed value. For a code ending in "7", the index
				// comes from "7" and the preceding text is decoded to a BigInteger.
				int keyIndex = Base34Codec.decodeExtendedToBigInteger(licenseCode.substring(licenseCode.length() - 1)).intValue();
				// The expected hash combines product code, tax code, first MAC key, service name,
				// server port, DSN and key index. Changing any one of them changes the hash the
				// license must match.
				BigInteger keyHash = LicenseKeyUtil4.buildKeyHash(productCode, taxCode, (String) LicenseKeyUtil4.getMacKeys().get(0), serviceName, serverPort, dsnName, keyIndex);
				// The signed part passed through modPow must equal the expected hash exactly. Any
				// mismatch surfaces as the expired-software error, with its code forced to -999.
				if (!keyHash.equals(ModularExponentiation2.modPow(Base34Codec.decodeExtendedToBigInteger(licenseCode.substring(0, licenseCode.length() - 1))))) {
					BKError error = LicenseKeyUtil4.softwareExpiredError();
					error.setErrCode(-999);
					throw error;
				} else {
					// Reaching here means the whitelist and key checks both passed, so the result
					// is the level encoded in the product code.
					return this.getLicenseLevel(productCode);
				}
			}
		}
	}
}
