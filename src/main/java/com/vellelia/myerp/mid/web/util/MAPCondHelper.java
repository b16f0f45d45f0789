/*
 * Builds SQL WHERE fragments from bill metadata fields and the parameter values held in a
 * BillDocument. dealCondition walks a linked table's fields and keeps those stored at the
 * requested database location. It hands each kept field to a between, like or equality condition
 * object, chosen by the field's default operator, and joins the non-blank fragments with " and ".
 * formatParaValue turns a field's parameter text into a SQL literal according to field type, using
 * the context's database manager for dates and timestamps.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Iterator;

import lombok.SneakyThrows;
import unnamed.BetweenCondition;
import unnamed.LikeCondition;
import unnamed.MetaFieldFormulaValue;

public final class MAPCondHelper {

	private MAPCondHelper() {
	}

	/**
	 * 生成默认条件SQL
	 * 
	 * @param linkTable
	 *            表
	 * @param condLinkTable
	 * @param data
	 * @param context
	 * @param dbLocation
	 *            数据库位置
	 */
	public static String dealCondition(BillMetaLinkedTable linkTable, BillMetaLinkedTable condLinkTable,
			BillDocument data, MBillContext context, int dbLocation) {
		// Fields are visited in MetaFields order, and that order decides the order of the clauses
		// in the result.
		Iterator fieldIter = linkTable.MetaFields.iterator();
		StringBuffer condString = new StringBuffer();
		while (fieldIter.hasNext()) {
			BillMetaField meta = (BillMetaField) fieldIter.next();
			// Fields stored at another database location add nothing, so one call yields only the
			// clauses for a single location.
			if (dbLocation != meta.getDBLocation()) {
				continue;
			}
			String subcond = null;
			if (meta.CondDefaultSign == EConditionOperator.ecoBetween) {
				// A between field is handled only when the part of its key after the first '@' is
				// 'one', ignoring case, e.g. 'DATE@one'; a key such as 'DATE@two' leaves subcond
				// null and adds no clause.
				if ((meta.Key.indexOf("@") >= 0 && meta.Key.split("@")[1].equalsIgnoreCase("one"))) {
					subcond = betweenCondition(linkTable, meta, data, context);
				}
			} else if (meta.CondDefaultSign == EConditionOperator.ecoLike) {
				subcond = likeCondition(linkTable, meta, data, context);
			} else {
				subcond = commonCondition(linkTable, meta, data, context);
			}
			// ' and ' is written only when text is already present and the new fragment is
			// non-blank; for fragments a, blank, b the result is 'a and b' with no dangling
			// connector.
			if (condString.toString().length() > 0 && !StringUtil.isBlankOrNull(subcond)) {
				condString.append(" and ");
			}
			if (!StringUtil.isBlankOrNull(subcond)) {
				condString.append(subcond);
			}
		}
		return condString.toString();
	}

	/**
	 * between 查询条件
	 * 
	 * @param linkTable
	 * @param condmeta
	 * @param data
	 * @param context
	 */
	public static String betweenCondition(BillMetaLinkedTable linkTable, BillMetaField condmeta, BillDocument data,
			MBillContext context) {
		BetweenCondition cond = new BetweenCondition(condmeta, data, context, linkTable);
		return cond.qualify(condmeta);
	}

	/**
	 * '='
	 * 
	 * @param linkTable
	 * @param condmeta
	 * @param data
	 * @param context
	 */
	public static String commonCondition(BillMetaLinkedTable linkTable, BillMetaField condmeta, BillDocument data,
			MBillContext context) {
		MetaFieldFormulaValue cond = new MetaFieldFormulaValue(condmeta, data, context);
		return cond.qualify(condmeta);
	}

	/**
	 * like
	 * 
	 * @param linkTable
	 * @param condmeta
	 * @param data
	 * @param context
	 */
	public static String likeCondition(BillMetaLinkedTable linkTable, BillMetaField condmeta, BillDocument data,
			MBillContext context) {
		LikeCondition cond = new LikeCondition(condmeta, data, context);
		return cond.qualify(condmeta);
	}

	/**
	 * 转换控件到sql的值
	 * 
	 * @param meta
	 * @param data
	 * @param context
	 */
	@SneakyThrows
	public static String formatParaValue(BillMetaField meta, BillDocument data, MBillContext context) {
		// A blank or missing parameter yields null rather than a literal.
		if (!StringUtil.isBlankOrNull(data.paraDictionary.get(meta.Key))) {
			EBillFieldType fieldType = meta.FieldType;
			if (EBillFieldType.ebftDate == fieldType) {
				return context.getDBM().SQLDateFormStr(data.paraDictionary.get(meta.Key));
			} else if (EBillFieldType.ebftTimeStamp == fieldType) {
				return context.getDBM().SQLDateTimeFormStr(data.paraDictionary.get(meta.Key));
			} else if (EBillFieldType.ebftMultiItemID == fieldType) {
				String s = data.paraDictionary.get(meta.Key);
				// Items are ';'-separated; for 'A;B' with column COL the result is 'A' or COL='B':
				// the first item is quoted alone and each later item is prefixed with ' or COL='.
				String[] ss = s.split(";");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < ss.length; i++) {
					if (i != 0) {
						sb.append(" or ");
						sb.append(meta.getDBColumnName() + "=" + quoteValue(ss[i]));
					} else {
						sb.append(quoteValue(ss[i]));
					}
				}
				return sb.toString();
			} else {
				// Other field types return the raw parameter text, unquoted.
				return data.paraDictionary.get(meta.Key);
			}
		} else {
			return null;
		}
	}

	/**
	 * Doubles each embedded single quote before wrapping, so it's becomes 'it''s'.
	 */
	private static String quoteValue(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

}
