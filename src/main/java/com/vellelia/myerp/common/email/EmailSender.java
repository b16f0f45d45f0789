package com.vellelia.myerp.common.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one HTML mail through an SMTP host. Set the parts, then call {@link #sendout()}.
 */
public class EmailSender {

	private final Properties props = new Properties();
	private String username = "";
	private String password = "";
	private String from;
	private String replyTo;
	private String to;
	private String subject;
	private String body;

	public EmailSender(String smtpHost) {
		props.put("mail.smtp.host", smtpHost);
	}

	public void setNamePass(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setNeedAuth(boolean need) {
		props.put("mail.smtp.auth", need ? "true" : "false");
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	/** One or more addresses separated by commas. */
	public void setTo(String to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** true when the mail was handed to the SMTP host; a failure is printed and gives false. */
	public boolean sendout() {
		try {
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			});
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			if (replyTo != null && replyTo.length() > 0) {
				msg.setReplyTo(InternetAddress.parse(replyTo));
			}
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject, "UTF-8");
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart part = new MimeBodyPart();
			part.setContent(body, "text/html;charset=UTF-8");
			mp.addBodyPart(part);
			msg.setContent(mp);
			msg.setSentDate(new Date());
			msg.saveChanges();
			Transport.send(msg);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
