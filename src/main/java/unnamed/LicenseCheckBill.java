/*
 * Checks the license stored in the database for a bill context. verifyLicense reads a license code
 * and key, rejects databases holding more than 30 tables outside a product-specific allow list,
 * then recomputes a key from the code, tax code, first machine code, service name, port and DSN.
 * It compares that key with the stored key after transformation by ModPowCodecKeyed.powMod, and on
 * a match returns the level given by getLicenseLevel. isWithinRecordLimit adds a period-count
 * condition on top of the parent check. Several SQL texts and column names are passed through
 * Base34Codec13.decodeString at run time.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import lombok.SneakyThrows;

/**
 * Passes null to the LicenseChecker38 constructor.
 */
public final class LicenseCheckBill extends LicenseChecker38 {
	public LicenseCheckBill() {
		super(null);
	}

	@Override
	public final int getLicenseLevel(String licenseCode) {
		int level = 0;
		if (licenseCode.startsWith("C") || licenseCode.startsWith("F")) {
			String levelCode = licenseCode.substring(1, 3);
			level = Base34Codec13.decodeBase34Int(levelCode);
		}

		return level;
	}

	@Override
	@SneakyThrows
	public final boolean isWithinRecordLimit(MBillContext context) {
		// Returns false when the parent check fails. Otherwise it returns true if the system-info
		// query fails, returns no row, or has 0 in the decoded flag column; if not, it counts the
		// periods from StartPeriodID to CurrentPeriodID.
		if (!super.isWithinRecordLimit(context)) {
			return false;
		} else {
			DBManager dbm = context.getDBM();
			String sql = "Select IsGlStart,StartPeriodID,CurrentPeriodID From Era_SysInfo where id<>-1 ";
			BKRowSet rowSet = null;

			try {
				// Any Throwable from this query, including errors, counts as within the limit.
				rowSet = context.getDBM().getResultSetNoBuildDB(sql);
			} catch (Throwable e) {
				return true;
			}

			if (rowSet.bkSize() == 0) {
				return true;
			} else {
				rowSet.bkFirst();
				if (rowSet
						.bkGetInt(Base34Codec13
								.decodeString("228028510187082794234484")) == 0) {
					return true;
				} else {
					int startPeriodId = rowSet.bkGetInt("StartPeriodID");
					int currentPeriodId = rowSet.bkGetInt("CurrentPeriodID");
					// Both IDs are ints concatenated into an inclusive range. Example: start 5 and
					// current 9 with periods 5 to 9 present give 5 rows, so the result is false.
					rowSet = dbm
							.getResultSet("Select ID From CP_Period where "
									+ startPeriodId + "<=ID And ID <=" + currentPeriodId);
					if (rowSet.bkSize() == 0) {
						return true;
					} else {
						rowSet.bkFirst();
						return rowSet.bkSize() <= 3;
					}
				}
			}
		}
	}

	@Override
	@SneakyThrows
	public final int verifyLicense(MBillContext context) {
		String licenseSql = Base34Codec13
				.decodeString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
		BKRowSet rowSet = context.getDBM().getResultSet(licenseSql);
		// bkFirst() is false on an empty result, and then the level is 0.
		if (rowSet.bkFirst()) {
			// Columns are read by position: 1 is the license code, 2 the key.
			String licenseCode = rowSet.bkGetString(1);
			String licenseKey = rowSet.bkGetString(2);
			if (StringUtil.isBlankOrNull(licenseKey)) {
				return 0;
			} else {
				MBillContext outerContext = context;
				LicenseCheckBill checker = this;
				MBillContext innerContext = outerContext;
				DBManager dbm = outerContext.getDBM();
				String allTablesSql = dbm.getAllTablesSQL();
				// The same encoded text as licenseSql, so productCode is column 1 of the same
				// query.
				String productSql = Base34Codec13
						.decodeString("137562082827981793276116597877968197394391035001643571801894679865629188128864086341433435856063334876639677168821636310239479465602926");
				BKRowSet productRowSet = innerContext.getDBM().getResultSet(productSql);
				String productCode = "";
				if (productRowSet.bkSize() > 0) {
					productRowSet.bkFirst();
					productCode = productRowSet.bkGetString(1);
				}

				// Entries are comma-separated with a leading comma, so each table can be matched
				// as ",name,". The list as written has no trailing comma, so its last entry
				// matches only once one is appended.
				String allowedTables = ",ERA_SysInfo,CP_CorporationAccountWrap,CP_CAWAdr,cp_dealer,CP_CAWManager,CP_ObjectRule,CP_ObjectRuleDtl,CP_CheckRule,GP_FormulaRule,CP_BillType,CP_BillTypeRule,CP_BillTypeEdit,CP_ExtendRelation,CP_BillTypeGridSort,CP_BillTypeCaseTrg,CP_BillTypeQuote,CP_CaseGroup,CP_BatchCodeGroup,CP_DictionaryExtend,CP_Department,CP_PostInfo,CP_Post,CP_EMPLOYEE,CP_EmployeeInfo,CP_EmployeeBank,CP_Nation,CP_Health,CP_RecruitSrc,CP_Polity,CP_Degree,CP_Specialty,CP_WorkType,CP_period,GP_CURRENCY,GP_EXCHRDATAt,ERA_Account,ERA_AccountAna,ERA_YEControl_,ERA_VoucherType,ERA_VoucherTypeCheck,ERA_CashItem,ERA_CashAccount,GP_SETTLEMODE,CP_VoucherResume,CP_ITEM,CP_ITEMTYPE,ERA_FundDic,CP_StockState,CP_WAREHOUSE,CP_WareHouseStock,CP_MEASUREUNIT,CP_MSUNITEXCHANGE,CP_MATERIALTYPE,CP_StatisticalGroup,CP_MTL,CP_MTLDTL,CP_MaterialAW,CP_MUNIT,CP_MtlABCClassification,CP_BatchNoRule,CP_BatchNoRuleDtl,SCM_ItemBomHead,SCM_ItemBomDtl,CP_DLR,CP_DLRDTL,CP_DLRADR,CP_DLRBANK,CP_DLRExtend,CP_DLRInterrelatedCompany,CP_CreditDealer,CP_DEALERTYPE,CP_StatisticalGroup,CP_Credit,GP_PriceType,GP_PriceBook,GP_PriceBookDtl,CP_DealerItem,CP_IndustrialClassification,CP_GeographicClassification,CP_Nationality,CP_SupplierABCClassification,CP_StatisticalGroup,CP_JobCenter,CP_StandardProcess,CP_TaxRegulation,CP_TaxGrade,GP_TAX,ERA_TaxSeed,Era_TaxItem,CP_PayCondition,CP_CostType,GP_Operator,GP_OptGrpOpt,GP_OptRole,GP_OptDidian,GP_Roles,GP_RoleRole,SCM_LockNum,ERA_VoucherHead,ERA_VoucherDtl,ERA_TVoucherHead,ERA_TVoucherDtl,ERA_ModelVoucherHead,ERA_ModelVoucherDtl,ERA_WageVchModelHead,ERA_WageVchModelDtl,SCM_TransFunds,SCM_TransFundsDtl,ERA_TempVoucher,ERA_TempVoucherDtl,S_ChartDef,S_ChartFieldDef,CP_MaterialAWStdCost,CP_DicLinkMan,SCM_About_SupplierHead,SCM_About_Supplier,GP_CORPORATION,ERA_AssetCard,ERA_AssetDepInfo,ERA_AssetEquipment,ERA_AssetRepair,Era_AssetCardHistory,era_assetdisposition,ERA_AssetType,ERA_AssetAddMinus,ERA_AssetUseStatus,ERA_AssetDisposition,Era_AssetCardHisDep,Era_AssetUnitHead,Era_AssetUnitDtl,ERA_AssetUse,CP_AssetPlace,ERA_AssetSplitHead,ERA_AssetSplitDtl,ERA_CashCheckBillHead,ERA_CashCheckBillDtl,ERA_Balance,ERA_NBalance,Era_BankAccountSet,ERA_BankBillInputHead,ERA_BankBillInputDtl,ERA_BankBookOfAccountHead,ERA_BankBookOfAccountDtl,ERA_BankEmpBillHead,Era_BankInitData,Era_BankInitData_Corp,Era_BankInitData_BankOfAccount,Era_BankInitData_Bank,ERA_BillManageHead,SCM_BillModuleHead,SCM_BillModuleWithoutViewHead,ERA_CashBillSet,ERA_CashBookOfAccountHead,ERA_CashBookOfAccountDtl,ERA_CashEmpBillHead,ERA_DelVoucher,ERA_DelVoucherDtl,ERA_GLInitHead,ERA_GLInitDtl,ERA_TaxSaleCancelStatisticsHead,ERA_TaxSaleCancelStatistics,ERA_WageBegOrderMoneyHead,ERA_WageBegOrderMoneyDtl,ERA_WageInput,ERA_AccountBase,CP_ACCOUNTTYPE,ERA_BillSet,ERA_BillTicket,ERA_BillUse,GS_BUSINESS,GS_BUSINESSTYPE,CP_DicModule,CP_DiskFormatSet,CP_DiskFormatSetDtl,CP_DiskFormatSetDtl2,CP_DiskFormatSetDtl3,Era_EnrolType,ERA_Formula,ERA_FormulaDtl,CP_IndentPolicy,CP_ObjectRuleApplication,CP_StandardRoute,CP_StandardRouteDtl,ERA_Tax_BusinessReItem,Era_Tax_ColItem,Era_Tax_InComeItem,ERA_Tax_IndustryConfirm,Era_Tax_SaleItem,Era_Tax_SaleType,ERA_TaxBillType,ERA_TaxCollectionType,ERA_VoucherTypeBase,ERA_WageItem,ERA_WagesTaxRate,ERA_WagesTaxRateDtl,Era_WageType,era_zhanglingvariants,era_assetcardhistory2,era_balance_p,era_balassproperty,era_glinithead_temp,era_industry,era_modelvoucherdtlbase,era_modelvoucherheadbase,era_nbalance_p,era_taxfilelog,era_taxinv_colitemtaxrate,era_taxsaleitem_colitemtaxrate,era_voucherhook,era_wagegenvchrelation,era_wageitem_his,era_yy_deitemtaxbilltype,gp_exchrdata,gp_optright,pp_calendar.22,pp_dataprovider,pp_hintlistener,pp_planaddin,pp_planbomdetail,pp_planbomlog,pp_planbomyyyymm,pp_planconfig,pp_planlog,pp_planmpsdetail,pp_planmpshead,pp_planmpslog,pp_planmpsyyyymm,pp_planmrpdetail,pp_planmrphead,pp_planmrplog,pp_planmrpyyyymm,pp_planreqdetail,pp_planreqhead,pp_planreqyyyymm,pp_timeslice,pp_autocoding,s_autonumber,s_autonumberpool,s_log,s_login,s_registration,s_usesoftinfo,,scm_assign,scm_attachment,scm_attachments,scm_auditnotes,scm_billconfig,scm_checkstatusclosed,scm_costbalance,scm_costpricebackup,scm_dataprocesshistory,scm_dbrights,scm_dbrightscache,scm_inventoryhook,scm_itemmaintain,scm_keytoid,scm_mail,scm_maptree,scm_messagedtl,scm_messagehead,scm_metarights,scm_sequence,scm_voucherex,v_era_vouchertarget,boke_registration,cp_baseinf,cp_billprinttimes,cp_material,cp_materialmode,cp_objectrulepoint,gp_externalvoucher,era_coderule,gs_lock,cp_mtlprop,era_taxinit_stockdata,cp_diskformatset_his,cp_diskformatsetdtl2_his,scm_sorder,scm_stockbilldtl,SCM_StockBill,cp_account_output,gl_voucherdtl_output,gl_voucherhead_output,GL_Balance_OutPut,PP_Calendar,PP_CalendarDay,CP_BankDebitFormat,scm_logfile,scm_logConfig,dtproperties,scm_about_linkmanhead";
				String tableList;
				StringBuilder builder = new StringBuilder();
				// An empty code or an F code gets the base list plus extra names ending in a
				// comma, a C code gets the base list plus a comma, and any other code gets an
				// empty list, so every table counts as unknown.
				if (productCode.length() != 0 && !productCode.startsWith("F")) {
					if (productCode.startsWith("C")) {
						tableList = allowedTables + ",";
					} else {
						tableList = "";
					}
				} else {
					tableList = builder
							.append(allowedTables)
							.append(",scm_mrpsupplyanddemanddetailvirtual,SCM_RouteHead,SCM_RouteDtl,SCM_BegOrderHead,SCM_BegOrderDtl,")
							.append("SCM_AskPriceBillHead,SCM_AskPriceBillDtl,SCM_POrder,SCM_POrderDTL,V_PurchasePriceInfo,SCM_POrderHook,")
							.append("SCM_PurAnnounce,SCM_PurAnnounceDtl,SCM_Invoice,SCM_InvoiceDtl,SCM_PayApplication,SCM_QuotedPriceHead,")
							.append("SCM_QuotedPriceDtl,SCM_SOrderHook,SCM_SReturn,SCM_SReturnDtl,SCM_SalAnnounceHead,SCM_SalAnnounce3,")
							.append("SCM_StockTakingList,SCM_StockTakingListDtl,SCM_ReceiveConfirm,SCM_ReceiveConfirmDtl,SCM_MRPParameter,")
							.append("SCM_MOrder,SCM_MOrderDtl,SCM_MOrderBom,SCM_MOrderProcess,SCM_MainProductPlanHead,SCM_MainProductPlanDtl,")
							.append("SCM_WorkStatHead,SCM_WorkStatDtl,SCM_WOrder,SCM_WOrderDtl,SCM_WOrderBom,SCM_ToManage,SCM_About_LinkManHead,")
							.append("v_askprice,v_askprice_main,v_fin2morder,v_getmrpplanpmw,v_getnotsendmorderqty,v_getnotsendmorderqty_a,")
							.append("v_getnotsendmorderqty_b,v_getnotsendmorderqty_c,v_getnotsendworderqty,v_getnotsendworderqty_a,")
							.append("v_getnotsendworderqty_b,v_getnotsendworderqty_c,v_imp_invoice,v_imp_invoice_sum,v_imp_invoicedtl,")
							.append("v_imp_invoicedtl_sum,v_inventoryhookquery,v_inventoryhookquery_sum,v_invoice2order,v_invoice2stock,")
							.append("v_itembom,v_iteminfo,v_iteminfo_sum,v_materialaw,v_morder2sorder,v_purchaseinvoicedtl,v_purchasepriceinfo_insum,")
							.append("v_purchasepriceinfo_inunion,v_purchasepriceinfo_outsum,v_purchasepriceinfo_sum,v_purchaserecentprice1,")
							.append("v_purchaserecentprice2,v_stock2order,v_stock2source,v_stockbill,v_storagedtl,v_storagedtl_flag,")
							.append("v_transfunds2invoice,v_transfunds2invoicedtl,SCM_SOrderDtl,").toString();
				}

				// Both sides are lowercased, so the match ignores case.
				allowedTables = tableList.toLowerCase();
				BKRowSet tablesRowSet = dbm.getResultSet(allTablesSql);
				int unknownCount = 0;
				String unknownTables = "";

				String tableName;
				// Each table missing from the list is counted and its name is added to the message
				// text.
				for (tablesRowSet.bkFirst(); !tablesRowSet.bkIsAfterLast(); tablesRowSet.bkNext()) {
					tableName = tablesRowSet.bkGetString(1).toLowerCase();
					if (StringUtil.instr(allowedTables, "," + tableName + ",") == -1) {
						++unknownCount;
						unknownTables = unknownTables + tableName + ",";
					}

					// The check runs inside the loop, so the 31st unknown table stops the scan and
					// throws a BKError with code -999 listing the names found so far. The message
					// text depends on whether the product code starts with C or F.
					if (unknownCount > 30) {
						if (productCode.startsWith("C")) {
							throw new BKError(-999,
									"",
									"不符合财税通产品使用环境请和ACME公司联系 "
											+ unknownTables);
						}

						if (productCode.startsWith("F")) {
							throw new BKError(-999, "",
									"不符合myERP产品使用环境请和ACME公司联系 "
											+ unknownTables);
						}

						throw new BKError(-999, "",
								"不符合本产品使用环境请和ACME公司联系 " + unknownTables);
					}
				}

				BKRowSet taxRowSet = outerContext.getDBM().getResultSet(
						"select TaxCode from ERA_SysInfo where id<>-1 ");
				taxRowSet.bkFirst();
				// The column name is passed through decodeString, like the SQL texts above.
				String taxCode = taxRowSet.bkGetString(Base34Codec13.decodeString("3482515581019579493"));
				String serviceName = context.getServiceName();
				int serverPort = context.getServerPort();
				String dsn = context.getEnv().getDSNWithNoPrefix();
				// The key's last character is decoded as a variant number for computeLicenseKey,
				// and the rest is decoded separately for powMod. The key was already checked
				// non-blank, so it has a last character.
				String lastChar = licenseKey.substring(licenseKey.length() - 1);
				int keyVariant = Base34Codec13
						.decodeBase58BigInteger(lastChar).intValue();
				String computedKey = LicenseUtil12.computeLicenseKey(licenseCode, taxCode,
						(String) LicenseUtil12.getMachineCodes().get(0),
						serviceName, serverPort, dsn, keyVariant);
				// Both keys are compared as decimal strings.
				String expectedKey = ModPowCodecKeyed.powMod(Base34Codec13
						.decodeBase58BigInteger(licenseKey.substring(0,
								licenseKey.length() - 1))).toString();
				if (!computedKey.equals(expectedKey)) {
					// The error comes from licenseCorruptError, with its code overwritten to -999.
					BKError error = LicenseUtil12.licenseCorruptError();
					error.setErrCode(-999);
					throw error;
				} else {
					return checker.getLicenseLevel(licenseCode);
				}
			}
		} else {
			return 0;
		}
	}
}
