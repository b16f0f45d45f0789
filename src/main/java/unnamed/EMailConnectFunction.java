/*
 * Formula function that tests a POP3 login using the mail settings from EMailFormula for the
 * context. It returns true when MailUtil connects and false after printing a MessagingException;
 * other exceptions propagate.
 */
package unnamed;

import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import javax.mail.MessagingException;

public final class EMailConnectFunction implements IMidFunctionImpl {
    private EMailConnectFunction(EMailFormula formula) {
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
        // The settings are those saved for the operator of the context's environment.
        EmailDTO config = EMailFormula.getEmailConfig(context);
        String host = config.getReceiverHost();
        int port = config.getReceiverPort();
        String mailName = config.getMailName();
        String mailPwd = config.getMailPwd();
        new MailUtil();

        try {
            MailUtil.connectPop3(host, mailName, mailPwd, port);
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * This constructor ignores the byte argument and exists only to reach the private constructor.
     */
    public EMailConnectFunction(EMailFormula formula, byte unused) {
        this(formula);
    }
}
