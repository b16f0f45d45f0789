package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * Reads a received mail: its id, subject, date, sender and recipients, its text and its
 * attachments. processedIds collects the ids of the messages stored in the current receive run.
 */
public final class MailMessageWrapper {
	public static Set processedIds = new HashSet();

	private MimeMessage message;
	private StringBuilder bodyText = new StringBuilder();

	public MailMessageWrapper(MimeMessage message) {
		this.message = message;
	}

	/**
	 * Starts a new receive run: forgets the ids stored by the previous one.
	 */
	public final void initialize() {
		processedIds.clear();
	}

	public final String getMessageId() throws MessagingException {
		return this.message.getMessageID();
	}

	/**
	 * The key rules match messages by: the message id.
	 */
	public final String getMessageKey() throws MessagingException {
		return this.message.getMessageID();
	}

	/**
	 * Marks the message deleted; it is removed from the server when its folder closes.
	 */
	public final void processMatch() throws MessagingException {
		this.message.setFlag(Flags.Flag.DELETED, true);
	}

	public final String getSubject() throws MessagingException {
		String subject = this.message.getSubject();
		return subject == null ? "" : subject;
	}

	public final Date getSentDate() throws MessagingException {
		return this.message.getSentDate();
	}

	public final String getFrom() throws MessagingException {
		Address[] from = this.message.getFrom();
		return (from == null || from.length == 0) ? "" : toText(from[0]);
	}

	/**
	 * The "to", "cc" or "bcc" recipients, separated by ",".
	 */
	public final String getAddresses(String type) throws MessagingException {
		Message.RecipientType recipientType = Message.RecipientType.TO;
		if ("cc".equalsIgnoreCase(type)) {
			recipientType = Message.RecipientType.CC;
		} else if ("bcc".equalsIgnoreCase(type)) {
			recipientType = Message.RecipientType.BCC;
		}
		Address[] addresses = this.message.getRecipients(recipientType);
		StringBuilder sb = new StringBuilder();
		if (addresses != null) {
			for (int i = 0; i < addresses.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(toText(addresses[i]));
			}
		}
		return sb.toString();
	}

	public final boolean hasAttachments(Part part) throws MessagingException, IOException {
		if (isAttachment(part)) {
			return true;
		}
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				if (this.hasAttachments(multipart.getBodyPart(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects the text of the part (plain or html), leaving out attachments.
	 */
	public final void parseContent(Part part) throws MessagingException, IOException {
		if (isAttachment(part)) {
			return;
		}
		if (part.isMimeType("text/plain") || part.isMimeType("text/html")) {
			this.bodyText.append(String.valueOf(part.getContent()));
		} else if (part.isMimeType("multipart/alternative")) {
			Multipart multipart = (Multipart) part.getContent();
			Part chosen = null;
			for (int i = 0; i < multipart.getCount(); i++) {
				Part alternative = multipart.getBodyPart(i);
				if (chosen == null || alternative.isMimeType("text/html")) {
					chosen = alternative;
				}
			}
			if (chosen != null) {
				this.parseContent(chosen);
			}
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				this.parseContent(multipart.getBodyPart(i));
			}
		} else if (part.isMimeType("message/rfc822")) {
			this.parseContent((Part) part.getContent());
		}
	}

	public final String getBodyText() {
		return this.bodyText.toString();
	}

	/**
	 * The file names of the attachments, separated by ",".
	 */
	public final String getAttachmentNames(Part part) throws MessagingException, IOException {
		List parts = new ArrayList();
		collectAttachments(part, parts);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(fileName((Part) parts.get(i)));
		}
		return sb.toString();
	}

	/**
	 * The contents of the attachments, in the order of getAttachmentNames.
	 */
	public final List getAttachmentStreams(Part part) throws MessagingException, IOException {
		List parts = new ArrayList();
		collectAttachments(part, parts);
		List streams = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			InputStream in = ((Part) parts.get(i)).getInputStream();
			streams.add(in);
		}
		return streams;
	}

	private static void collectAttachments(Part part, List parts) throws MessagingException, IOException {
		if (isAttachment(part)) {
			parts.add(part);
		} else if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				collectAttachments(multipart.getBodyPart(i), parts);
			}
		}
	}

	private static boolean isAttachment(Part part) throws MessagingException {
		String disposition = part.getDisposition();
		return part.getFileName() != null
				&& (Part.ATTACHMENT.equalsIgnoreCase(disposition) || Part.INLINE.equalsIgnoreCase(disposition)
						|| disposition == null && !part.isMimeType("text/*"));
	}

	private static String fileName(Part part) throws MessagingException {
		String name = part.getFileName();
		try {
			return name == null ? "" : MimeUtility.decodeText(name);
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

	private static String toText(Address address) {
		if (address instanceof InternetAddress) {
			InternetAddress internetAddress = (InternetAddress) address;
			String personal = internetAddress.getPersonal();
			return personal == null ? internetAddress.getAddress() : personal + "<" + internetAddress.getAddress() + ">";
		}
		return address.toString();
	}
}
