/*
 * Builds SQL filter fragments for bill fields from a value, collects detail-row IDs from row sets,
 * and looks up values in parallel name/value lists. The getFldFilter overloads resolve the field
 * by key where needed and end in the two-argument version. That version picks quoting and
 * comparison by field type and returns an empty string when no condition applies. Each row-set
 * method saves the row-set status first, then moves the cursor (one method also sorts and
 * filters), and restores the saved status before returning; the empty-set return in getBillDtlID
 * comes before anything is saved or changed.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ObjectUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.expand.DicTreeNode;
import com.vellelia.myerp.om.ModCommon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * BillData与BillMeta公用的程序
 * 
 */
public class BillCommon {
	

	public static String getFldFilter(BillMetaLinkedTable oTbl, String sFldKey, Object value, Env _context) {
		return getFldFilter(oTbl, sFldKey, value, _context.getDBType());
	}

	public static String getFldFilter(BillMetaLinkedTable oTbl, String sFldKey, Object value, Integer iDBType) {
		// 数据库类型目前未使用
		BillMetaField oFld = oTbl.MetaFields.Item(sFldKey);
		return getFldFilter(oFld, value);
	}

	public static String getFldFilter(BillMetaField oFld, Object value, Env _context) {
		return getFldFilter(oFld, value);
	}

	/**
	 * 获得数据过滤条件。多个ID以;分隔时生成 in 条件。
	 * 
	 * @param oFld
	 * @param value
	 * @return
	 */
	public static String getFldFilter(BillMetaField oFld, Object value) {
		// Date and timestamp fields always produce a condition, even for null, which compares the
		// column to an empty string literal.
		if (oFld.FieldType == EBillFieldType.ebftDate || oFld.FieldType == EBillFieldType.ebftTimeStamp) {

			if (value == null) {
				return oFld.DBColumnName + "=''";
			} else {
				// Date values are formatted by UtilSQL.Date2Str. Other values are used as text:
				// quoted directly when they contain no single quote, and passed through
				// ModCommon.quoteLiteral otherwise.
				if (value instanceof Date) {
					java.util.Date oDate = (java.util.Date) value;
					return oFld.DBColumnName + "='" + UtilSQL.Date2Str(oDate) + "'";
				} else if (value.toString().indexOf("'") == -1) {//文本数据增加单引号
					return oFld.DBColumnName + "='" + value.toString() + "'";
				} else {
					return oFld.DBColumnName + "=" + ModCommon.quoteLiteral(value.toString());
				}
			}
		} else {
			if (value == null) {
				return "";
			} else {
				if (oFld.FieldType == EBillFieldType.ebftVarchar) {
					// Blank varchar values give no condition. Example: value ABC on column Code
					// gives Code='ABC'.
					if (StringUtil.isBlankOrNull(value)) {
						return "";
					}else if(value.toString().indexOf("'")==-1) {//文本数据增加单引号
						return oFld.DBColumnName + "='" + value.toString() + "'";
					}else {
						return oFld.DBColumnName + "=" + ModCommon.quoteLiteral(value.toString());
					}
				} else if (oFld.FieldType == EBillFieldType.ebftItemID
						|| oFld.FieldType == EBillFieldType.ebftCluster
						|| oFld.FieldType == EBillFieldType.ebftMultiItemID
						|| oFld.FieldType == EBillFieldType.ebftDynamicItemID) {

					// A dictionary node is compared by its value field rather than by its string
					// form.
					if (value instanceof DicTreeNode) {
						DicTreeNode dicTreeNode = (DicTreeNode) value;
						return oFld.DBColumnName + "=" + dicTreeNode.value;
					} else if (value.toString().equals("-1") || value.toString().equals("-5")
							|| value.toString().equals("0")) {
						// -1、-5、0 视为空值，不生成条件
						return "";
					} else {
						// A numeric value gives an equality. Anything else is treated as a
						// semicolon-separated ID list, so 3;7;9 becomes col in (3,7,9).
						if (BillHelper.isNumeric(value)) {
							return oFld.DBColumnName + "=" + value.toString();
						} else {
							return oFld.DBColumnName + " in (" + value.toString().replace(";", ",") + ")";
						}
					}
				} else if (oFld.FieldType == EBillFieldType.ebftDecimal) {
					// toPlainString avoids exponent notation, so a value of 1E+3 is written as
					// 1000.
					BigDecimal bd = VarUtil.toBigDecimal(value);
					return oFld.DBColumnName + "=" + bd.toPlainString();
				} else {
					return oFld.DBColumnName + "=" + value.toString();
				}
			}
		}// if

	}

	/**
	 * 获得可导入的新单据ID
	 * 
	 * @param rstData
	 * @param asBillDtlID
	 *            筛选出来的行标识。允许多行可选
	 * @param oData
	 * @param lTableIndex
	 * @throws Throwable
	 */
	public static void getBillDtlID(BKRowSet rstData, ArrayList<Integer> asBillDtlID, BillDocument oData, Integer lTableIndex)
			throws Throwable {
		String sFieldName;
		if (lTableIndex == null)
			lTableIndex = 2; // 缺省是从表
		// An empty row set leaves the list unchanged and returns before anything is saved or
		// changed.
		if (rstData.bkIsBeforeFirst() && rstData.bkIsAfterLast())
			return;
		String rstStatus = rstData.getRowSetStatus();
		// Tables without a BillDtlID field fall back to reading BillID from each row.
		if (!oData.getMetaTable().hasBillDtlIDField(lTableIndex)) {
			sFieldName = "BillID";
		} else {
			sFieldName = "BillDtlID";
		}
		Integer lBillDtlID;
		BKBookmark bkMark;
		for (rstData.bkFirst(); !rstData.bkIsAfterLast(); rstData.bkNext()) {
			bkMark = rstData.getBookMark();
			lBillDtlID = rstData.bkGetInt(sFieldName);
			// An ID is read from every row, but only rows that oData maps for this table index are
			// added.
			if (oData.isMapDtl(bkMark, lTableIndex))
				asBillDtlID.add(lBillDtlID);
		}
		rstData.setRowSetStatus(rstStatus);
	}

	/**
	 * 获得被删除或新增的行的BillDtlID
	 * 
	 * @param rst
	 * @param asBillDtlID
	 * @throws Throwable
	 */
	public static void getDeleteNewDtlID(BKRowSet rst, ArrayList<Integer> asBillDtlID) throws Throwable {
		String sBackStatus = rst.getRowSetStatus();
		// Sorting before the loop makes the collected IDs come out in BillDtlID order.
		rst.bkSort("BillDtlID");
		// The loop sees only pending rows. Modified rows match neither branch below, leave v null
		// and are skipped.
		rst.setFilter("adFilterPendingRecords");
		if (rst.bkIsBeforeFirst() && rst.bkIsAfterLast()) {
			rst.setRowSetStatus(sBackStatus);
			return;
		}
		Object v;
		for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
			v = null;
			// A deleted row is read through its original value; an inserted row through its
			// current value.
			if (rst.rowDeleted()) {
				v = rst.bkGetOriginalValue("BillDtlID");
			} else if (rst.rowInserted()) {
				v = rst.bkGetObject("BillDtlID");
			}
			if (v != null)
				asBillDtlID.add((Integer) v);
		}
		rst.setRowSetStatus(sBackStatus);
	}

	
	
	
	
	
	
	/**
	 * 从以 0x7F 字符分隔的名称列表和值列表中获得指定名称的值，找不到时返回空串
	 */
	public static String getEnvValueNoError(String strEnvNames, String strEnvValues, String strEnvName) throws BKError {
		// split takes a regular expression, and 0x7F has no special meaning there, so it splits
		// literally. split also drops trailing empty entries, so names A and B with values 1 and
		// an empty string give lengths 2 and 1, which throws.
		String[] strEnvNamesArray = strEnvNames.split("\u007f");
		String[] strEnvValuesArray = strEnvValues.split("\u007f");
		if (strEnvNamesArray.length != strEnvValuesArray.length) {
			throw new BKError(12346, "", "Field's length compare with value's is different."); // 字段个数值个数应该一样
		}
		for (int ii = 0; ii < strEnvNamesArray.length; ii++) {
			// Matching ignores case, and when a name repeats the first match wins.
			if (strEnvNamesArray[ii].equalsIgnoreCase(strEnvName))
				return strEnvValuesArray[ii];
		}
		return "";
	}
	
	
	public static String getEnvValueNoError(ArrayList<String> strEnvNames, ArrayList<String> strEnvValues, String strEnvName) throws BKError {
		// The size check runs before the search, so mismatched lists throw even when the name is
		// present.
		if (strEnvNames.size() != strEnvValues.size()) {
			throw new BKError(12346, "", "Field's length compare with value's is different."); // 字段个数值个数应该一样
		}
		for (int ii = 0; ii < strEnvNames.size(); ii++) {
			if (strEnvNames.get(ii).equalsIgnoreCase(strEnvName))
				return strEnvValues.get(ii);
		}
		return "";
	}

	// 判断域是不是空或者其他值（如 -1、0）
	public static boolean isEmptyOrOther(BillMetaField metaFld, Object vValue) {
		EBillFieldType fieldType = metaFld.FieldType;
		// Varchar and attachment values are empty only when null, so an empty string counts as
		// data. Multi-item IDs also treat an empty string as empty, and item IDs treat -1 and 0 as
		// empty.
		if (fieldType == EBillFieldType.ebftVarchar || fieldType == EBillFieldType.ebftAttachment) {
			return (vValue == null);
		} else if (fieldType == EBillFieldType.ebftMultiItemID) {
			return (vValue == null || vValue.toString().length() == 0);
		} else if (fieldType == EBillFieldType.ebftItemID || fieldType == EBillFieldType.ebftDynamicItemID) {
			return (vValue == null || ObjectUtil.getInt(vValue) == -1 || ObjectUtil.getInt(vValue) == 0);
		} else {
			return vValue == null;
		}
	}

	
	
	
	
}
