/*
 * Checks the detail rows of a bill document for repeated or conflicting field values, and edits
 * filter text. pDistinctRow and pDistinct look for two rows whose chosen fields all match, and
 * CheckRowEqual looks for rows in one group that differ in other fields. Each picks the rowset
 * from the database location of its first key field and reports a failure through doc.Log.
 * pExcludeFilter is a separate string helper.
 */
package com.vellelia.myerp.om.BillOmEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.Arrays;
import java.util.HashMap;

public class ModCommonFormula {
  /**
   * Keys come as one colon-separated parameter, and each row's values are joined in key order. The
   * first equal pair fails, with both 1-based row numbers in doc.Log. Example: with key "A:B",
   * rows 1 and 3 both having A="x" and B="1" give "x1" twice, so rows 1 and 3 are named.
   */
  public static boolean pDistinctRow(Object[] para, BillDocument doc) throws Throwable {
	  String[] sPara = StringUtil.getStringArrayBYArray(para);
	  String sKey = sPara[0];
	  String[] asKey = StringUtil.split(sKey, ":");
	  BillMetaFieldCollection oFlds = doc.getMetaTable().MetaFields;
	  BKRowSet rst = doc.getRst(oFlds.Item(asKey[0]).getDBLocation());
	  if (rst.bkSize() == 0) return true;
	  doc.Log = "";
	  // The status is saved before the cursor walk and put back on both returns below.
	  String sOldStatus = rst.getRowSetStatus();
	  int rstCount = rst.bkSize();
	  String[] sData = new String[rstCount];
	  rst.bkFirst();
	  for (int j = 0;j<rstCount;j++) {
		sData[j] = "";
		for (int i = 0; i<asKey.length;i++) {
			sData[j] = sData[j] + rst.bkGetString(oFlds.Item(asKey[i]).DBColumnName);
		}
        rst.bkNext();
	  }
	  // Pairs are taken with i < j, so the earlier row is always named first.
	  for (int i = 0; i<sData.length;i++) {
		  for (int j = i+1; j<sData.length;j++) {
			  if (sData[j].equals(sData[i])) {
				  rst.setRowSetStatus(sOldStatus);
				  doc.Log = "行号"+(i+1)+"与行号"+(j+1)+"重复,请检查";
				  return false;
			  }
		  }
		  
	  }
	  rst.setRowSetStatus(sOldStatus);
	  return true;  
  }

  /**
   * Returns 1 with doc.Log set when two rows match in every key field. Otherwise it returns 0,
   * including when the first key is unknown or the table is empty. A field of type ebftMtlExProp
   * is replaced by its five suffixed sub-keys.
   */
  public static int pDistinct(Object[] para, BillDocument doc) throws Throwable {
    // If several ebftMtlExProp fields are given, only the last one's sub-keys are kept.
    String[] extraKeys = new String[5];
    String[] sPara = StringUtil.getStringArrayBYArray(para);
    int paraSize = para.length;
    BillMetaFieldCollection oFields = doc.getMetaTable().MetaFields;
    if (oFields.Item(sPara[0]) == null)
      return 0; 
    BKRowSet rst = doc.getRst(oFields.Item(sPara[0]).getDBLocation());
    if (rst.bkSize() == 0)
      return 0; 
    doc.Log = "";
    String sOldStatus = rst.getRowSetStatus();
    int i;
    for (i = 0; i < paraSize; ) {
      if (oFields.Item(sPara[i]) != null && oFields.Item(sPara[i]).FieldType == EBillFieldType.ebftMtlExProp) {
        extraKeys[0] = String.valueOf(sPara[i]) + "_i0";
        extraKeys[1] = String.valueOf(sPara[i]) + "_i1";
        extraKeys[2] = String.valueOf(sPara[i]) + "_i2";
        extraKeys[3] = String.valueOf(sPara[i]) + "_s0";
        extraKeys[4] = String.valueOf(sPara[i]) + "_s1";
      } else if (sPara[i].equalsIgnoreCase("MtlID") || sPara[i].equalsIgnoreCase("BatchCode") || sPara[i].equalsIgnoreCase("BatchAmount") || sPara[i].equalsIgnoreCase("WhsID")) {}
      i++;
    } 
    String[] fieldKeys = null;
    // Example: parameters MtlID and P, with P of the expanded type, give MtlID, P_i0, P_i1, P_i2,
    // P_s0, P_s1, so m is 1 and six slots are kept.
    if (extraKeys[0] != null && extraKeys[0].length() > 0) {
      // The one expanded field is replaced by five sub-keys, so four extra slots are needed.
      // Unknown keys are also dropped here, so the array is trimmed to the filled slots below.
      fieldKeys = new String[paraSize + 4];
      int m = 0;
      for (i = 0; i < paraSize; ) {
        if (oFields.Item(sPara[i]) != null && oFields.Item(sPara[i]).FieldType != EBillFieldType.ebftMtlExProp)
          fieldKeys[m++] = sPara[i]; 
        i++;
      } 
      fieldKeys[m + 0] = extraKeys[0];
      fieldKeys[m + 1] = extraKeys[1];
      fieldKeys[m + 2] = extraKeys[2];
      fieldKeys[m + 3] = extraKeys[3];
      fieldKeys[m + 4] = extraKeys[4];
      fieldKeys = Arrays.copyOf(fieldKeys, m + 5);
    } else {
      fieldKeys = new String[paraSize];
      for (i = 0; i < paraSize; ) {
        fieldKeys[i] = sPara[i];
        i++;
      } 
    } 
    int fieldKeysSize = fieldKeys.length;
    String[] sFields = new String[fieldKeysSize];
    String[] sCaptions = new String[fieldKeysSize];
    for (i = 0; i < fieldKeysSize; ) {
      sFields[i] = oFields.Item(fieldKeys[i]).DBColumnName;
      sCaptions[i] = oFields.Item(fieldKeys[i]).Caption;
      i++;
    } 
    rst.bkFirst();
    Object[][] aData = (Object[][])null;
    if (rst.bkSize() > 0)
      aData = rst.getRows(Integer.valueOf(-1), null, sFields); 
    rst.bkFirst();
    String sError = "";
    int rstSize = rst.bkSize();
    int sFieldsSize = sFields.length;
    // For each pair m < n, fields are compared in order. The first field that differs, or is blank
    // in both rows, clears the pair, and only equality through the last field counts as a
    // duplicate. Nulls become empty strings first.
    for (int m = 0; m < rstSize; ) {
      for (int n = 0; n < rstSize; ) {
        if (m < n)
          for (i = 0; i < sFieldsSize; ) {
            aData[i][m] = (aData[i][m] == null) ? "" : aData[i][m];
            aData[i][n] = (aData[i][n] == null) ? "" : aData[i][n];
            if (StringUtil.isBlankOrNull(aData[i][m]) && StringUtil.isBlankOrNull(aData[i][n])) {
              break;
            } else if (CommonUtils.compare(aData[i][m], aData[i][n]) != 0) {
              break;
            } else if (CommonUtils.compare(aData[i][m], aData[i][n]) == 0 && i == sFieldsSize - 1) {
              // Both halves show the first field's caption with row m's value, since the two
              // values compare equal.
              sError = "行号为" + (m + 1) + "：" + sCaptions[0] + "=" + aData[0][m] + "的明细与";
              sError = String.valueOf(sError) + "行号为" + (n + 1) + "：" + sCaptions[0] + "=" + aData[0][m] + "的明细字段重复，请检查";
              doc.Log = sError;
              return 1;
            } 
            i++;
          }  
        n++;
      } 
      m++;
    } 
    rst.setRowSetStatus(sOldStatus);
    return 0;
  }
  
  /**
   * Returns false when two counted rows share a joined group value but differ in the joined field
   * value, and doc.Log names the later row and the group's first row. A condition key and value
   * are read only when exactly four parameters are given.
   */
  public static Boolean CheckRowEqual(BillDocument doc, Object[] paras) throws Throwable {
    String[] sPara = StringUtil.getStringArrayBYArray(paras);
    if (sPara.length < 2) {
      doc.Log = "CheckRowEqual公式必须要有两个参数,请检查";
      return Boolean.valueOf(false);
    } 
    String sGroupKey = sPara[0];
    String sFldKey = sPara[1];
    String[] asGroupKey = StringUtil.split(sGroupKey, ":");
    String[] asFldKey = StringUtil.split(sFldKey, ":");
    String sGrpCaption = "";
    String sFldCaption = "";
    String sConditionKey = "";
    String sConditionValue = "";
    if (sPara.length == 4) {
      sConditionKey = sPara[2].toString();
      sConditionValue = sPara[3].toString();
    } 
    BillMetaFieldCollection oFlds = doc.getMetaTable().MetaFields;
    int i;
    for (i = 0; i < asGroupKey.length; ) {
      sGrpCaption = String.valueOf(sGrpCaption) + oFlds.Item(asGroupKey[i]).Caption;
      i++;
    } 
    for (i = 0; i < asFldKey.length; ) {
      sFldCaption = String.valueOf(sFldCaption) + oFlds.Item(asFldKey[i]).Caption;
      i++;
    } 
    BKRowSet rst = doc.getRst(oFlds.Item(asGroupKey[0]).getDBLocation());
    if (rst.bkSize() == 0)
      return Boolean.valueOf(true); 
    doc.Log = "";
    String sOldStatus = rst.getRowSetStatus();
    int rstCount = rst.bkSize();
    HashMap<String, String> colGrp = new HashMap<>();
    HashMap<String, String> colRow = new HashMap<>();
    String sGroupValue = "";
    String sFldValue = "";
    rst.bkFirst();
    int j;
    for (j = 0; j < rstCount; ) {
      // Matching rows are skipped, but j still advances, so reported numbers stay 1-based
      // positions in the whole rowset.
      if (sConditionKey.length() > 0 && rst.bkGetString(oFlds.Item(sConditionKey).DBColumnName).equals(sConditionValue)) {
        rst.bkNext();
        j++;
        continue;
      } 
      sGroupValue = "";
      for (i = 0; i < asGroupKey.length; ) {
        sGroupValue = String.valueOf(sGroupValue) + rst.bkGetString(oFlds.Item(asGroupKey[i]).DBColumnName);
        i++;
      } 
      sFldValue = "";
      for (i = 0; i < asFldKey.length; ) {
        sFldValue = String.valueOf(sFldValue) + rst.bkGetString(oFlds.Item(asFldKey[i]).DBColumnName);
        i++;
      } 
      // The group's first row fixes the expected value. Example: with group Mtl and field Price,
      // rows (M1,10) then (M1,12) fail at row 2, which is reported against row 1.
      if (!colGrp.containsKey(sGroupValue)) {
        colGrp.put(sGroupValue, sFldValue);
        colRow.put(sGroupValue, StringUtil.CStr(j + 1)); 
      } else if (!colGrp.get(sGroupValue).toString().equals(sFldValue)) {
        rst.setRowSetStatus(sOldStatus);
        doc.Log = "行号" + (j + 1) + "与行号" + colRow.get(sGroupValue) + "相同" + sGrpCaption + "存在不同" + sFldCaption + ",请检查";
        return Boolean.valueOf(false);
      } 
      rst.bkNext();
      j++;
    } 
    rst.setRowSetStatus(sOldStatus);
    return Boolean.valueOf(true);
  }
  
  /**
   * Removes sExcludeKey, located without regard to case, together with the and/or that joins it.
   * If the text after the key starts with "and" or "or", that word is cut and the text before the
   * key is kept. Otherwise a trailing "and" or "or" is cut. Example: "b=2 and a=1" with key "a=1"
   * leaves "b=2 and", whose trailing "and" is removed. An empty result becomes " 1=1 ", and a key
   * that is not found leaves the filter unchanged.
   */
  public static String pExcludeFilter(String sFilter, String sExcludeKey) {
    String sExcludeFilter = sFilter;
    int index = StringUtil.instr(sFilter.toLowerCase(), sExcludeKey.toLowerCase());
    if (index < 0)
      return sExcludeFilter; 
    sFilter = StringUtil.replace(sFilter, sExcludeKey, "");
    String trimmed = StringUtil.mid(sFilter, index).trim();
    if (StringUtil.left(trimmed, 3).equalsIgnoreCase("and")) {
      sExcludeFilter = String.valueOf(StringUtil.left(sFilter, index)) + StringUtil.mid(trimmed, 3);
    } else if (StringUtil.left(trimmed, 2).equalsIgnoreCase("or")) {
      sExcludeFilter = String.valueOf(StringUtil.left(sFilter, index)) + StringUtil.mid(trimmed, 2);
    } else {
      sFilter = sFilter.trim();
      if (StringUtil.right(sFilter, 3).equalsIgnoreCase("and")) {
        sExcludeFilter = sFilter.substring(0, sFilter.length() - 3);
      } else if (StringUtil.right(sFilter, 2).equalsIgnoreCase("or")) {
        sExcludeFilter = sFilter.substring(0, sFilter.length() - 2);
      } else {
        sExcludeFilter = sFilter;
      } 
    } 
    if (sExcludeFilter.length() == 0)
      sExcludeFilter = " 1=1 "; 
    return sExcludeFilter;
  }
}
