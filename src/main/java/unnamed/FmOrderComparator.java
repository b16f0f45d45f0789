/*
 * Sorts PrintPosition objects ascending by their Integer order through one shared instance; equal
 * order values compare as 0.
 */
package unnamed;

import java.util.Comparator;

final class FmOrderComparator  implements Comparator
{
 static FmOrderComparator instance = new FmOrderComparator();

  private FmOrderComparator()
  {
  }

  public final int compare(Object o1, Object o2)
  {
    if (((PrintPosition)o1).order < ((PrintPosition)o2).order){
		return -1;
	}
	if (((PrintPosition)o1).order.intValue() == ((PrintPosition)o2).order.intValue()) {
		return 0;
	}
	return 1;
  }
}
