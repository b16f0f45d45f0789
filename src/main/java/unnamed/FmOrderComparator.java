package unnamed;

import java.util.Comparator;

final class FmOrderComparator  implements Comparator
{
 static FmOrderComparator instance = new FmOrderComparator();

  private FmOrderComparator()
  {
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    // Sorts positions by ascending order. A null order throws NullPointerException when unboxed.
    if (((PrintPosition)paramObject1).order < ((PrintPosition)paramObject2).order){
		return -1;
	}
	if (((PrintPosition)paramObject1).order.intValue() == ((PrintPosition)paramObject2).order.intValue()) {
		return 0;
	}
	return 1;
  }
}
