/*
 * Mutable holder of two public objects, both null until assigned.
 */
package unnamed;

public final class ObjectPair16
{
	/**
	 * 第一对象
	 */
	public Object first = null;
	
	/**
	 * 第二对象
	 */
	public Object second = null;
	
	ObjectPair16()
	{
		super();
	}
}
