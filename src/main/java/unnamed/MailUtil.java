package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.security.Security;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;

/**
 * 支持 POP3 加密连接
 * 
 * 
 */
public final class MailUtil {

	/**
	 * Connects to a POP3 store.
	 *
	 * @param domain the domain
	 * @param user the user
	 * @param password the password
	 * @param port the port
	 * @return the connected store
	 * @throws MessagingException if the connection fails
	 */
	public static Store connectPop3(String domain, String user,
			String password, int port) throws MessagingException {
		Store store = null;
		// These are the JVM-wide System properties, so each change persists into later calls and
		// other mail code.
		Properties properties = System.getProperties();

		properties.setProperty("mail.pop3.port", VariantConvertor
				.toString(Integer.valueOf(port)));
		// Only this exact host string, compared case-sensitively, gets the SSL socket factory.
		if (domain.equals("pop.gmail.com")) {
			Security.addProvider(Security.getProvider("SunJSSE"));
			// Settings already present are kept, and only missing ones are filled in.
			if (!properties.containsKey("mail.pop3.socketFactory.class")) {
				properties.setProperty("mail.pop3.socketFactory.class",
						"javax.net.ssl.SSLSocketFactory");
			}
			if (!properties.containsKey("mail.pop3.socketFactory.fallback")) {
				properties.setProperty("mail.pop3.socketFactory.fallback",
						"false");
			}
			if (!properties.containsKey("mail.pop3.socketFactory.port")) {
				properties.setProperty("mail.pop3.socketFactory.port",
						VariantConvertor.toString(Integer.valueOf(port)));
			}
		} else {
			// For any other host, SSL factory settings are removed so a plain connection is made.
			if (properties.containsKey("mail.pop3.socketFactory.class")) {
				properties.remove("mail.pop3.socketFactory.class");
			}
			if (properties.containsKey("mail.pop3.socketFactory.fallback")) {
				properties.remove("mail.pop3.socketFactory.fallback");
			}
			if (properties.containsKey("mail.pop3.socketFactory.port")) {
				properties.remove("mail.pop3.socketFactory.port");
			}
		}
		// The default session is shared JVM-wide, and its properties come from the call that first
		// created it.
		Session session = Session.getDefaultInstance(properties, null);
		URLName urlName = new URLName("pop3", domain, port, null, user,
				password);
		try {
			store = session.getStore(urlName);
			store.connect();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * Close store.
	 *
	 * @param box the box
	 * @param store the store
	 * @throws MessagingException if closing fails
	 */
	public static void closeStore(Folder box, Store store) throws MessagingException {
		// The folder closes first with expunge set, removing messages marked deleted, and then the
		// store closes.
		box.close(true);
		store.close();
	}
}
