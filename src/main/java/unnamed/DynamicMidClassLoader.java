/*
 * ReflectiveClassHolder for a named class whose getClassLoader returns the loader supplied by
 * MidInvokeDynamicMethod.
 */
package unnamed;

import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;

public final class DynamicMidClassLoader extends ReflectiveClassHolder {

    public DynamicMidClassLoader(String name) {
        super(name);
    }

    @Override
    public final ClassLoader getClassLoader() {
        return MidInvokeDynamicMethod.getClassLoader();
    }

}
