package unnamed;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader that already holds the client jars, such as the one a launcher installs as the
 * thread's context loader. UIInVokeDynamicMethod keeps such a context loader instead of building
 * its own over the dynamic map jars.
 */
public class ManagedClassLoader extends URLClassLoader {

	public ManagedClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
