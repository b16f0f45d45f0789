package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Writes bill field values into the current row of a rowset. Values are converted to the column's
 * SQL type first.
 */
public final class BillDataAgent extends Object {

	BillMetaLinkedTable linkedTable	= null;
	BKRowSet					rowSet		= null;
	int							tableIndex	= 0;
	BillMetaFieldCollection metaFields = null;
	private BillKey2ID billKeyResolver = null;
	private Env env;

	public BillDataAgent(BillMetaLinkedTable table, BKRowSet rowSet, int index, BillKey2ID key2id, Env env) {
		// The index must be positive. metaFields stays null when the table has no prop item for
		// that index.
		if ((table != null) && (rowSet != null) && (index > 0)) {
			this.linkedTable = table;
			this.rowSet = rowSet;
			this.tableIndex = index;
			BillMetaTablePropItem item = table.getTablePropItem(index);

			if (item != null) { this.metaFields = item.getMetaFields(); }
			this.billKeyResolver = key2id;
			this.env = env; }
		else { throw new BKError("DataAgent 初始化参数错误！"); }
	}

	public final void insertRow() {
		try {this.rowSet.bkInsertRow(); }
		catch (Throwable throwable) { throw sneakyThrow(throwable); }
	}

	/**
	 * Turns comma-separated dictionary ids into their codes. For example, "3,5.0" gives "A,B" when
	 * both have codes, and ids without a code are dropped. Each id is parsed as a double first, so
	 * "5.0" is accepted.
	 */
	String idsToCodes(String key, String s) {
		String s1 = "";

		if (!StringUtil.isBlankOrNull(s)) {
			String as[] = s.split(",");
			Integer ainteger[] = new Integer[as.length];

			for (int i = 0; i < ainteger.length; i++) {
				ainteger[i] = Double.valueOf(as[i]).intValue();
				String s3 = this.getDictionaryCode(key, ainteger[i].intValue());

				if (!StringUtil.isBlankOrNull(s3)) { s1 = s1 + s3 + ","; }
			}
		}

		if (!StringUtil.isBlankOrNull(s1)) { s1 = removeTrailingComma(s1); }
		return s1;
	}

	/**
	 * Drops the last character, whatever it is. Callers only pass strings that end with a comma,
	 * and an empty string is returned unchanged.
	 */
	public static String removeTrailingComma(String s) {
		if (s.length() > 0) { s = s.substring(0, s.length() - 1); }
		return s;
	}

	String getDictionaryCode(String key, int id) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(this.env, key);
		Object obj = dict.getFieldValue(id, "Code");
		String s2 = null;

		// Returns null when the dictionary has no Code value for the id.
		if (obj != null) { s2 = obj.toString(); }
		return s2;
	}

	private int locateDictionaryId(String s, String s1) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(this.env, s);
		// Matches by Code first and falls back to Name. A negative result means neither matched.
		int i = dict.locate(s1, "Code", null, EnumItemMatchMask.eimmNormalSelect);

		if (i < 0) { i = dict.locate(s1, "Name", null, EnumItemMatchMask.eimmNormalSelect); }
		return i;
	}

	public final int getFieldIndex(String key) {
		for (int i = 0; i < this.metaFields.Count(); i++) {
			// The match ignores case. The first matching key wins.
			if (this.metaFields.Item(i).Key.equalsIgnoreCase(key)) { return i; }
		}
		return -1;
	}

	public final void setFieldValue(int index, Object obj) {
		try {
			if ((index >= 0) && (index < this.metaFields.Count())) {
				BillMetaField field	= this.metaFields.Item(index);
				String				s2		= field.DBColumnName;
				if (StringUtil.isBlankOrNull(s2)) { throw new BKError("域对应数据库字段为空"); }

				// Dictionary fields store ids, so codes or names are resolved before type
				// conversion. Any value that is not a String becomes null.
				if ((field.ControlType == EControlType.etDICTIONARY) && !StringUtil.isBlankOrNull(field.getItemKey()) && !StringUtil.isBlankOrNull(field.getItemPropKey())) {
					if (field.FieldType == EBillFieldType.ebftMultiItemID) {
						if (obj instanceof String) { obj = this.codesToIds(field.getItemKey(), (String) obj); }
						else { obj = null; } }
					else if (field.FieldType == EBillFieldType.ebftItemID) {
						if (obj instanceof String) { obj = this.locateDictionaryId(field.getItemKey(), (String) obj); }
						else { obj = null; } } }

				int	column	= this.rowSet.getColumIndexByColumnName(s2);
				int	type	= this.rowSet.getColumnType(column);

				// The type codes match java.sql.Types: integer kinds, then character kinds, then
				// numeric kinds, then date and time.
				switch (type) {
					case -5:
					case 4:
					case 5: {
						Long long1 = null;
						if (obj != null) {
							// A String that is not an integer throws NumberFormatException. It is
							// rethrown unchecked below.
							if (obj instanceof String) { long1 = Long.parseLong((String) obj); }
							else if (obj instanceof Double) { long1 = ((Double) obj).longValue(); }
							else if (obj instanceof BigDecimal) { long1 = ((BigDecimal) obj).longValue(); }
							else if (obj instanceof Integer) { long1 = ((Integer) obj).longValue(); } }
						obj = long1;
					}
						break;
					case -1:
					case 1:
					case 12: {
						obj = toStringValue(obj);
					}
						break;
					case 2:
					case 3:
					case 6:
					case 7:
					case 8: {
						obj = VariantConvertor.toBigDecimal(obj);
					}
						break;
					case 91:
					case 92:
					case 93: {
						Timestamp timestamp = null;
						if (obj != null) {
							if (obj instanceof String) {
								Date date	= DateUtil.getDate((String) obj);
								timestamp	= new Timestamp(date.getTime()); }
							else if (obj instanceof Date) { timestamp = new Timestamp(((Date) obj).getTime()); } }
						obj = timestamp;
					}
						break;
					default:
						obj = toStringValue(obj);
				}

				this.rowSet.bkUpdateObject(column, obj);
			}
			else { throw new BKError("Field索引边界错误！"); }
		}
		catch (Throwable throwable) { throw sneakyThrow(throwable); }
	}

	public final void checkFieldIndex(int i) {
		if ((i >= 0) && (i < this.metaFields.Count())) {
			BillMetaField field	= this.metaFields.Item(i);
			String				s	= field.DBColumnName;
			if (StringUtil.isBlankOrNull(s)) { throw new BKError("域对应数据库字段为空"); }
		}
		else { throw new BKError("Field索引边界错误！"); }
	}

	private static String toStringValue(Object obj) throws Throwable {
		String s = null;
		if (obj != null) {
			if (obj instanceof String) { s = (String) obj; }
			else if (obj instanceof Integer) { s = obj.toString(); }
			else if (obj instanceof Double) {
				Double double1 = (Double) obj;

				if (double1 != null) {
					// Whole numbers lose the fraction, so 3.0 becomes "3" while 2.5 stays "2.5".
					if ((double1 - double1.intValue()) > 0) { s = double1.toString(); }
					else { s = Integer.toString(double1.intValue()); } } }
			else {
				if (obj instanceof BigDecimal) { return((BigDecimal) obj).toPlainString(); }
				if (obj instanceof Date) { s = DateUtil.getStringValueNew((Date) obj); } } }

		return s;
	}

	/**
	 * Blank entries and ids that are not positive are skipped. For example, "A,,B" gives "7,9"
	 * when A is 7 and B is 9.
	 */
	private String codesToIds(String itemKey, String codeStr) {
		String tmpStr = "";

		if (!StringUtil.isBlankOrNull(codeStr)) {
			String as[] = codeStr.split(",");
			Integer integer = -1;

			for (int i = 0; i < as.length; i++) {
				if (StringUtil.isBlankOrNull(as[i])) { continue; }
				integer = this.locateDictionaryId(itemKey, as[i]);

				if (integer > 0) { tmpStr = tmpStr + integer.toString() + ","; } } }

		if (!StringUtil.isBlankOrNull(tmpStr)) { tmpStr = removeTrailingComma(tmpStr); }
		return tmpStr;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, so checked exceptions pass through
		// undeclared. The return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
