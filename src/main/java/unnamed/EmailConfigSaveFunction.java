/*
 * Formula function that syncs the current operator's stored email configuration with that
 * operator's default row in SCM_peizhiyoujianHead. With a configuration already stored and no
 * arguments it returns true without touching the database. Otherwise it reads the default row and
 * stores it through EmailManager (true), or deletes the stored configuration when no row exists
 * (false).
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.common.email.EmailManager;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.util.HashMap;

final public class EmailConfigSaveFunction implements IMidFunctionImpl {
  private EmailConfigSaveFunction(EMailFormula formula) {
  }

  @Override
  public final Object eval(MBillContext context, String functionName, Object[] args) throws Throwable {
    int operatorID = context.getEnv().getOperatorID();
    boolean hasConfigByOperator = EmailManager.isHasConfigByOperator(operatorID);
    // Passing any argument forces a reload even when a configuration is present; args must not be
    // null.
    if (hasConfigByOperator && args.length <= 0) {
      return true;
    } else {
      // The int operator ID is concatenated into the query, which keeps only the row flagged
      // moren='1'.
      String sql = "select yonghuming, mima, receiverhost, senderhost, receiverport, senderport, dianziyoujiandizhi from SCM_peizhiyoujianHead where  moren='1' and caozuoId='" + operatorID + "'";
      BKRowSet resultSet = context.getDBM().getResultSet(sql);
      int size = resultSet.bkSize();
      resultSet.getColumnCount();
      // Columns are read by 1-based position in select order, so reordering the select list would
      // change which field gets which value.
      resultSet.bkFirst();
      if (size != 0) {
        EmailDTO dto = new EmailDTO();
        dto.setMailName(VarUtil.toString(resultSet.bkGetObject(1)));
        dto.setMailPwd(VarUtil.toString(resultSet.bkGetObject(2)));
        dto.setReceiverHost(VarUtil.toString(resultSet.bkGetObject(3)));
        dto.setSenderHost(VarUtil.toString(resultSet.bkGetObject(4)));
        dto.setReceiverPort(VarUtil.toInt(resultSet.bkGetObject(5)));
        dto.setSenderPort(VarUtil.toInt(resultSet.bkGetObject(6)));
        dto.setMailAddress(VarUtil.toString(resultSet.bkGetObject(7)));
        // A second copy of name and address is handed over as a map keyed mailName and
        // mailAddress.
        HashMap config = new HashMap();
        config.put("mailName", VarUtil.toString(resultSet.bkGetObject(1)));
        config.put("mailAddress", VarUtil.toString(resultSet.bkGetObject(7)));
        dto.setEmailConfig(config);
        EmailManager.setEmailConfigByOperator(dto, operatorID);
        return true;
      } else if (size == 0 && hasConfigByOperator) {
        EmailManager.deleteEmailConfigByOperator(operatorID);
        return false;
      } else {
        return false;
      }
    }
  }

  public EmailConfigSaveFunction(EMailFormula formula, byte b) {
    this(formula);
  }
}
