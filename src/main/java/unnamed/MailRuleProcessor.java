/*
 * Scans a mailbox for messages whose key matches one of a list of keys. eval splits its first
 * argument on semicolons and takes the receiver host, port, account and password from
 * EMailFormula's email configuration. It connects over POP3 and opens INBOX. For each message it
 * calls processMatch on that message's MailMessageWrapper when the wrapper's key equals one of the
 * tokens. It then closes the folder and store and returns true.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

public final class MailRuleProcessor implements IMidFunctionImpl {
    private MailRuleProcessor(EMailFormula formula) {}

    public MailRuleProcessor(EMailFormula formula, byte marker) {
        this(formula);
    }

    @Override
    public final Object eval(MBillContext bctx, String formulaClass, Object[] parray) throws Throwable {
        Store store;
        Message[] receiveMessages;
        // Concatenation turns a null first argument into "null" rather than throwing, but parray
        // must still hold at least one element.
        String to = parray[0] + "";
        String[] toList = StringUtil.split(to, ";");
        EmailDTO emailDTO = EMailFormula.getEmailConfig(bctx);
        String emailHost = emailDTO.getReceiverHost();
        int emailPort = emailDTO.getReceiverPort();
        String username = emailDTO.getMailName();
        String mailPwd = emailDTO.getMailPwd();
        MailUtil util = new MailUtil();
        // 连接POP3服务器
        Folder folder = (store = util.connectPop3(emailHost, username, mailPwd, emailPort)).getFolder("INBOX");
        // 打开邮箱
        folder.open(2);
        receiveMessages = folder.getMessages();
        for (int i = 0; i < receiveMessages.length; i++) {
            MimeMessage msg = (MimeMessage) receiveMessages[i];
            MailMessageWrapper mailwrap = new MailMessageWrapper(msg);
            // A key listed twice in the argument, e.g. "a;a", runs processMatch twice for the same
            // message.
            for (String toStr : toList) {
                if (mailwrap.getMessageKey() != null && mailwrap.getMessageKey() != "") {
                    if (mailwrap.getMessageKey().equals(toStr)) {
                        mailwrap.processMatch();
                    }
                }
            }
        }
        // 关闭邮箱
        MailUtil.closeStore(folder, store);
        return true;
    }
}
