/*
 * Writes values into the current row of a row set for one table of a bill, converting each value
 * to the column's type. Callers get a field position from getFieldIndex and then call
 * setFieldValue. That method first turns dictionary codes or names into ids, then coerces the
 * value by the row set's column type code before bkUpdateObject. Dictionary lookups go through
 * BKDictionarys with the stored Env. Any throwable is rethrown unchanged through sneakyThrow.
 */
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

public final class BillDataAgent extends Object {

	BillMetaLinkedTable linkedTable	= null;
	BKRowSet					rowSet		= null;
	int							tableIndex	= 0;
	BillMetaFieldCollection metaFields = null;
	private BillKey2ID billKeyResolver = null;
	private Env env;

	/**
	 * Throws BKError for a null table, a null row set or an index below 1. metaFields stays null
	 * when the table has no property item for the index.
	 */
	public BillDataAgent(BillMetaLinkedTable table, BKRowSet rowSet, int index, BillKey2ID key2id, Env env) {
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
	 * Turns comma-separated ids into comma-separated codes. Each part is parsed as a double and
	 * truncated, so "3.0,7" looks up ids 3 and 7. Ids without a code are dropped, and a part that
	 * is not a number throws NumberFormatException.
	 */
	String idsToCodes(String key, String ids) {
		String codes = "";

		if (!StringUtil.isBlankOrNull(ids)) {
			String idParts[] = ids.split(",");
			Integer idValues[] = new Integer[idParts.length];

			for (int i = 0; i < idValues.length; i++) {
				idValues[i] = Double.valueOf(idParts[i]).intValue();
				String code = this.getDictionaryCode(key, idValues[i].intValue());

				if (!StringUtil.isBlankOrNull(code)) { codes = codes + code + ","; }
			}
		}

		if (!StringUtil.isBlankOrNull(codes)) { codes = removeTrailingComma(codes); }
		return codes;
	}

	/**
	 * Drops the last character whatever it is; callers pass only strings ending in a comma. An
	 * empty string comes back unchanged.
	 */
	public static String removeTrailingComma(String s) {
		if (s.length() > 0) { s = s.substring(0, s.length() - 1); }
		return s;
	}

	String getDictionaryCode(String key, int id) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(this.env, key);
		Object value = dict.getFieldValue(id, "Code");
		String code = null;

		if (value != null) { code = value.toString(); }
		return code;
	}

	/**
	 * Matches the text against Code first and falls back to Name only when that gives a negative
	 * id, meaning not found.
	 */
	private int locateDictionaryId(String itemKey, String text) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(this.env, itemKey);
		int id = dict.locate(text, "Code", null, EnumItemMatchMask.eimmNormalSelect);

		if (id < 0) { id = dict.locate(text, "Name", null, EnumItemMatchMask.eimmNormalSelect); }
		return id;
	}

	/**
	 * Case-insensitive; returns the first matching position or -1, which setFieldValue rejects as
	 * out of range.
	 */
	public final int getFieldIndex(String key) {
		for (int i = 0; i < this.metaFields.Count(); i++) {
			if (this.metaFields.Item(i).Key.equalsIgnoreCase(key)) { return i; }
		}
		return -1;
	}

	public final void setFieldValue(int index, Object value) {
		try {
			if ((index >= 0) && (index < this.metaFields.Count())) {
				BillMetaField field	= this.metaFields.Item(index);
				String				columnName		= field.DBColumnName;
				if (StringUtil.isBlankOrNull(columnName)) { throw new BKError("域对应数据库字段为空"); }

				// Dictionary fields with both keys set expect text. A multi-id field turns a code
				// list into an id list, a single-id field locates one id, and any non-string value
				// becomes null.
				if ((field.ControlType == EControlType.etDICTIONARY) && !StringUtil.isBlankOrNull(field.getItemKey()) && !StringUtil.isBlankOrNull(field.getItemPropKey())) {
					if (field.FieldType == EBillFieldType.ebftMultiItemID) {
						if (value instanceof String) { value = this.codesToIds(field.getItemKey(), (String) value); }
						else { value = null; } }
					else if (field.FieldType == EBillFieldType.ebftItemID) {
						if (value instanceof String) { value = this.locateDictionaryId(field.getItemKey(), (String) value); }
						else { value = null; } } }

				int	column	= this.rowSet.getColumIndexByColumnName(columnName);
				int	type	= this.rowSet.getColumnType(column);

				// The column type code picks the coercion. Codes -5, 4 and 5 give a Long, so "42"
				// gives 42, "4.2" throws NumberFormatException and a Float becomes null. Codes -1,
				// 1, 12 and unknown codes use toStringValue. Codes 2, 3, 6, 7 and 8 give a
				// BigDecimal. Codes 91, 92 and 93 give a Timestamp from a Date or from a string
				// parsed by DateUtil.
				switch (type) {
					case -5:
					case 4:
					case 5: {
						Long longValue = null;
						if (value != null) {
							if (value instanceof String) { longValue = Long.parseLong((String) value); }
							else if (value instanceof Double) { longValue = ((Double) value).longValue(); }
							else if (value instanceof BigDecimal) { longValue = ((BigDecimal) value).longValue(); }
							else if (value instanceof Integer) { longValue = ((Integer) value).longValue(); }
							else if (value instanceof Long) { longValue = (Long) value; } }
						value = longValue;
					}
						break;
					case -1:
					case 1:
					case 12: {
						value = toStringValue(value);
					}
						break;
					case 2:
					case 3:
					case 6:
					case 7:
					case 8: {
						value = VariantConvertor.toBigDecimal(value);
					}
						break;
					case 91:
					case 92:
					case 93: {
						Timestamp timestamp = null;
						if (value != null) {
							if (value instanceof String) {
								Date date	= DateUtil.getDate((String) value);
								timestamp	= new Timestamp(date.getTime()); }
							else if (value instanceof Date) { timestamp = new Timestamp(((Date) value).getTime()); } }
						value = timestamp;
					}
						break;
					default:
						value = toStringValue(value);
				}

				this.rowSet.bkUpdateObject(column, value);
			}
			else { throw new BKError("Field索引边界错误！"); }
		}
		catch (Throwable throwable) { throw sneakyThrow(throwable); }
	}

	/**
	 * Applies the same index and column-name checks as setFieldValue without writing anything.
	 */
	public final void checkFieldIndex(int index) {
		if ((index >= 0) && (index < this.metaFields.Count())) {
			BillMetaField field	= this.metaFields.Item(index);
			String				columnName	= field.DBColumnName;
			if (StringUtil.isBlankOrNull(columnName)) { throw new BKError("域对应数据库字段为空"); }
		}
		else { throw new BKError("Field索引边界错误！"); }
	}

	/**
	 * Strings and Integers come out as text, BigDecimal uses plain notation so 1E+3 gives "1000",
	 * and dates are formatted by DateUtil. Any other type, such as Long, yields null.
	 */
	private static String toStringValue(Object value) throws Throwable {
		String text = null;
		if (value != null) {
			if (value instanceof String) { text = (String) value; }
			else if (value instanceof Integer) { text = value.toString(); }
			else if (value instanceof Double) {
				Double doubleValue = (Double) value;

				// A double beyond the int range never equals its saturated int, so 1.0E10 keeps
				// the form "1.0E10".
				if (doubleValue != null) {
					// Whole numbers lose the fraction, so 3.0 becomes "3" while 2.5 and -2.5 stay as they are.
					if ((doubleValue - doubleValue.intValue()) != 0) { text = doubleValue.toString(); }
					else { text = Integer.toString(doubleValue.intValue()); } } }
			else {
				if (value instanceof BigDecimal) { return((BigDecimal) value).toPlainString(); }
				if (value instanceof Date) { text = DateUtil.getStringValueNew((Date) value); } } }

		return text;
	}

	/**
	 * Reverse of idsToCodes: blank entries are skipped and only ids above 0 are kept, so a code
	 * matching neither Code nor Name is left out.
	 */
	private String codesToIds(String itemKey, String codeStr) {
		String tmpStr = "";

		if (!StringUtil.isBlankOrNull(codeStr)) {
			String codes[] = codeStr.split(",");
			Integer id = -1;

			for (int i = 0; i < codes.length; i++) {
				if (StringUtil.isBlankOrNull(codes[i])) { continue; }
				id = this.locateDictionaryId(itemKey, codes[i]);

				if (id > 0) { tmpStr = tmpStr + id.toString() + ","; } } }

		if (!StringUtil.isBlankOrNull(tmpStr)) { tmpStr = removeTrailingComma(tmpStr); }
		return tmpStr;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets the original throwable leave as it is. The return type only lets
		// callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
