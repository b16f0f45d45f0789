/*
 * Holds two untyped values in public fields, both null until assigned.
 */
package unnamed;

public final class ObjectPair2
{
	public Object first = null;
	public Object second = null;

	ObjectPair2()
	{
	}
}
