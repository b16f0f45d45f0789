/*
 * Orders pairs by key and then by priority, so equal keys sort by ascending priority.
 */
package unnamed;

public final class SortKeyPair implements Comparable
{
	public String key = null;
	public Integer priority = Integer.valueOf("0");
	public final int compareTo(Object b)
	{
		SortKeyPair pair = (SortKeyPair)b;
		int ret = key.compareTo(pair.key);
		if (ret != 0)
		{
			return ret;
		}
		return priority.compareTo(pair.priority);
	}
}
