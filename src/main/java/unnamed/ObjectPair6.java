/*
 * Mutable pair of object references, both null initially, that only code in this package can
 * create.
 */
package unnamed;

public final class ObjectPair6
{
	public Object first = null;
	public Object second = null;

	ObjectPair6()
	{
	}
}
