/*
 * UI formula function that deletes or flags the mail bills selected in the viewer, then reopens
 * the bill. The suffix of its first argument picks the action. Suffixes 1.0, 2.0 and 3.0 set
 * isdelete to 'true' in one of three head tables. Suffix 4.0 first has the middle tier delete the
 * server copies, then deletes rows from three tables. The SQL is sent through the viewer's formula
 * evaluator as a dbsql formula.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.email.EMailFormula;

import java.util.ArrayList;

public final class DeleteEmailFunction implements IUIFunctionImpl {

  public DeleteEmailFunction(EMailFormula formula) {

  }

  @Override
  public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
    String boxType = args[0].toString();
    ArrayList<Integer> billIds = viewer.getBillUIForm().getMultiBillIDs();
    if (boxType.endsWith("4.0")) {
      // Each selected ID adds an "or BillID = n" clause after this base condition; with no
      // selected bills only the base condition remains.
      String query = "select youjianId as ids from SCM_shoujianxiangHead where BillID = ''";
      for (Integer id : billIds) {
        int billId = id.intValue();
        query = query + "or BillID = " + billId;
      }
      // The dbquery formula returns the youjianId values of the selected rows, and these are
      // passed to deleteserveremailbyids.
      query = VariantConvertor.toString(viewer.getUIExp().evaluate("dbquery({ids},{" + query + "},,,true)", ""));
      viewer.getUIExp().evaluate("midevalexp({deleteserveremailbyids({" + query + "})})", "调用中间公式删除服务器邮件....");
    }
    // If the suffix is none of 1.0 to 4.0, sql starts empty and only the "or BillID" clauses are
    // added to it.
    String sql = "";
    String deleteInbox = "";
    String deleteSent = "";
    String deleteAttachments = "";
    if (boxType.endsWith("1.0")) {
      sql = "update SCM_shoujianxiangHead set isdelete = 'true'where BillID = ''";
    } else if (boxType.endsWith("2.0")) {
      sql = "update SCM_fajianxiangHead set isdelete = 'true'where BillID = ''";
    } else if (boxType.endsWith("3.0")) {
      sql = "update SCM_lajixiangHead set isdelete = 'true'where BillID = ''";
    } else if (boxType.endsWith("4.0")) {
      deleteInbox = "delete from SCM_shoujianxiangHead where BillID = ''";
      deleteSent = "delete from SCM_fajianxiangHead where BillId = ''";
      deleteAttachments = "delete from SCM_fujianHead where BillId =''";
    }
    if (boxType.endsWith("4.0")) {
      for (Integer id : billIds) {
        int billId = id.intValue();
        deleteInbox = deleteInbox + "or BillID = " + billId;
        deleteSent = deleteSent + "or BillID = " + billId;
        deleteAttachments = deleteAttachments + "or BillID = " + billId;
      }
      // The three delete statements are joined directly into one string for a single dbsql call.
      sql = deleteInbox + deleteSent + deleteAttachments;
    } else {
      for (Integer id : billIds) {
        int billId = id.intValue();
        sql = sql + "or BillID = " + billId;
      }
    }
    String formula = "dbsql({" + sql + "})";
    viewer.getUIExp().evaluate(formula, "调用中间层更新数据公式...");
    // Reopening the bill shows the state after the update.
    viewer.getUIOperationCenter().doOpt("OpenBill");
    return Boolean.valueOf(true);
  }

}
