package unnamed;

import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.common.email.EmailManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import javax.mail.MessagingException;

/**
 * Formula function that tries a POP3 login with the current operator's receiving mail settings. It
 * returns true on success and false on MessagingException.
 */
public final class EMailConnectFunction implements IMidFunctionImpl {
    private EMailConnectFunction(EMailFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) {
        int operatorID;
        // The settings are looked up by the operator id from the context's environment.
        EmailDTO config = EmailManager.getEmailConfigByOperator(operatorID = context.getEnv().getOperatorID());
        String host = config.getReceiverHost();
        int port = config.getReceiverPort();
        String mailName = config.getMailName();
        String mailPwd = config.getMailPwd();
        new MailUtil();

        try {
            // Only MessagingException becomes false; any other exception propagates to the caller.
            MailUtil.connectPop3(host, mailName, mailPwd, port);
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public EMailConnectFunction(EMailFormula formula, byte unused) {
        this(formula);
    }
}
