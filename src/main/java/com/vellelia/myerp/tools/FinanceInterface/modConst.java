/*
 * Holds the names and numbers the finance export code shares: the INI file with its section and
 * key names, the DZZB field labels, index numbers for check items and dictionaries, output text
 * file names, and database table names. Most values are final. The STR_TABNAME_* fields from
 * CURRENCY through OPERATOR are plain static fields, so modFunction.SetDictTable can replace nine
 * of them at run time, and every later reader of the class sees the new name.
 */
package com.vellelia.myerp.tools.FinanceInterface;

public class modConst
{
	public static final String STR_INIFILE_NAME = "DataInterface.ini";
	public static final String STR_SECTION_OUTPUTPATH = "导出文件目录";
	public static final String STR_SECTION_TEMPLETPATH = "模板文件目录";
	public static final String STR_SECTION_INDUSTRY = "行业";
	public static final String STR_SECTION_DZZB = "电子账簿";
	public static final String STR_SECTION_KJKM = "会计科目";
	public static final String STR_SECTION_ASSIST = "辅助核算项档案";
	/**
	 * The six assist section values from BM to CK equal the literal section strings that
	 * modFunction.GetAssistInf returns for assist indexes 1 to 6. That method does not read these
	 * constants, so changing a value here does not change what it returns.
	 */
	public static final String STR_SECTION_BM = "部门";
	public static final String STR_SECTION_WLH = "往来户";
	public static final String STR_SECTION_XM = "项目";
	public static final String STR_SECTION_RY = "人员";
	public static final String STR_SECTION_WL = "物料";
	public static final String STR_SECTION_CK = "仓库";
	public static final String STR_SECTION_KMYE = "科目余额及发生额";
	public static final String STR_SECTION_JZPZ = "记账凭证";
	public static final String STR_SECTION_QZCFZ = "企业资产负债表";
	public static final String STR_SECTION_QLR = "企业利润表";
	public static final String STR_SECTION_QXJLL = "企业现金流量表";
	public static final String STR_SECTION_XQXJLL = "小企业现金流量表";
	public static final String STR_SECTION_QZZS = "企业应交增值税明细表";
	public static final String STR_SECTION_QJZZB = "企业资产减值准备明细表";
	public static final String STR_SECTION_QGDQY = "企业股东权益增减变动表";
	public static final String STR_SECTION_QLRFP = "企业利润分配表";
	public static final String STR_SECTION_SZCFZ = "事业单位资产负债表";
	public static final String STR_SECTION_SSRZC = "事业单位收入支出表";
	public static final String STR_SECTION_SSYZC = "事业单位事业支出明细表";
	public static final String STR_SECTION_SJYZC = "事业单位经营支出明细表";


	public static final String STR_INIKEY_TEMPLET = "Templet";
	public static final String STR_INIKEY_SEPARATOR = "Separator";
	public static final String STR_INIKEY_TABLE = "Table";

	/**
	 * Field labels for the DZZB data; STR_DZZBKEY_INDUSTRY holds the same text as
	 * STR_SECTION_INDUSTRY.
	 */
	public static final String STR_DZZBKEY_CODE = "电子账簿编号";
	public static final String STR_DZZBKEY_NAME = "电子账簿名称";
	public static final String STR_DZZBKEY_DEPARTMENT = "会计核算单位";
	public static final String STR_DZZBKEY_UNITCODE = "组织机构代码";
	public static final String STR_DZZBKEY_TYPE = "单位性质";
	public static final String STR_DZZBKEY_INDUSTRY = "行业";
	public static final String STR_DZZBKEY_DEVELOP = "开发单位";
	public static final String STR_DZZBKEY_VERSION = "版本号";
	public static final String STR_DZZBKEY_YEAR = "年度";
	public static final String STR_DZZBKEY_HOMECURRENCY = "本位币";
	public static final String STR_DZZBKEY_ACCSTRUCTURE = "科目结构";
	/**
	 * LNG_CHECKDATA_NUMBER is 4, so an array sized by it has slots 0 to 3, which are the DZZB,
	 * KJKM, KMYE and JZPZ indexes.
	 */
	public static final int LNG_CHECKDATA_NUMBER = 4;
	public static final int LNG_CHKINDEX_DZZB = 0;
	public static final int LNG_CHKINDEX_KJKM = 1;
	public static final int LNG_CHKINDEX_KMYE = 2;
	public static final int LNG_CHKINDEX_JZPZ = 3;
	public static final int LNG_CHKINDEX_QZCFZ = 4;
	public static final int LNG_CHKINDEX_QLR = 5;
	public static final int LNG_CHKINDEX_QXJLL = 6;
	public static final int LNG_CHKINDEX_XQXJLL = 7;
	public static final int LNG_CHKINDEX_QZZS = 8;
	public static final int LNG_CHKINDEX_QJZZB = 9;
	public static final int LNG_CHKINDEX_QGDQY = 10;
	public static final int LNG_CHKINDEX_QLRFP = 11;
	public static final int LNG_CHKINDEX_SZCFZ = 12;
	public static final int LNG_CHKINDEX_SSRZC = 13;
	public static final int LNG_CHKINDEX_SSYZC = 14;
	public static final int LNG_CHKINDEX_SJYZC = 15;
	/**
	 * LNG_DICT_NUMBER is 9, the count of dictionary indexes 0 to 8 below, and those indexes are
	 * the case labels that SetDictTable and GetDictTable switch on. Indexes 1 to 6 follow the same
	 * order as the assist flag positions, because GetAccAssistCodes passes positions 1 to 6
	 * straight to modOutput.DictInf.
	 */
	public static final int LNG_DICT_NUMBER = 9;
	public static final int LNG_DICTINDEX_ACCOUNT = 0;
	public static final int LNG_DICTINDEX_DEPARTMENT = 1;
	public static final int LNG_DICTINDEX_DEALER = 2;
	public static final int LNG_DICTINDEX_ITEM = 3;
	public static final int LNG_DICTINDEX_EMPLOYEE = 4;
	public static final int LNG_DICTINDEX_MATERIAL = 5;
	public static final int LNG_DICTINDEX_WAREHOUSE = 6;
	public static final int LNG_DICTINDEX_OPERATOR = 7;
	public static final int LNG_DICTINDEX_SETTLEMODE = 8;
	/**
	 * Output text file names; GetAssistInf hands out the BM, WLH, XM, RY, WL and CK names.
	 */
	public static final String STR_TXTFILE_GSSM = "GSSM.TXT";
	public static final String STR_TXTFILE_DZZB = "DZZB.TXT";
	public static final String STR_TXTFILE_KJKM = "KJKM.TXT";
	public static final String STR_TXTFILE_BM = "BM.TXT";
	public static final String STR_TXTFILE_WLH = "WLDW.TXT";
	public static final String STR_TXTFILE_XM = "XM.TXT";
	public static final String STR_TXTFILE_RY = "RY.TXT";
	public static final String STR_TXTFILE_WL = "WL.TXT";
	public static final String STR_TXTFILE_CK = "CK.TXT";
	public static final String STR_TXTFILE_KMYE = "KMYE.TXT";
	public static final String STR_TXTFILE_JZPZ = "JZPZ.TXT";
	public static final String STR_TXTFILE_QZCFZ = "Q_ZCFZ.TXT";
	public static final String STR_TXTFILE_QLR = "Q_LR.TXT";
	public static final String STR_TXTFILE_QXJLL = "Q_XJLL.TXT";
	public static final String STR_TXTFILE_XQXJLL = "XQ_XJLL.TXT";
	public static final String STR_TXTFILE_QZZS = "Q_ZZS.TXT";
	public static final String STR_TXTFILE_QJZZB = "Q_JZZB.TXT";
	public static final String STR_TXTFILE_QGDQY = "Q_GDQY.TXT";
	public static final String STR_TXTFILE_QLRFP = "Q_LRFP.TXT";
	public static final String STR_TXTFILE_SZCFZ = "S_ZCFZ.TXT";
	public static final String STR_TXTFILE_SSRZC = "S_SRZC.TXT";
	public static final String STR_TXTFILE_SSYZC = "S_SYZC.TXT";
	public static final String STR_TXTFILE_SJYZC = "S_JYZC.TXT";
	/**
	 * Table names from here to OPERATOR are not final. SetDictTable overwrites ACCOUNT,
	 * DEPARTMENT, DEALER, ITEM, EMPLOYEE, MATERIAL, WAREHOUSE, OPERATOR and SETTLEMODE. CURRENCY,
	 * CORPORATION, BALANCE, PERIOD and VOUCHERTYPE are not assigned in modFunction. Because the
	 * fields are static, a change holds for the whole class, not for one export.
	 */
	public static String STR_TABNAME_CURRENCY = "GP_Currency";
	public static String STR_TABNAME_CORPORATION = "GP_Corporation";
	public static String STR_TABNAME_ACCOUNT = "CP_Account_OutPut";
	public static String STR_TABNAME_DEPARTMENT = "CP_Department";
	public static String STR_TABNAME_DEALER = "CP_DLR";
	public static String STR_TABNAME_ITEM = "CP_Item";
	public static String STR_TABNAME_EMPLOYEE = "CP_Employee";
	public static String STR_TABNAME_MATERIAL = "T_MATERIAL";
	public static String STR_TABNAME_WAREHOUSE = "CP_Warehouse";
	public static String STR_TABNAME_BALANCE = "GL_Balance_OutPut";
	public static String STR_TABNAME_PERIOD = "CP_Period";
	public static String STR_TABNAME_VOUCHERTYPE = "ERA_VoucherType";
	public static String STR_TABNAME_SETTLEMODE = "GP_SettleMode";
	public static String STR_TABNAME_OPERATOR = "GP_Operator";
	/**
	 * The voucher head and detail names are final, so SetDictTable cannot redirect them the way it
	 * redirects the dictionary tables.
	 */
	public static final String STR_TABNAME_VOUCHERHEAD = "GL_VoucherHead_OutPut";
	public static final String STR_TABNAME_VOUCHERDTL = "GL_VoucherDtl_OutPut";
}
