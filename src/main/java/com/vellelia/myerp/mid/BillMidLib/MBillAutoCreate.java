/*
 * After a bill's status changes, creates follow-on bills through MBillMap.autoCreateBill. The meta
 * table's rule string holds "edge:status" pairs separated by ';'. A pair fires only when the
 * status rises and lands exactly on its named status, and only if that edge exists. If Approved
 * has value 3, moving from 1 to 3 fires the pair, while 3 to 1 or 1 to 2 does not.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;

public class MBillAutoCreate
{
  public MBillAutoCreate() {}
  
  public void convertStatusAutoCreate(MBillContext context, BillDocument oBillData, int lOldStatus, int lNewStatus)
    throws Throwable
  {
    BillMetaLinkedTable oMetaBill = oBillData.getMetaTable();
    BillMetaData oMetaData = oMetaBill.getParentMetaData();
    String sAutoCreateBillByMap;
    if ((sAutoCreateBillByMap = oMetaBill.getAutoCreateBillByMap()) != null)
    {
      String[] asAutoCreateBillByMap;
      if (sAutoCreateBillByMap.length() > 0)
      {
        asAutoCreateBillByMap = StringUtil.split(sAutoCreateBillByMap, ";");
        int lCount = asAutoCreateBillByMap.length;
        for (int l = 0; l < lCount; l++)
        {
          String[] asAutoCreateBill;
          // Entries without a ':' part are skipped.
          if ((asAutoCreateBill = StringUtil.split(asAutoCreateBillByMap[l], ":")).length > 1) {
            if ((lNewStatus > lOldStatus) && (lNewStatus == oMetaData.getStatusCollection().Item(asAutoCreateBill[1]).Value)) {
              if (oMetaData.MetaEdgeCollection.exists(asAutoCreateBill[0])) {
                MBillMap.autoCreateBill(context, oBillData, asAutoCreateBill[0]);
              }
            }
          }
        }
      }
    }
  }
}
