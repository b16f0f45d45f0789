/*
 * Sends an e-mail for a formula call. eval reads the SMTP host, port, account and password from
 * the context's mail configuration, and takes sender, recipients, CC, subject, HTML body and
 * attachment path from the parameters. It then sends through an authenticated SMTP transport and
 * returns a success or failure text instead of throwing on mail errors.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.email.EmailDTO;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;
import java.security.Provider;

import java.io.File;
import java.security.Security;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 发送Email
 * Formula 发送Email
 */
public final class EMailSendFunction implements IMidFunctionImpl {
	
	/**
	 * This formula is passed to EMailFormula.accessAddFiles when an attachment is added.
	 */
	private EMailFormula f;
	
	
	private EMailSendFunction(EMailFormula formula) {
		this.f = formula;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	public EMailSendFunction(EMailFormula formula, byte b) {
		this(formula);
	}

	/**
	 * 调用函数
	 * 
	 * @param ctx BillContext
	 * @param key String
	 * @param paras Object[]
	 * @return Object 调用结果
	 */
	@Override
	public final Object eval(MBillContext ctx, String key, Object[] paras) throws Throwable {
		EmailDTO dto = EMailFormula.getEmailConfig(ctx);

		String sender_host = dto.getSenderHost();
		int sender_port = dto.getSenderPort();
		String mailname = dto.getMailName();
		String mailPwd = dto.getMailPwd();

		// paras must hold at least six values, in this order: sender, to, cc, subject, body,
		// attachment path.
		String from_ = VarUtil.toString(paras[0]);//发件人
		String to_ = VarUtil.toString(paras[1]);//收件人
		String cc_ = VarUtil.toString(paras[2]);//抄送
		String theme = VarUtil.toString(paras[3]);//主题
		String body = VarUtil.toString(paras[4]);//内容
		String attachFileName = VarUtil.toString(paras[5]); //附件

		// These are the JVM-wide system properties, so every put and remove below changes them for
		// the whole process, not just for this send.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", sender_host);
		// Only the host smtp.gmail.com gets an SSL socket factory on the configured port, and
		// socket-factory keys that are already set are left as they are.
		if (sender_host.equals("smtp.gmail.com")) {
			Provider p = Security.getProvider("SunJSSE");		
			java.security.Security.addProvider(p);
			if (!props.containsKey("mail.smtp.socketFactory.class")) {
				props.setProperty("mail.smtp.socketFactory.class",
						"javax.net.ssl.SSLSocketFactory");
			}
			if (!props.containsKey("mail.smtp.socketFactory.fallback")) {
				props.setProperty("mail.smtp.socketFactory.fallback", "false");
			}
			if (!props.containsKey("mail.smtp.socketFactory.port")) {
				props.setProperty("mail.smtp.socketFactory.port", VarUtil
						.toString(Integer.valueOf(sender_port)));
			}
		} else {
			// For any other host the socket-factory keys are removed, so settings left by an
			// earlier Gmail send do not carry over.
			if (props.containsKey("mail.smtp.socketFactory.class")) {
				props.remove("mail.smtp.socketFactory.class");
			}
			if (props.containsKey("mail.smtp.socketFactory.fallback")) {
				props.remove("mail.smtp.socketFactory.fallback");
			}
			if (props.containsKey("mail.smtp.socketFactory.port")) {
				props.remove("mail.smtp.socketFactory.port");
			}
		}
		// Port and auth are set for every host. With auth true, connect logs in with mailname and
		// mailPwd.
		props.put("mail.smtp.port", VarUtil.toString(Integer.valueOf(sender_port)));
		props.put("mail.smtp.auth", "true");

		Session s = Session.getDefaultInstance(props, null);
		MimeMessage msg = new MimeMessage(s);
		//Create a multi-part to combine the parts
		Multipart multipart = new MimeMultipart();
		BodyPart messageBodyPart = new MimeBodyPart();
		try {

			msg.setSubject(theme);
			// The body is sent as HTML in the GB2312 charset.
			messageBodyPart.setContent(body, "text/html;charset=GB2312");

			multipart.addBodyPart(messageBodyPart);

			File fragment = new File(attachFileName);
			// If the attachment path does not exist it is skipped, and the message goes out
			// without an attachment.
			if (fragment.exists()) {
				EMailFormula.accessAddFiles(this.f, ctx, fragment, multipart );
			}
			msg.setContent(multipart);
			msg.setFrom(new InternetAddress(from_));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress
					.parse(to_));	
			// The CC text is passed as a string, and JavaMail parses it into addresses.
			msg.setRecipients(Message.RecipientType.CC, cc_);
			msg.saveChanges();

			Transport transport = s.getTransport("smtp");
			transport.connect((String) props.get("mail.smtp.host"),
					mailname, mailPwd);
			// To
			transport.sendMessage(msg, msg
					.getRecipients(Message.RecipientType.TO));

			// CC
			if (cc_ != null && !cc_.equals("")) {
				// CC recipients get a second send only when the CC text is non-empty.
				transport.sendMessage(msg, msg
						.getRecipients(Message.RecipientType.CC));
			}

			transport.close();
			return "发送成功";
		} catch (MessagingException ex) {
			// Only MessagingException becomes the failure text; any other exception propagates,
			// since eval declares Throwable.
			ex.printStackTrace();
			return "发送失败";
		}
	}
}
