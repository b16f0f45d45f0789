/*
 * Converts between semicolon-separated strings and lists or arrays of bill fields, strings,
 * numbers, booleans and field triggers, normalizes a raw value to the Java type a bill field's
 * declared type expects, finds a public method by name through reflection, and builds a vertical
 * layered relation from a multi-dictionary table's layers. All members are static and share no
 * state. Parsers and writers come in pairs, so a value written by GetTBillFieldtriggerArrayStr or
 * GetFieldArrayStr can be read back by the matching parser. ConvertValue gets its rounding rule
 * from getMetaFieldRoundingMode and its number tests from isNumeric, isBoolean and parInteger.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevel;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.layer.type.ELayerDirection;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ClobUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.GenericTypeValidator;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class BillHelper {
	/**
	 * Returns null for a null or empty string; otherwise each segment becomes one entry, in order,
	 * looked up by key in the given collection.
	 */
	public static List<BillMetaField> GetFieldArrayFromStr(String str, BillMetaFieldCollection fields) {
		if (str == null || str.length() == 0)
			return null;

		List<BillMetaField> result = new ArrayList<BillMetaField>();
		String[] elms = StringUtil.splitHasNVL(str, ";");
		for (int i = 0, length = elms.length; i < length; i++) {
			result.add(fields.Item(elms[i]));
		}

		return result;
	}

	/**
	 * Same parsing as GetFieldArrayFromStr, except that each key is resolved through ItemNotNull
	 * instead of Item.
	 */
	public static List<BillMetaField> GetFieldArrayFromStrNotNull(String str, BillMetaFieldCollection fields) {
		if (str == null || str.length() == 0)
			return null;

		List<BillMetaField> result = new ArrayList<BillMetaField>();
		String[] elms = StringUtil.splitHasNVL(str, ";");
		for (int i = 0, length = elms.length; i < length; i++) {
			result.add(fields.ItemNotNull(elms[i]));
		}

		return result;
	}

	/**
	 * Fills the caller's list in place and clears it first, so an empty string leaves it empty;
	 * str must not be null.
	 */
	public static void GetFieldArrayFromStr(String str, BillMetaFieldCollection fields, ArrayList<BillMetaField> v) {
		v.clear();
		if (str.length() == 0)
			return;
		String[] elms = StringUtil.splitHasNVL(str, ";");
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(fields.Item(elms[i]));
		}
	}

	/**
	 * A null entry still writes an empty segment, so positions are kept: fields A, null, B give
	 * "A;;B". The leading separator is cut off at the end, and an empty list gives "".
	 */
	public static String GetFieldArrayStr(List<BillMetaField> v) {
		if (v == null)
			return "";
		String ret = "";
		for (BillMetaField fld : v) {
			if (fld != null) {
				ret = ret + ";" + fld.Key;
			} else {
				ret = ret + ";";
			}
		}
		if (ret.length() > 0) {
			ret = ret.substring(1);
		}
		return ret;
	}

	/**
	 * String.split drops trailing empty pieces, so "a;b;" yields two entries, not three.
	 */
	public static void GetStringArrayFromStr(String str, ArrayList<String> v) {
		v.clear();
		if (str == null || str.length() == 0) {
			return;
		}

		String[] elms = str.split(";");
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(elms[i]);
		}
	}

	/**
	 * Unlike the list-filling overload, this returns null instead of an empty list when there is
	 * nothing to add.
	 */
	public static ArrayList<String> GetStringArrayListFromStr(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		String[] elms = str.split(";");
		int length = elms.length;
		// A string made only of separators, such as ";", splits to an empty array and so also
		// returns null.
		if (length == 0) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			result.add(elms[i]);
		}

		return result;
	}

	/**
	 * Interning makes repeated keys share one String instance; the list is cleared first and stays
	 * empty for null or empty input.
	 */
	public static void GetInternStringArrayFromStr(String str, ArrayList<String> v) {
		v.clear();
		if (str == null || str.length() == 0) {
			return;
		}

		String[] elms = str.split(";");
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(elms[i].intern());
		}
	}
	public static ArrayList<String> GetInternStringArrayFromStr(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		String[] elms = str.split(";");
		int length = elms.length;
		if (length == 0) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			result.add(elms[i].intern());
		}

		return result;
	}
	/**
	 * The separator is a regular expression handed to String.split, so characters such as "." or
	 * "|" must be escaped; every piece is upper-cased.
	 */
	public static void GetStringArrayFromStr(String str, ArrayList<String> v, String sSpit) {
		v.clear();
		if (str.length() == 0) {
			return;
		}
		String[] elms = str.split(sSpit);
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(elms[i].toUpperCase());
		}
	}

	/**
	 * Empty input gives null rather than an empty array; a null string throws.
	 */
	public static String[] GetStringArrayFromStr(String str) {
		if (str.length() == 0) {
			return null;
		} else {
			String[] v = str.split(";");
			return v;
		}
	}

	/**
	 * Interns each piece in place inside the array that split returned.
	 */
	public static String[] GetInternStringsFromStr(String str) {
		if (str.length() == 0) {
			return null;
		} else {
			String[] v = str.split(";");
			for (int i = 0, length = v.length; i < length; i++) {
				v[i] = v[i].intern();
			}
			return v;
		}
	}

	public static String GetStringArrayStr(String[] v) {
		return StringUtil.join(v, ";");
	}

	public static String GetStringArrayStr(ArrayList<String> v) {
		return StringUtil.join(v, ";");
	}

	public static String GetStringArrayBoolean(ArrayList<Boolean> v) {
		return StringUtil.join(v, ";");
	}

	/**
	 * A null entry is written as "False", so {true, null} gives "True;False"; a null array gives
	 * null and an empty array gives "".
	 */
	public static String GetStringArrayBoolean(Boolean[] v) {
		String sReturn = "";

		if (v == null)
			return null;

		for (Boolean s : v) {
			if (s != null && s) {
				sReturn = sReturn + "True;";
			} else {
				sReturn = sReturn + "False;";
			}
		}

		if (sReturn.length() != 0)
			sReturn = sReturn.substring(0, sReturn.length() - 1);
		return sReturn;
	}

	/**
	 * Each segment must parse as a float, or Float.parseFloat throws NumberFormatException.
	 */
	public static void GetFloatArrayFromStr(String str, ArrayList<Float> v) {
		v.clear();
		if (str.length() == 0) {
			return;
		}
		String[] elms = StringUtil.split(str, ";");
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(Float.parseFloat(elms[i]));
		}
	}

	public static String GetFloatArrayStr(ArrayList<Float> v) {
		return StringUtil.join(v, ";");

	}

	/**
	 * Values of 1 or more, or below 0, are truncated to their integer part, while values in [0, 1)
	 * keep their float text: 2.7, 0.5 and -1.5 give "2;0.5;-1".
	 */
	public static String GetIntArrayStr(ArrayList<Float> v) {
		int count = v.size();
		String str = "";
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				str = str + ";";
			}
			if (v.get(i) >= 1 || v.get(i) < 0)// 整数
				str = str + v.get(i).intValue();
			else
				str = str + v.get(i);
		}
		return str;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so "1" or "yes" become false.
	 */
	public static Boolean[] GetBooleansFromStr(String str) {
		if (str.length() == 0) {
			return null;
		} else {
			String[] elms = str.split(";");
			int length = elms.length;
			Boolean[] ret = new Boolean[length];
			for (int i = 0; i < length; i++) {
				ret[i] = Boolean.parseBoolean(elms[i]);
			}
			return ret;
		}
	}

	public static void GetBooleanArrayFromStr(String str, ArrayList<Boolean> v) {
		v.clear();
		if (str.length() == 0) {
			return;
		}
		String[] elms = str.split(";");
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(Boolean.parseBoolean(elms[i]));
		}
	}

	public static String GetIntegerArrayStr(ArrayList<Integer> v) {
		return StringUtil.join(v, ";");
	}

	public static String GetIntegerArrayStr(Integer[] v) {
		return StringUtil.join(v, ";");
	}

	/**
	 * Blank or null input gives an empty int array, not null as in the other parsers.
	 */
	public static int[] getIntArrayFromStr(String str) {
		if (StringUtil.isBlankOrNull(str)) {
			return new int[0];
		}
		String[] elms = str.split(";");
		int len = elms.length;
		int[] result = new int[len];
		for (int i = 0; i < len; i++) {
			result[i] = VarUtil.toInt(elms[i]);
		}
		return result;
	}

	public static void GetIntegerArrayFromStr(String str, ArrayList<Integer> v) {
		v.clear();
		if (str.length() == 0) {
			return;
		}

		String[] elms = str.split(";");
		for (int i = 0, length = elms.length; i < length; i++) {
			v.add(VarUtil.toInt(elms[i]));
		}
	}

	/**
	 * Returns null for an empty string and throws for a null one.
	 */
	public static Integer[] GetIntegersFromStr(String str) {
		if (str.length() == 0) {
			return null;
		}
		String[] elms = str.split(";");
		int length = elms.length;
		Integer[] result = new Integer[length];
		for (int i = 0; i < length; i++) {
			result[i] = VarUtil.toInt(elms[i]);
		}
		return result;

	}

	/**
	 * Each trigger is split at the first "=" only when it comes before any "(": "Qty = Price(a=b)"
	 * gives target "Qty" and trigger "Price(a=b)", while "Sum(a=b)" has no target and keeps the
	 * whole text untrimmed.
	 */
	public static TBillFieldTrigger[] GetTBillFieldtriggerArrayFromStr(String s) {
		if (s == null || s.length() == 0)
			return null;
		String[] elms = splitExpressionStringBySemicolon(s);
		int lCount = elms.length;
		if (lCount == 0)
			return null;
		TBillFieldTrigger[] triggers = new TBillFieldTrigger[lCount];
		int j = 0;
		int k = 0;
		for (int l = 0; l < lCount; l++) {
			TBillFieldTrigger trigger = new TBillFieldTrigger();
			triggers[l] = trigger;
			j = elms[l].indexOf("=", 0);
			k = elms[l].indexOf("(", 0);
			// An "=" that first appears inside a call's parentheses belongs to the expression, so
			// the element has no target field.
			if (j > -1 && (k == -1 || k > j))// 等号出现在左括号之前时，等号左边为目标字段
			{
				trigger.TgtFldKey = elms[l].substring(0, j).trim().intern();
				trigger.Trigger = elms[l].substring(j + 1, elms[l].length()).trim().intern();
			} else {
				// An empty target is written back as "=trigger" by GetTBillFieldtriggerArrayStr,
				// which this parser reads again as an empty target, so the pair round-trips.
				trigger.TgtFldKey = "";
				trigger.Trigger = elms[l].intern();
			}
		}
		return triggers;
	}

	// 解析表达式字符串，通过分号进行分割。(1)忽略引号中的分号，引号中两个连续引号表示一个引号 (2)
	// 也忽略括号和花括号中的分号
	// bb= aaa(";") + ";" +aaa(abs(left(a1;a2)));
	private static String[] splitExpressionStringBySemicolon(String s) {
		// Returns null for null or empty input, so callers must test for null before reading the
		// length of the result.
		if (s == null || s.length() == 0)
			return null;

		List<String> result = new ArrayList<>();

		int length = s.length();
		boolean inQuot = false; // 是不是在引号中
		int curlyBraceDepth = 0; // 花括号深度，如果深度为0，则可以查找分号
		int braceDepth = 0; // 括号深度，如果深度为0，则可以查找分号
		int lastPos = 0; // 当前片段的起始位置
		for (int i = 0; i < length; i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '"':
				// 引号中连续两个引号为转义，跳过
				if (inQuot && ((i < length - 1 && s.charAt(i + 1) == '"'))) {
					// Inside quotes a doubled quote is an escaped quote: the second one is skipped
					// and the quoted state is left unchanged.
					i++;
				} else if (curlyBraceDepth == 0) {
					inQuot = !inQuot;
				}
				break;
			case ';':
				// Cuts a piece only at top level: "aa();=bb(1;2;3)" gives "aa()" and "=bb(1;2;3)".
				if (!inQuot && curlyBraceDepth == 0 && braceDepth == 0) {
					result.add(s.substring(lastPos, i));
					lastPos = i + 1;
					break;
				}
				break;
			case '(':
				if (!inQuot && curlyBraceDepth == 0) {
					braceDepth++;
				}
				break;
			case ')':
				// The depth guard ignores an unmatched closing parenthesis, so it can never make
				// the depth negative and open a split early.
				if (!inQuot && curlyBraceDepth == 0 && braceDepth > 0) {
					braceDepth--;
				}
				break;
			case '{':
				if (!inQuot) {
					curlyBraceDepth++;
				}
				break;
			case '}':
				if (!inQuot && curlyBraceDepth > 0) {
					curlyBraceDepth--;
				}
				break;
			default:
				break;
			}
		}
		// A trailing semicolon leaves lastPos equal to the length, so no empty last piece is
		// added: ";aa();" gives "" and "aa()".
		if (lastPos < length) {
			result.add(s.substring(lastPos, length));
		}

		return result.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
	}

	/**
	 * Prints the split result for sample expressions, including nested braces, escaped quotes and
	 * unbalanced brackets, so the splitter can be checked by eye.
	 */
	public static void main(String[] args) {
		println(splitExpressionStringBySemicolon("aa"));
		println(splitExpressionStringBySemicolon("aa();=bb()"));
		println(splitExpressionStringBySemicolon(";aa();=bb();"));
		println(splitExpressionStringBySemicolon("aa();=bb(1;2;3)"));
		println(splitExpressionStringBySemicolon("aa();=bb(1;2;3);cc({;;;})+{;}+{{;}}+{{};}+{;{}}+\";\"+\";\"\"\"+\"\"\";\""));
		println(splitExpressionStringBySemicolon("aa();=bb(1;2;3);cc(;)+dd(();)+dd(;())"));
		println(splitExpressionStringBySemicolon("aa();=bb(1;2;3);cc({);})"));
	}

	private static void println(String[] ss) {
		System.out.println(Arrays.asList(ss));
	}

	/**
	 * Returns null for null or empty input; each trigger is written as "target=trigger", even when
	 * the target is empty.
	 */
	public static String GetTBillFieldtriggerArrayStr(TBillFieldTrigger[] Triggers) {
		if (Triggers == null || Triggers.length == 0)
			return null;
		String s = "";
		int count = Triggers.length;
		for (int i = 0; i < count; i++) {
			s += ";" + Triggers[i].TgtFldKey + "=" + Triggers[i].Trigger;
		}
		return s.substring(1);
	}

	/**
	 * Builds a decimal format pattern: scale 2 gives "#0.00", and a scale of 0 or below gives
	 * "#0".
	 */
	public static String getScaleFormat(int lDeScale) {
		String f = "#0";
		String decimalZeros = "";
		for (int i = 0; i < lDeScale; i++) {
			decimalZeros += "0";
		}
		if (decimalZeros.length() > 0)
			f += ("." + decimalZeros);
		return f;
	}

	public static Object ConvertValue(Object v, BillMetaField oFld) {
		return ConvertValue(v, oFld, false);
	}

	/**
	 * Maps a raw value to the type expected by the field's type and returns it; a null field gives
	 * null, and types not handled below return the value unchanged.
	 */
	public static Object ConvertValue(Object v, BillMetaField oFld, boolean trans2UI) {
		if (oFld == null)
			return null;
		// Item-property fields are converted by the type of the property they point to.
		EBillFieldType eFldType = oFld.FieldType;
		if (eFldType == EBillFieldType.ebftItemProp) {
			EBillFieldType eItemPropFldType = oFld.ItemPropFldType();
			eFldType = eItemPropFldType;
		}

		if (eFldType == EBillFieldType.ebftPrice || eFldType == EBillFieldType.ebftDecimal || eFldType == EBillFieldType.ebftAmount || eFldType == EBillFieldType.ebftMoney) {
			int lDeScale = oFld.DecScale;
			RoundingMode mode = getMetaFieldRoundingMode(oFld);

			// A value that cannot be converted becomes zero, then it is rounded to the field's
			// scale: "3.14159" at scale 2, half-up, gives 3.14.
			BigDecimal d;
			try {
				d = VarUtil.toBigDecimal(v);
			} catch (Throwable e1) {
				d = BigDecimal.ZERO;
			}

			return d.setScale(lDeScale, mode);
		} else if (eFldType == EBillFieldType.ebftInt || eFldType == EBillFieldType.ebftBillType || eFldType == EBillFieldType.ebftSelect|| eFldType == EBillFieldType.ebftRowNo || eFldType == EBillFieldType.ebftBillID
				|| eFldType == EBillFieldType.ebftBillDtlID) {
			// For integer-like fields null gives 0, a record status gives its integer code,
			// numbers and boolean text go through parInteger, and anything else becomes 0.
			if (v == null)
				return 0;
			if (v instanceof EDictRecStatus) {
				return ((EDictRecStatus) v).toInteger();
			}
			if (isNumeric(v) || isBoolean(v))
				v = parInteger(v);
			else
				v = 0;
		} else if (eFldType == EBillFieldType.ebftStatus) {

			// A blank or non-numeric status is stored as the delete status.
			if (StringUtil.isBlankOrNull(v)) {
				v = DataConstant.LNG_STATUS_DELETE;
			} else if (v instanceof EDictRecStatus) {
				v = ((EDictRecStatus) v).toInteger();
			} else if (isNumeric(v)) {
				v = VarUtil.toInt(v);
			} else {
				v = DataConstant.LNG_STATUS_DELETE;
			}
		} else if (eFldType == EBillFieldType.ebftItemID || eFldType == EBillFieldType.ebftDynamicItemID) {
			// Item ids use -1 for null, a blank string or the text "true".
			if (v == null)
				return -1;
			if ((v instanceof String) && StringUtil.isBlankOrNull(v))// 字符串判空
				return -1;
			if (Boolean.parseBoolean(v.toString()))// 支持布尔值
				return -1;
			// An Integer array is not expected here; the assertion flags it, and the array is
			// returned unchanged.
			if (v instanceof Integer[]) {
				DebugUtil.asert(false);
				return v;
			}
			// A list of ids separated by ";" or "," becomes an int array: "3;4,5" is rewritten to
			// "3,4,5" and then split.
			if ((v instanceof String) && (v.toString().indexOf(";") >= 0 || v.toString().indexOf(",") >= 0)) {
				String sTempValue = StringUtil.replaceAll((String) v, ";", ",");
				return VarUtil.toIntArray(StringUtil.split(sTempValue, ","));
			} else {
				v = parInteger(v);
			}
		} else if (eFldType == EBillFieldType.ebftMultiItemID) {
			// Null gives an empty array and a non-empty string gives an id array; a BigDecimal or
			// Double becomes one int, and every other value, including an empty string or an
			// Integer array, is returned as it came.
			if (v == null)
				return new Integer[0];

			if (v instanceof String && v.toString().length() > 0) {
				String sTempValue = StringUtil.replaceAll((String) v, ";", ",");
				return VarUtil.toIntArray(StringUtil.split(sTempValue, ","));
			} else if (v instanceof Integer[]) {
				Integer[] array = (Integer[]) v;
				if (array.length == 0) {
				}
			} else if (v instanceof BigDecimal) {
				return VarUtil.toInt(v);
			} else if (v instanceof Double) {

				return VarUtil.toInt(v);
			}

		} else if (eFldType == EBillFieldType.ebftVarchar || eFldType == EBillFieldType.ebftAttachment || eFldType == EBillFieldType.ebftMtlExProp || eFldType == EBillFieldType.ebftGTree) {
			// A whole-number Double is stored as its integer, so 5.0 becomes "5"; otherwise the
			// exact decimal value of the double is used as text.
			if (v instanceof Double) {
				BigDecimal exact = new BigDecimal((Double) v);
				int intPart = exact.intValue();
				if (VarUtil.toDouble(v) == intPart)
					v = intPart;
				else
					v = exact.toString();
			}

			if (v != null && v instanceof Object[]) {
				v = StringUtil.join((Object[]) v, ";");
			} else if (v != null && v instanceof Clob) {
				// If the Clob cannot be read, the stack trace is printed and the value stays the
				// Clob object.
				try {
					v = ClobUtil.clob2String((Clob) v);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				v = (v == null ? "" : v.toString());
			}
		} else if (eFldType == EBillFieldType.ebftBool) {
			// Null becomes false; "True" or "False" in any case is parsed, a number is true when
			// it is non-zero, and anything else is false.
			if (v == null) {
				v = false;
			}
			if (isBoolean(v)) {
				if (v.toString().equalsIgnoreCase("True") || v.toString().equalsIgnoreCase("False"))
					v = Boolean.valueOf(v.toString());
				else
					v = (VarUtil.toInt(v) == 0 ? false : true);
			} else {
				v = false;
			}
		} else if (eFldType == EBillFieldType.ebftDate) {
			// For display an empty string is kept as "", so the date field shows blank instead of
			// a converted null.
			if(trans2UI && v != null && v instanceof String &&  ( (String)v ).isEmpty()) {
				return "";
			}
			
			v = VarUtil.toDate(v);
			// Formatting to "yyyyMMdd" and parsing it back drops the time of day and keeps only
			// the date.
			if(v != null) {
				v = DateUtil.getDate(DateUtil.format(v, "yyyyMMdd"), "yyyyMMdd");
			}
		} else if (eFldType == EBillFieldType.ebftTimeStamp) {
			v = VarUtil.toTimestamp(v);
		} else if (eFldType == EBillFieldType.ebftCluster) {
			v = VarUtil.toInt(v);
		} else if (eFldType == EBillFieldType.ebftDateInt) {
			// An empty string returns ""; a dash-separated date string is turned into eight digits
			// in yyyyMMdd order before the integer step below.
			if(v != null && v instanceof String) {
				if(( (String)v ).isEmpty()) {
					return "";
				} else {
					
					String s = (String)v;
					if (s.indexOf("-") >= 0 && StringUtil.isDate(s)) {
						Date dv = GenericTypeValidator.formatDate(s, null);
						v = DateUtil.format(dv, "yyyyMMdd");
					}					
				}
			}
			if ( v instanceof Date){
				v = DateUtil.format((Date) v, "yyyyMMdd");
			}
			
			// Null gives 0; otherwise a numeric result becomes an int such as the yyyyMMdd number,
			// and any other value gives 0.
			if(v == null) {
				return 0;
			}			
			v = (isNumeric(v) || isBoolean(v) ? parInteger(v) : 0);	
		}

		return v;
	}

	/**
	 * The field's rounding text is compared case-insensitively; a value matching none of the
	 * checked words falls back to HALF_UP.
	 */
	public static RoundingMode getMetaFieldRoundingMode(BillMetaField oFld) {
		RoundingMode mode = RoundingMode.HALF_UP;
		if (oFld.RoundingMode.equalsIgnoreCase("down"))
			mode = RoundingMode.DOWN;
		else if (oFld.RoundingMode.equalsIgnoreCase("celling"))
			mode = RoundingMode.CEILING;
		else if (oFld.RoundingMode.equalsIgnoreCase("halfeven"))
			mode = RoundingMode.HALF_UP;
		else if (oFld.RoundingMode.equalsIgnoreCase("halfup")) {
		}
		return mode;
	}

	/**
	 * Any numeric value also counts as boolean, so parInteger and the bool branch treat a number
	 * as zero or non-zero.
	 */
	public static boolean isBoolean(Object v) {
		if (v != null && (v.toString().equalsIgnoreCase("True") || v.toString().equalsIgnoreCase("False") || isNumeric(v))) {
			return true;
		}
		return false;
	}

	public static boolean isNumeric(Object v) {
		return StringUtil.isNumeric(v);
	}

	/**
	 * Numeric strings are parsed, "True" gives 1 and "False" gives 0, other strings give null,
	 * common number and Boolean types are narrowed to int, and any other type throws.
	 */
	public static Integer parInteger(Object v) {
		if (v instanceof String) {
			if (isNumeric(v))
				return VarUtil.toInt(v);
			else if (isBoolean(v)) {
				String str = (String) v;
				if (str.equalsIgnoreCase("True")) {
					return 1;
				} else
					return 0;
			} else
				return null;
		} else if (v instanceof Boolean)
			return ((Boolean) v ? 1 : 0);
		else if (v instanceof Double)
			return ((Double) v).intValue();
		else if (v instanceof BigDecimal)
			return ((BigDecimal) v).intValue();
		else if (v instanceof Long)
			return ((Long) v).intValue();
		else if (v instanceof Short)
			return ((Short) v).intValue();
		else if (v instanceof Integer)
			return (Integer) v;
		else
			throw new RuntimeException("类型转化错误,v:" + v);
	}

	/**
	 * Returns the number of parts; the reference is set only when there is at least one part, and
	 * is otherwise left as it was.
	 */
	public static Integer getLongArrayFromStr(String s, RefParameter<Integer[]> refaLongs) {
		String[] parts = StringUtil.split(s, ";");

		Integer size = parts.length;

		if (size == 0)
			return 0;

		Integer[] aLongs = new Integer[size];
		Integer l = 0;
		while (l < size) {
			aLongs[l] = VarUtil.toInt(parts[l]);
			l++;
		}

		refaLongs.setValue(aLongs);

		return size;
	}

	public static String[] SplitSemicolonParse(String s) {
		return StringUtil.splitVB(s, ";");
	}

	/**
	 * 
	 * @param cls
	 *            类
	 * @param methodName
	 *            方法名
	 * @param paras
	 *            入参
	 * @return 返回所在方法名的方法
	 */
	public static Method getMethod(Class<?> cls, String methodName, Object[] paras) {
		// Matches on the simple or the class-qualified name, ignoring case, and on parameter count
		// only, so the first overload with that count wins.
		String clsName = cls.getName();
		Method[] methods = cls.getMethods();

		for (int index = 0; index < methods.length; index++) {
			Method method = methods[index];
			Class<?>[] parameterTypes = method.getParameterTypes();
			String name = method.getName();
			String longName = clsName + "." + name;

			// Parameter types are not checked, and getMethods returns methods in no set order, so
			// overloads with the same count are not told apart; paras must not be null.
			if ((name.equalsIgnoreCase(methodName) || longName.equalsIgnoreCase(methodName)) && parameterTypes.length == paras.length) {
				return method;
			}

		}
		return null;
	}
	
	/**
	 * Returns null unless the table is a multi-dictionary table; the first layer fills the root
	 * item and each later layer hangs as a child level under the one before it.
	 */
	public static LayerMetaLinkedRelation MultiDict2LayerMeta(BillMetaLinkedTable metaTable) {
		if (metaTable.TableType != EBillTableType.ebttMultiDictionary)
			return null;

		LayerMetaLinkedRelation metaLayer = new LayerMetaLinkedRelation(metaTable.Key, metaTable.Caption);
		metaLayer.Direction = ELayerDirection.VERTICAL;
		metaLayer.Height = 800;
		metaLayer.Width = 150;

		LayerMetaItem rootLayerItem = metaLayer.getRootLayerItem();
		rootLayerItem.StartX = 35;
		rootLayerItem.StartY = 160;
		rootLayerItem.Height = 25;
		rootLayerItem.Width = 80;

		// preLayerItem is set at the end of the first pass, before the first child level uses it.
		LayerMetaItem curLayerItem = rootLayerItem;
		LayerMetaItem preLayerItem = null;
		LayerMetaLevel level = null;
		int levelIndex = 1;

		int count = 0;
		// Without layers, the relation with only its root geometry is returned.
		if (metaTable.MetaDicLayers != null) {
			count = metaTable.MetaDicLayers.Count();
		} else {
			return metaLayer;
		}

		for (BillMetaDictionaryLayer dicLayer : metaTable.MetaDicLayers.values()) {

			dicLayer2LayerItem(dicLayer, curLayerItem);
			if (curLayerItem != rootLayerItem) {// 多个层级关系的
				level = new LayerMetaLevel();
				level.LevelIndex = levelIndex;
				curLayerItem.setLevelIndex(levelIndex);
				level.layerItems.Add(curLayerItem);
				preLayerItem.childLayerLevels.Add(level);

				level.Height = 800;
				level.Width = 150;
				// Each level shifts right by 150: with three layers, level 1 starts at 150 with
				// its item at 185, and level 2 at 300 with its item at 335.
				level.StartX = 150 * levelIndex;
				curLayerItem.StartX = level.StartX + 35;
				curLayerItem.StartY = 160;
				curLayerItem.Height = 25;
				curLayerItem.Width = 80;

				// Only the last layer is marked primary; with three layers that is level 2, and
				// with one layer no item is marked.
				if (levelIndex == count - 1) {
					curLayerItem.IsPrimary = true;
				}
				levelIndex++;
			}
			preLayerItem = curLayerItem;
			// A fresh item is made for the next layer; the one made after the last layer is never
			// used.
			curLayerItem = new LayerMetaItem();
		}
		return metaLayer;
	}
	
	/**
	 * Copies key, data source and reference field, and maps the layer's codes to layer enums;
	 * PrimaryType 0 is a dictionary whose caption comes from its meta table, and any other type is
	 * a constant captioned with its key.
	 */
	private static void dicLayer2LayerItem(BillMetaDictionaryLayer dicLayer, LayerMetaItem layerItem) {
		layerItem.Key = dicLayer.Key;
		if(dicLayer.PrimaryType == 0) {
			layerItem.SourceType = ELayerSourceType.DICT;
			layerItem.Caption = BillUIHelp.getMetaTable(dicLayer.PrimaryDef).Caption;
		} else {
			layerItem.SourceType = ELayerSourceType.CONST;
			layerItem.Caption = dicLayer.Key;
		}
		layerItem.DataSource = dicLayer.PrimaryDef;
		// Refer type 0 is point, 1 is contained, and any other code is none.
		if(dicLayer.ReferType == 0) {
			layerItem.ReferType = ELayerReferType.POINT;
		} else if(dicLayer.ReferType == 1) {
			layerItem.ReferType = ELayerReferType.CONTAINED;
		} else {
			layerItem.ReferType = ELayerReferType.NONE;
		}
		layerItem.ReferField = dicLayer.RefFieldKey;
		
		// Show style 1, 3 and 2 map to normal, no tree and part tree; any other style leaves
		// ShowType unchanged.
		if (dicLayer.getDicShowStyle() == 1) {
			layerItem.ShowType = ELayerShowType.NORMAL;
		} else if (dicLayer.getDicShowStyle() == 3) {
			layerItem.ShowType = ELayerShowType.NOTREE;
		} else if (dicLayer.getDicShowStyle() == 2) {
			layerItem.ShowType = ELayerShowType.PARTTREE;
		}
	}
}
