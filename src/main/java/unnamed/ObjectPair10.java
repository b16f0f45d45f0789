/*
 * Mutable pair of two untyped public fields, both null until set.
 */
package unnamed;

/**
 * 一组<Object,Object>的配对对象
 * 
 * 
 */
public final class ObjectPair10
{
	public Object first = null, second = null;

	ObjectPair10()
	{
	}
}
