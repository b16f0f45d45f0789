package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;

import java.util.Comparator;

public final class AppendInfoTopComparator implements Comparator
{
	public static AppendInfoTopComparator instance = new AppendInfoTopComparator();

	private AppendInfoTopComparator()
	{
	}

	public final int compare(Object obj1, Object obj2)
	{
		AppendInfo refFrom1 = (AppendInfo)obj1;
		AppendInfo refFrom2 = (AppendInfo)obj2;
		if (refFrom1.getTop() < refFrom2.getTop())
		{
			return -1;
		}
		else if (refFrom1.getTop().intValue() == refFrom2.getTop().intValue())
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
}
