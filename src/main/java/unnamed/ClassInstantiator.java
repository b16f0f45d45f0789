package unnamed;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.util.JRClassLoader;

//实例化类
public final class ClassInstantiator
{
	/*
	 * 创建类（非参数构造函数）， 注意必须是非抽象类， 因为该函数只用于实例一般的object
	 * @param className
	 *        要创建类的名字
	 * @param superClass
	 *        要创建的类必须继承该类
	 * @Return 创建的Object对象
	 */
	public static final Object instantiate(String className, Class superClass)
	{
			try
			{
				Class cls = JRClassLoader.loadClassForName(className);
				// The type is checked before instantiation, so a class outside superClass is
				// rejected without running its constructor.
				if (superClass.isAssignableFrom(cls))
				{
					return cls.newInstance();
				}
				else
				{
					throw new JRRuntimeException("Class " + className + " does not implement/extend " + superClass.getName());
				}
			}
			catch (ClassNotFoundException e)
			{
				// Every checked failure is rethrown as the unchecked JRRuntimeException with the
				// class name, so callers need no throws clause.
				throw new JRRuntimeException("Could not load class " + className, e);
			}
			catch (InstantiationException e)
			{
				throw new JRRuntimeException("Could not instantiate class " + className, e);
			}
			catch (IllegalAccessException e)
			{
				throw new JRRuntimeException("Could not instantiate class " + className, e);
			}
		
	}
}
