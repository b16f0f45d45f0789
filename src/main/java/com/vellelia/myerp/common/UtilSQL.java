/*
 * Builds database-specific SQL text fragments: cluster filters appended to WHERE clauses, a
 * dictionary group-table query, identifier quoting, date and number literals, typed value
 * literals, DDL column types, JDBC type codes and chunked IN conditions. Every method is static
 * and keeps no state. The dialect comes from the Env context, from an EnumDBType instance, or from
 * a bare integer code 0 to 5, whose output per code the switches below define. Values are spliced
 * into the text, and string values pass through quoteSQLString, which doubles single quotes.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilSQL {
	/**
	 * Private so the class, which holds only static helpers, cannot be instantiated.
	 */
	private UtilSQL() {

	}

	// 生成对应的组织
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	public static String pCorpID(Env _ctx, BillMetaTablePropItem calcTblPropItem) {
		// Passing null lets the full overload substitute its defaults "AND" and "=".
		return pCorpID(_ctx, calcTblPropItem, null, null);
	}

	/**
	 * Returns a fragment that starts with a space so it can be appended to an existing condition;
	 * with cluster column ClusterCol and cluster id 7 it gives " AND ClusterCol=7". sHead and sOpt
	 * let callers use another connector or operator, such as OR or <>. Returns "" when the table
	 * has no cluster field.
	 */
	public static String pCorpID(Env _ctx, BillMetaTablePropItem calcTblPropItem, String sHead, String sOpt) {
		if (sHead == null) sHead = "AND";
		if (sOpt == null) sOpt = "=";

		if (calcTblPropItem.hasCorpIDField()) {
			return " " + sHead + " " + calcTblPropItem.getClusterField().DBColumnName + sOpt + _ctx.getClusterID();
		} else {
			return "";
		}
	}

	public static String pCorpID(Env _ctx, BillMetaLinkedTable table) {
		return pCorpID(_ctx, table, null, null);
	}

	/**
	 * Filters on the dictionary's primary table, chosen by getDictPrimaryTableIndex.
	 */
	public static String pCorpID(Env _ctx, BillMetaLinkedTable table, String sHead, String sOpt) {
		return pCorpID(_ctx, table.getTablePropItem(table.getDictPrimaryTableIndex()), sHead, sOpt);
	}

	/**
	 * Unlike pCorpID, the connector and operator are fixed, and the condition is produced only
	 * when the primary dictionary table has a cluster column and DicHasAssign() is false;
	 * otherwise "" is returned.
	 */
	public static String pCorpIDNoAssign(Env _ctx, BillMetaLinkedTable table) {
		String sHead = "AND";
		String sOpt = "=";

		int dicPrimaryTableIndex = table.getDictPrimaryTableIndex();
		if (table.DicHasCorpID(dicPrimaryTableIndex) && (table.DicHasAssign() == false)) {
			return " AND " + table.getClusterColumnName(dicPrimaryTableIndex) + "=" + _ctx.getClusterID();
		} else {
			return "";
		}
	}

	//产生生成码表SQL
	public static String GetGroupSQL(BillMetaLinkedTable td) {
		// Produces SELECT <primary key column>,<hierarchy
		// column>,Code,Name,ForeignName,Status,UpdateTime FROM <group table>.
		BillMetaTablePropItem pkTbl = td.getDictPrimaryTable();
		BillMetaField pkFld = pkTbl.GetPrimaryField();
		String sSQL = "SELECT ";
		sSQL += pkFld.DBColumnName;
		// The second column falls back from ParentID to NodeType to a constant 0 aliased NodeType,
		// so every result has the same column count and order whatever the dictionary stores.
		sSQL += "," + (td.getDicHasParentID() ? "ParentID" : (td.DicHasNodeType() ? "NodeType" : "0 AS NodeType"));
		sSQL += ",Code,Name,ForeignName,Status,UpdateTime FROM " + td.getDicGroupTable(); //配置GroupTable

		return sSQL;
	}

	//按数据库类型为SQL中使用的DBFiled、TableName加引号或方括号，Oracle表字段名转为大写;
	public static String SQLFormatName(Env _ctx, String name) {
		DebugUtil.asert(_ctx == null);

		// Oracle names are uppercased inside double quotes because quoted Oracle identifiers are
		// case-sensitive while unquoted ones are stored in upper case; DB2 and Derby names pass
		// through unquoted.
		switch (_ctx.getDBType()) {
		case EnumDBType.edbtDB2_V:
			return name;

		case EnumDBType.edbtOracle_V:
			return "\"" + name.toUpperCase() + "\"";

		case EnumDBType.edbtSQLServer_V:
		case EnumDBType.edbtSybase_V:
			return "[" + name + "]";

		case EnumDBType.edbtMySQL_V:
			return "`" + name + "`";

		case EnumDBType.edbtDerby_V:
			return name;

		// An unrecognised type logs an error and yields null; the assert only fires when
		// assertions are enabled with -ea.
		default:
			DebugUtil.error("------>DBType未指定!!");
			assert (false);
			return null;
		}
	}

	//按数据库类型为SQL中使用的DBFiled、TableName加引号或方括号，Oracle表字段名转为大写;
	public static String SQLFormatName(String name, int DBType) {
		// Same quoting as the Env overload, keyed by an integer code: 0 and 4 unchanged, 1
		// uppercased in double quotes, 2 and 5 bracketed, 3 backticked. For example, code 1 turns
		// billNo into "BILLNO".
		switch (DBType) {
		case 0:
			return name;

		case 1:
			return "\"" + name.toUpperCase() + "\"";

		case 2:
		case 5:
			return "[" + name + "]";
			
		case 3:
			return "`" + name + "`";

		case 4:
			return name;

		default:
			assert (false);
			return null;
		}
	}

	/**
	 * Renders a Date as a timestamp literal for the same integer codes; a null dbType fails on
	 * unboxing in the switch, and unknown codes return null.
	 */
	public static String DateTime2SQLstr(Integer dbType, Date d) {
		switch (dbType) {
		case 0:
			// The six fractional digits are literal zeros, so milliseconds are dropped; date and
			// time parts are separated by a dash and the time fields by dots.
			return "'" + DateUtil.getDateFormat("yyyy-MM-dd-HH.mm.ss.000000").format(d) + "'";

		case 1:
			return "TO_DATE('" + DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "', 'YYYY-MM-DD HH24:MI:SS')";

		case 2:
			// Style 21 tells convert to read the yyyy-mm-dd hh:mi:ss form; code 5 omits the style
			// argument.
			return "convert(datetime,'" + DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "',21)";
			
		case 3:
			return "DATE_FORMAT('" + DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "','%Y-%m-%d %H:%i:%s')";

		case 4:
			return "'" + DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "'";

		case 5:
			return "convert(datetime,'" + DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "')";

		default:
			assert (false);
			return null;
		}
	}
	
	/**
	 * Wraps an already formed SQL expression s in a numeric conversion, inserting s verbatim; code
	 * 0 casts to decimal(16,6). Code 4 and unknown codes return null without the assert the date
	 * helpers use.
	 */
	public static String String2SQLnumber(Integer dbType, String s) {
		switch (dbType) {
		case 0:	
			return  "cast("+s+ " as decimal(16,6))";
			
        case 1: 
			return  "to_number("+s+")";

		case 2: 
		case 5:
			return  "convert(decimal,"+s+")"; 

		case 3:
			return  "convert(decimal,"+s+")"; 
			
		default:
			return null;
		}
	}
	
	/**
	 * Parses with DateUtil.getDate using the yyyy-MM-dd pattern, then delegates to the Date
	 * overload.
	 */
	public static String Date2SQLstr(Integer dbType, String d) {
		Date date=DateUtil.getDate(d, "yyyy-MM-dd");
		return Date2SQLstr(dbType,date);
	}
	
	/**
	 * Parses with the yyyy-MM-dd HH:mm:ss pattern, then delegates to the Date overload.
	 */
	public static String DateTime2SQLstr(Integer dbType, String d) {
		Date date=DateUtil.getDate(d, "yyyy-MM-dd HH:mm:ss");
		return DateTime2SQLstr(dbType,date);
	}
	
	/**
	 * Plain yyyy-MM-dd text with no quotes or dialect wrapper.
	 */
	public static String Date2Str(Date d) {
		return DateUtil.getDateFormat("yyyy-MM-dd").format(d);
	}
	
	/**
	 * Date-only literals: the yyyy-MM-dd pattern drops the time of day, and codes 0 and 4 share a
	 * plain quoted string.
	 */
	public static String Date2SQLstr(Integer dbType, Date d) {
		switch (dbType) {
		case 0:
		case 4:
			return "'" + DateUtil.getDateFormat("yyyy-MM-dd").format(d) + "'";

		case 1:
			return "TO_DATE('" + DateUtil.getDateFormat("yyyy-MM-dd").format(d) + "', 'YYYY-MM-DD')";

		case 2:
			return "convert(datetime,'" + DateUtil.getDateFormat("yyyy-MM-dd").format(d) + "',21)";
			
		case 3:
			return "DATE_FORMAT('" + DateUtil.getDateFormat("yyyy-MM-dd").format(d) + "','%Y-%m-%d')";

		case 5:
			return "convert(datetime,'" + DateUtil.getDateFormat("yyyy-MM-dd").format(d) + "')";

		default:
			assert (false);
			return null;
		}
	}

	public static String GenValueSQL(EnumDBType eDBType, Object obj) throws Throwable {
		// The value is turned into text first and then wrapped according to its runtime type;
		// numbers and other types go in unquoted.
		String sValue = VariantConvertor.toString(obj);

		// Sybase and any EnumDBType value other than the four handled here reach the exception at
		// the end.
		if ((eDBType == EnumDBType.edbtDB2) || (eDBType == EnumDBType.edbtDerby)) {
			if (obj instanceof Date)
				return "'" + sValue + "'"; // 需要在值两边加单引号

			if ((obj instanceof Time) || (obj instanceof Timestamp))
				return "'" + sValue + "'";

			if (obj instanceof String)
				return quoteSQLString(sValue, false);

			return sValue;
		} else if (eDBType == EnumDBType.edbtOracle) {
			// Time and Timestamp are tested before Date because both extend java.util.Date;
			// swapping the order would send them to the date-only to_date form.
			if ((obj instanceof Time) || (obj instanceof Timestamp)) {
				return "to_timestamp('" + sValue + "','YYYY-MM-DD HH24:MI:SSxFF')";
			}

			if (obj instanceof Date) {
				return "to_date('" + sValue + "','YYYY-MM-DD')";
			}

			if (obj instanceof String) {
				return quoteSQLString(sValue, false);
			}

			return sValue;
		} else if (eDBType == EnumDBType.edbtSQLServer) {
			if (obj instanceof Date)
				return "CONVERT(DATETIME,'" + sValue + "',21)"; // 需要在值两边加单引号

			if ((obj instanceof Time) || (obj instanceof Timestamp))
				return "CONVERT(DATETIME,'" + sValue + "',21)"; // 样式21表示yyyy-mm-dd hh:mm:ss(24h) 格式

			if (obj instanceof String)
				return quoteSQLString(sValue, false);

			return sValue;
		} else if (eDBType == EnumDBType.edbtMySQL) {
			if (obj instanceof Date)
				return "'" + sValue + "'"; // 需要在值两边加单引号

			if ((obj instanceof Time) || (obj instanceof Timestamp))
				return "'" + sValue + "'";

			// Only the MySQL branch also doubles backslashes, since MySQL treats backslash as an
			// escape character in string literals by default.
			if (obj instanceof String)
				return quoteSQLString(sValue, true);

			return sValue;
		} else {
			throw (new Exception("Unknown EnumDBType=" + eDBType));
		}
	}

	private static String quoteSQLString(String s, boolean escapeBackslash) {
		if (s == null) {
			return "'" + s + "'";
		}
		// Backslashes are doubled when requested, and then single quotes are doubled: O'Brien
		// becomes 'O''Brien', and with escaping on, a\b becomes 'a\\b'.
		String r = escapeBackslash ? s.replace("\\", "\\\\") : s;
		return "'" + r.replace("'", "''") + "'";
	}

	//需要字段属性枚举和数据库类型枚举
	public static String GenTypeSQL(EnumDBType eDBType, EBillFieldType fldType, Integer reserve0, Integer reserve1) throws Throwable {

		// reserve0 is the length for varchar kinds and the precision for ebftDecimal, and reserve1
		// is its scale; price, amount and money take fixed precision and scale from DataConstant
		// instead. For example, ebftDecimal with 18 and 4 gives decimal(18,4) here and
		// NUMBER(18,4) for Oracle.
		if ((eDBType == EnumDBType.edbtDB2) || (eDBType == EnumDBType.edbtDerby)) {
			// Eleven integer-valued kinds, including ids, row numbers and ebftDateInt, all map to
			// an integer column; ebftBool is handled separately further down.
			if ((fldType == EBillFieldType.ebftItemID) || (fldType == EBillFieldType.ebftCluster) || (fldType == EBillFieldType.ebftInt)
					|| (fldType == EBillFieldType.ebftBillID) || (fldType == EBillFieldType.ebftBillDtlID) || (fldType == EBillFieldType.ebftBillType)
					|| (fldType == EBillFieldType.ebftRowNo) || (fldType == EBillFieldType.ebftStatus) || (fldType == EBillFieldType.ebftSelect)
					|| (fldType == EBillFieldType.ebftDynamicItemID) || (fldType == EBillFieldType.ebftDateInt)) {
				return "integer";
			} else if ((fldType == EBillFieldType.ebftVarchar) || (fldType == EBillFieldType.ebftMultiItemID)) {
				return "varchar(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftItemProp) {
				return "varchar(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftMtlExProp) {
				return "varchar(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftDecimal) {
				return "decimal(" + reserve0 + "," + reserve1 + ")";
			} else if (fldType == EBillFieldType.ebftPrice) {
				return "decimal(" + DataConstant.LNG_PRICE_PERCISION + "," + DataConstant.LNG_PRICE_SCALE + ")";
			} else if ((fldType == EBillFieldType.ebftAmount) || (fldType == EBillFieldType.ebftMoney)) {
				return "decimal(" + DataConstant.LNG_MONEY_PERCISION + "," + DataConstant.LNG_MONEY_SCALE + ")";
			} else if (fldType == EBillFieldType.ebftDate) {
				return "date";
			} else if (fldType == EBillFieldType.ebftTimeStamp) {
				return "timestamp";
			} else if (fldType == EBillFieldType.ebftBool) {
				return "integer";
			} else if (fldType == EBillFieldType.ebftAttachment) {
				// Attachments become a 1024K blob for DB2 and Derby, and the Oracle branch emits
				// the same text.
				return "blob(1024K)";
			} else {
				// Any field kind not listed in a branch throws instead of returning a type.
				throw (new Exception("Unknown EBillFieldType=" + fldType));
			}
		} else if (eDBType == EnumDBType.edbtOracle) {
			if ((fldType == EBillFieldType.ebftItemID) || (fldType == EBillFieldType.ebftCluster) || (fldType == EBillFieldType.ebftInt)
					|| (fldType == EBillFieldType.ebftBillID) || (fldType == EBillFieldType.ebftBillDtlID) || (fldType == EBillFieldType.ebftBillType)
					|| (fldType == EBillFieldType.ebftRowNo) || (fldType == EBillFieldType.ebftStatus) || (fldType == EBillFieldType.ebftSelect)
					|| (fldType == EBillFieldType.ebftDynamicItemID) || (fldType == EBillFieldType.ebftDateInt)) {
				return "INTEGER";
			} else if ((fldType == EBillFieldType.ebftVarchar) || (fldType == EBillFieldType.ebftMultiItemID)) {
				return "varchar2(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftItemProp) {
				return "varchar2(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftMtlExProp) {
				return "varchar2(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftDecimal) {
				return "NUMBER(" + reserve0 + "," + reserve1 + ")";
			} else if (fldType == EBillFieldType.ebftPrice) {
				return "NUMBER(" + DataConstant.LNG_PRICE_PERCISION + "," + DataConstant.LNG_PRICE_SCALE + ")";
			} else if ((fldType == EBillFieldType.ebftAmount) || (fldType == EBillFieldType.ebftMoney)) {
				return "NUMBER(" + DataConstant.LNG_MONEY_PERCISION + "," + DataConstant.LNG_MONEY_SCALE + ")";
			} else if (fldType == EBillFieldType.ebftDate) {
				return "date";
			} else if (fldType == EBillFieldType.ebftTimeStamp) {
				return "timestamp";
			} else if (fldType == EBillFieldType.ebftBool) {
				// Oracle booleans become NUMBER with no precision, where the other dialects use
				// integer.
				return "NUMBER";
			} else if (fldType == EBillFieldType.ebftAttachment) {
				return "blob(1024K)";
			} else {
				throw (new Exception("Unknown EBillFieldType=" + fldType));
			}
		} else if ((eDBType == EnumDBType.edbtSQLServer) || (eDBType == EnumDBType.edbtSybase)) {
			if ((fldType == EBillFieldType.ebftItemID) || (fldType == EBillFieldType.ebftCluster) || (fldType == EBillFieldType.ebftInt)
					|| (fldType == EBillFieldType.ebftBillID) || (fldType == EBillFieldType.ebftBillDtlID) || (fldType == EBillFieldType.ebftBillType)
					|| (fldType == EBillFieldType.ebftRowNo) || (fldType == EBillFieldType.ebftStatus) || (fldType == EBillFieldType.ebftSelect)
					|| (fldType == EBillFieldType.ebftDynamicItemID) || (fldType == EBillFieldType.ebftDateInt)) {
				return "integer";
			} else if ((fldType == EBillFieldType.ebftVarchar) || (fldType == EBillFieldType.ebftMultiItemID)) {
				return "varchar(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftItemProp) {
				// For SQL Server, Sybase and MySQL these two kinds yield an empty type string
				// rather than a varchar.
				return "";
			} else if (fldType == EBillFieldType.ebftMtlExProp) {
				return "";
			} else if (fldType == EBillFieldType.ebftDecimal) {
				return "decimal(" + reserve0 + "," + reserve1 + ")";
			} else if (fldType == EBillFieldType.ebftPrice) {
				return "decimal(" + DataConstant.LNG_PRICE_PERCISION + "," + DataConstant.LNG_PRICE_SCALE + ")";
			} else if ((fldType == EBillFieldType.ebftAmount) || (fldType == EBillFieldType.ebftMoney)) {
				return "decimal(" + DataConstant.LNG_MONEY_PERCISION + "," + DataConstant.LNG_MONEY_SCALE + ")";
			} else if (fldType == EBillFieldType.ebftDate) {
				// Both date kinds share datetime in this branch and in the MySQL branch.
				return "datetime";
			} else if (fldType == EBillFieldType.ebftTimeStamp) {
				return "datetime";
			} else if (fldType == EBillFieldType.ebftBool) {
				return "integer";
			} else if (fldType == EBillFieldType.ebftAttachment) {
				// Attachments are text for SQL Server and Sybase, and blob for MySQL.
				return "text";
			} else {
				throw (new Exception("Unknown EBillFieldType=" + fldType));
			}
		} else if ((eDBType == EnumDBType.edbtMySQL)) {
			if ((fldType == EBillFieldType.ebftItemID) || (fldType == EBillFieldType.ebftCluster) || (fldType == EBillFieldType.ebftInt)
					|| (fldType == EBillFieldType.ebftBillID) || (fldType == EBillFieldType.ebftBillDtlID) || (fldType == EBillFieldType.ebftBillType)
					|| (fldType == EBillFieldType.ebftRowNo) || (fldType == EBillFieldType.ebftStatus) || (fldType == EBillFieldType.ebftSelect)
					|| (fldType == EBillFieldType.ebftDynamicItemID) || (fldType == EBillFieldType.ebftDateInt)) {
				return "integer";
			} else if ((fldType == EBillFieldType.ebftVarchar) || (fldType == EBillFieldType.ebftMultiItemID)) {
				return "varchar(" + reserve0 + ")";
			} else if (fldType == EBillFieldType.ebftItemProp) {
				return "";
			} else if (fldType == EBillFieldType.ebftMtlExProp) {
				return "";
			} else if (fldType == EBillFieldType.ebftDecimal) {
				return "decimal(" + reserve0 + "," + reserve1 + ")";
			} else if (fldType == EBillFieldType.ebftPrice) {
				return "decimal(" + DataConstant.LNG_PRICE_PERCISION + "," + DataConstant.LNG_PRICE_SCALE + ")";
			} else if ((fldType == EBillFieldType.ebftAmount) || (fldType == EBillFieldType.ebftMoney)) {
				return "decimal(" + DataConstant.LNG_MONEY_PERCISION + "," + DataConstant.LNG_MONEY_SCALE + ")";
			} else if (fldType == EBillFieldType.ebftDate) {
				return "datetime";
			} else if (fldType == EBillFieldType.ebftTimeStamp) {
				return "datetime";
			} else if (fldType == EBillFieldType.ebftBool) {
				return "integer";
			} else if (fldType == EBillFieldType.ebftAttachment) {
				return "blob";
			} else {
				throw (new Exception("Unknown EBillFieldType=" + fldType));
			}
		} else {
			throw (new Exception("Unknown EnumDBType=" + eDBType));
		}
	}

	// 计算类型定义
	// ------------------------------------------------------------------------------------------------------------------------------------------------
	//需要字段属性枚举和数据库类型枚举
	public static int FieldType2SqlType(EBillFieldType fldType) {
		// Returns java.sql.Types codes; ebftBool counts as INTEGER, matching the integer column
		// GenTypeSQL creates, and attachments count as VARCHAR.
		if ((fldType == EBillFieldType.ebftItemID) || (fldType == EBillFieldType.ebftCluster) || (fldType == EBillFieldType.ebftInt)
				|| (fldType == EBillFieldType.ebftStatus) || (fldType == EBillFieldType.ebftSelect) || (fldType == EBillFieldType.ebftRowNo)
				|| (fldType == EBillFieldType.ebftBool) || (fldType == EBillFieldType.ebftBillID) || (fldType == EBillFieldType.ebftBillDtlID)
				|| (fldType == EBillFieldType.ebftDynamicItemID) || (fldType == EBillFieldType.ebftDateInt)) {
			return java.sql.Types.INTEGER;
		} else if ((fldType == EBillFieldType.ebftVarchar) || (fldType == EBillFieldType.ebftAttachment) || (fldType == EBillFieldType.ebftMultiItemID)) {
			return java.sql.Types.VARCHAR;
		} else if (fldType == EBillFieldType.ebftDecimal) {
			return java.sql.Types.DECIMAL;
		} else if (fldType == EBillFieldType.ebftPrice) {
			return java.sql.Types.DECIMAL;
		} else if ((fldType == EBillFieldType.ebftAmount) || (fldType == EBillFieldType.ebftMoney)) {
			return java.sql.Types.DECIMAL;
		} else if (fldType == EBillFieldType.ebftDate) {
			return java.sql.Types.DATE;
		} else if (fldType == EBillFieldType.ebftTimeStamp) {
			return java.sql.Types.TIMESTAMP;
		} else {
			// Kinds not listed above, including ebftBillType, ebftItemProp and ebftMtlExProp,
			// return -1.
			return -1;
		}
	}

	public static String joinFilter(String filter1, String filter2) {
		// Delegates to StringUtil.GetJoinSQL.
		return StringUtil.GetJoinSQL(filter1, filter2);
	}

	/**
	 * 生成Where条件, 综合各种数据库的差异性
	 * 
	 * @param nDBType
	 *            数据库类型, 为1时每700个ID拆分为一个IN条件
	 * @param sDBColumn
	 * @param sIDs
	 * @return
	 */
	public static String genWhereClause(int nDBType, String sDBColumn, String sIDs) {
		String sWhereClause = "";
		// With code 1 the comma-separated id list is split into IN groups joined by OR, so that no
		// single IN list holds more than 700 ids.
		if (nDBType == 1) {
			// Matches 700 consecutive digit runs, each followed by a comma, so a chunk is taken
			// only while more ids follow it; the final id has no comma and always lands in the
			// remainder.
			String sReg = "([0-9]+,){700}";
			Pattern pat = Pattern.compile(sReg);
			Matcher mt = pat.matcher(sIDs);
			int nEnd = 0;
			// find(nEnd) resumes where the previous chunk ended. With 1500 ids this gives two
			// 700-id chunks and a 100-id remainder, so three IN groups; exactly 700 ids give no
			// match and a single IN.
			while (mt.find(nEnd)) {
				nEnd = mt.end();
				String s = mt.group(0);
				// Drops the chunk's trailing comma.
				s = s.substring(0, s.length() - 1);
				sWhereClause += " OR " + sDBColumn + " IN(" + s + ")";
			}

			// Whatever follows the last chunk, or the whole string when nothing matched.
			String sLast = sIDs.substring(nEnd);
			if (sLast.length() > 0) {
				sWhereClause += " OR " + sDBColumn + " IN(" + sLast + ")";
			}

			if (sWhereClause.length() > 0) {
				// Strips the leading " OR " (four characters) from the first group.
				sWhereClause = sWhereClause.substring(4);
			}
		} else {
			// Other codes put every id in one IN, so an empty sIDs gives col IN().
			sWhereClause = sDBColumn + " IN(" + sIDs + ")";
		}

		// The outer parentheses keep the OR-ed groups together when the clause is combined with
		// AND; with code 1 and an empty sIDs the result is just ().
		return ("(" + sWhereClause + ")");
	}
}
