/*
 * Fills a bean's properties from the shared DBCP resource bundle by reflection. Public setters are
 * indexed by their name with the "set" prefix removed. Each bundle key that matches a one-argument
 * setter has its string value converted to that setter's parameter type, and the setter is then
 * invoked with it.
 */
package unnamed;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.SharedBundle;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * 反射的封装
 * 
 */
public final class BeanPropertyInjector {
	/**
	 * 为属性赋值
	 * 
	 * @param destination 要赋值的对象
	 */
	public static void applyBundleProperties(Object destination) {
		// getMethods returns only public methods, including inherited ones, so non-public setters
		// are never filled.
		Method[] methods = destination.getClass().getMethods();
		HashMapKeyIgnoreCase<Method> methodMap = new HashMapKeyIgnoreCase<Method>();
		for (Method m : methods) {
			String mName = m.getName();
			// A name of three characters or fewer cannot hold a property name after "set", so it
			// is skipped.
			if (mName.length() <= 3) {
				continue;
			}
			if (!mName.substring(0, 3).equals("set")) {
				continue;
			}
			// For example, setMaxActive is stored under the key MaxActive.
			methodMap.put(mName.substring(3), m);
		}

		ResourceBundle rsBundle = SharedBundle.getDBCPBundle();

		Enumeration<String> names = rsBundle.getKeys();

		int argsLen = 1;
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			Method method = methodMap.get(name);
			if (method == null) {
				continue;
			}
			Class<?>[] argsTypes = method.getParameterTypes();
			// Only setters taking exactly one parameter are used.
			if ((argsTypes == null) || (argsTypes.length != argsLen)) {
				continue;
			}
			String str = rsBundle.getString(name);
			// An empty value is skipped, so the setter is not called and the property keeps its
			// current value.
			if ((str == null) || (str.isEmpty())) {
				continue;
			}
			Object val = null;
			if ((argsTypes[0] == Integer.class) || (argsTypes[0] == Integer.TYPE)) {
				val = Integer.parseInt(str);
			} else if (argsTypes[0] == String.class) {
				val = str;
			} else if (argsTypes[0] == BigDecimal.class) {
				val = new BigDecimal(str);
			} else if ((argsTypes[0] == Double.class) || (argsTypes[0] == Double.TYPE)) {
				val = Double.parseDouble(str);
			} else if ((argsTypes[0] == Long.class) || (argsTypes[0] == Long.TYPE)) {
				val = Long.parseLong(str);
			} else if ((argsTypes[0] == Float.class) || (argsTypes[0] == Float.TYPE)) {
				val = Float.parseFloat(str);
			} else if ((argsTypes[0] == Boolean.class) || (argsTypes[0] == Boolean.TYPE)) {
				val = Boolean.parseBoolean(str);
			} else if (argsTypes[0] == Collection.class) {
				String[] items = str.split(";");
				int i;
				int Len = items.length;
				ArrayList list = new ArrayList();
				for (i = 0; i < Len; i++) {
					list.add(items[i]);
				}
				val = list;
			}
			try {
				method.invoke(destination, new Object[] { val });
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}
}
