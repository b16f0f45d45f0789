/*
 * Orders AppendInfo objects by ascending top value through one shared instance. Both arguments
 * must be AppendInfo objects with non-null tops, because the tops are unboxed to compare them.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;

import java.util.Comparator;

public final class AppendInfoTopComparator implements Comparator
{
	public static AppendInfoTopComparator instance = new AppendInfoTopComparator();

	private AppendInfoTopComparator()
	{
	}

	public final int compare(Object o1, Object o2)
	{
		AppendInfo first = (AppendInfo)o1;
		AppendInfo second = (AppendInfo)o2;
		if (first.getTop() < second.getTop())
		{
			return -1;
		}
		else if (first.getTop().intValue() == second.getTop().intValue())
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
}
