/*
 * Static factory whose create method returns a new MidHandlerImpl on every call.
 */
package unnamed;

import com.vellelia.myerp.mid.proxy.core.MidHandler;

/**
 * handler处理工厂。
 * 
 */
public final class MidHandlerFactory
{

	private static short maxID = 0;

	MidHandlerFactory()
	{
	}

	/**
	 * 创建handler。
	 * 
	 * @return 新建的handler
	 */
	public static MidHandler create()
	{
		return new MidHandlerImpl();
	}
}
