/*
 * Loads a named class lazily through a ClassLoader that a subclass supplies, and reports whether
 * the class has a public method with a given name and parameter count. Both the Class and a
 * name/arity list are cached after first use. hasPublicMethod triggers the load when it first
 * builds the list. A missing class becomes a BKError whose message includes the config path, the
 * dynamic map jar's status and the loader's URLs.
 */
package unnamed;

import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ReflectiveClassHolder {
	private String className;
	/**
	 * Null until hasPublicMethod first runs, and never rebuilt after that.
	 */
	private List methodList = null;
	/**
	 * Null until loadTargetClass succeeds, then returned on every later call.
	 */
	private Class targetClass;

	public ReflectiveClassHolder(String fullClassName) {
		this.className = fullClassName;
	}

	public final boolean hasPublicMethod(String methodName, int paramCount) {
		if (methodList == null) {
			List<StringIntPair> methods = new ArrayList<StringIntPair>();
			Class<?> metaClass = this.loadTargetClass();
			// getMethods returns public methods including inherited ones, so Object's methods
			// appear here and are filtered out below.
			Method[] methodList = metaClass.getMethods();
			int i = 0;
			for (int l = methodList.length; i < l; i++) {
				Method dstMethod = methodList[i];
				if (Modifier.isPublic(dstMethod.getModifiers())) {
					String name = dstMethod.getName();
					int paramLen = dstMethod.getParameterTypes().length;
					// Drops the no-arg toString, getClass, hashCode, notify and notifyAll and the
					// one-arg equals. Other members such as the wait overloads stay in the list.
					if ((!name.equals("toString")) || (paramLen != 0))
						if ((!name.equals("getClass")) || (paramLen != 0))
							if ((!name.equals("equals")) || (paramLen != 1))
								if ((!name.equals("hashCode")) || (paramLen != 0))
									if ((!name.equals("notify")) || (paramLen != 0))
										if ((!name.equals("notifyAll")) || (paramLen != 0))
											methods.add(new StringIntPair(name, paramLen));
				}
			}
			this.methodList = methods;
		}
		Iterator<StringIntPair> iterator = methodList.iterator();
		StringIntPair methodPair = null;
		while (iterator.hasNext()) {
			methodPair = iterator.next();
			// Names match ignoring case, but the count must be equal. For example, ("GETNAME", 0)
			// matches getName().
			if ((methodPair.count == paramCount) && (methodPair.text.equalsIgnoreCase(methodName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Supplies the loader that loadTargetClass uses. It must be able to find className.
	 */
	public abstract ClassLoader getClassLoader();

	public final Class loadTargetClass() {
		if (targetClass == null) {
			ClassLoader classLoader = this.getClassLoader();
			try {
				return targetClass = classLoader.loadClass(className);
			} catch (ClassNotFoundException cnfExcetion) {
				StringBuilder builder = new StringBuilder(1024);
				builder.append("不存在").append(this.className).append("类,可能是编译不通过.\n");
				// The diagnostics report the main config path and whether map-dynamic.jar exists
				// in the jar folder under its javaPath.
				Config config = ConfigManager.getInstance().getConfig("");
				builder.append("MainConfig path: ").append(config.path)
						.append("\n");
				String dynamicMapJarFullPath = FilePathIngoreCase.getPath(config.javaPath + File.separator + "jar"
						+ File.separator + "map-dynamic.jar");
				builder.append("MainConfig dynamicMapJar path: ").append(dynamicMapJarFullPath).append(" isExist? ")
						.append(new File(dynamicMapJarFullPath).exists()).append("\n");
				// URLs are listed only for URLClassLoader instances.
				if (classLoader instanceof URLClassLoader) {
					URLClassLoader ucl = (URLClassLoader) classLoader;
					builder.append("URLs in classLoader: ");
					URL[] urls = ucl.getURLs();
					if(urls != null) {
						for(URL url : urls) {
							builder.append(url.getFile()).append(";");
						}
					} else {
						builder.append("null");
					}
				}
				throw new BKError(builder.toString());
			}
		} else {
			return targetClass;
		}
	}
}
