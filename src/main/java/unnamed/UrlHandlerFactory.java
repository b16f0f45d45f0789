/*
 * Supplies URL stream handlers for a few protocols by loading handler classes reflectively through
 * the thread's context class loader.
 */
package unnamed;

import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.RequestImplFactory;
import com.vellelia.myerp.exception.BKException;

import java.net.URLClassLoader;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ResourceBundle;

public final class UrlHandlerFactory implements URLStreamHandlerFactory {

	@Override
	public final URLStreamHandler createURLStreamHandler(String protocol) {
		try {
			ClassLoader baseLoader = Thread.currentThread().getContextClassLoader();
			// bio and tcp match in any letter case and get the JDK http handler. jndi must match
			// exactly. Any other protocol returns null, which leaves the JVM to look up its
			// default handler.
			if (!"bio".equalsIgnoreCase(protocol) && !"tcp".equalsIgnoreCase(protocol)) {
				if (!protocol.equals("jndi")) {
					return null;
				} else {
					String classpath = null;
					ResourceBundle resource = RequestImplFactory.getResourceBundle();
					// An optional classpath from the RequestImplFactory bundle. When it is not
					// blank, a URLClassLoader over it is layered on the context loader, so the
					// naming handler class can come from there.
					if (resource.containsKey("server.jndiclasspath")) classpath = resource.getString("server.jndiclasspath");

					if (!StringUtil.isBlankOrNull(classpath)) {
						baseLoader = new URLClassLoader(RequestImplFactory.toURLs(new String[] { classpath }), baseLoader);
					}
					URLStreamHandler handler = (URLStreamHandler) RttiUtil.instance("org.apache.naming.resources.DirContextURLStreamHandler", baseLoader);
					return handler;
				}
			} else {
				return (URLStreamHandler) RttiUtil.instance("sun.net.www.protocol.http.Handler", baseLoader);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

}
