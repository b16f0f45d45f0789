/*
 * Binds a class name to ReflectiveClassHolder and overrides getClassLoader to return whatever
 * UIInVokeDynamicMethod.getClassLoader() gives on each call.
 */
package unnamed;

import com.vellelia.myerp.dev.ui.UIInVokeDynamicMethod;

public final class DynamicClassLoaderSupplier extends ReflectiveClassHolder{

	public DynamicClassLoaderSupplier(String className) {
		super(className);
	}

	@Override
	public final ClassLoader getClassLoader() {
		return UIInVokeDynamicMethod.getClassLoader();
	}


}
