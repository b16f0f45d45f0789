package com.vellelia.myerp.common;

/**
 * Shared constants and the run-time switches set at start-up from the configuration.
 */
public class DataConstant {

	/**
	 * Separator of packed lists. A control character, so it never occurs in the data, that XML can
	 * carry (row set statuses go into a bill's XML); BillTerms stores it as "\u20ac\u20ac".
	 */
	public static final String STR_SEPARATOR = "\t";

	/**
	 * Separator of keyword and parameter lists: a space, so the joined text reads as words.
	 */
	public static final String STR_SEPARATOR3 = " ";

	// 字典记录的删除状态, see EDictRecStatus.edrsDELETED
	public static final int LNG_STATUS_DELETE = 2;

	// 关注字段在映射字段列表中的位置
	public static final Integer LNG_IDX_AMOUNT = Integer.valueOf(0);

	// 初始帐套周期的前一周期
	public static final Integer LNG_BEFORE_START_PERIOD = Integer.valueOf(0);

	public static final int LNG_MONEY_PERCISION = 18;
	public static final int LNG_MONEY_SCALE = 4;
	public static final int LNG_PRICE_PERCISION = 20;
	public static final int LNG_PRICE_SCALE = 6;

	// 简体中文
	public static final int DEFAULT_LANGID = 0x0804;

	// 单据未设置显示行数时的最大行数
	public static final int SQLSERVER_LIMITEDRSTCOUNT = 1000;

	public static int WEB_PAGEROWCOUNT = 50;

	// "|key|key|" list of bills configured for login, in lower case
	public static String LOGIN_CONFIG = "";

	public static boolean ISDEBUG = false;
	public static boolean ISTEST = false;
	public static boolean SHOWMONITOR = false;
	public static boolean SHOWMULTI = false;
	public static boolean SAFECALL = false;
	public static boolean STARTWITHAPP = true;
	public static boolean USESESSION = true;
	public static boolean CREATEDB = false;
	public static boolean IGNOREERRSTACK = false;
	public static boolean DEV_ALWAYSLOADSERVERJARS = false;
	public static boolean isNewDesigner = false;
	public static boolean isDesignerRun = false;

	// 当前线程是否为Web调用
	public static final ThreadLocal<Boolean> isWebCall = new ThreadLocal<Boolean>();
}
