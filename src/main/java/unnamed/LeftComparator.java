/*
 * Orders AppendInfo objects by ascending getLeft() value, with equal lefts comparing as 0; callers
 * share the single INSTANCE, since the constructor is private.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;

import java.util.Comparator;

public final class LeftComparator implements Comparator {

  @Override
  public final int compare(Object o1, Object o2) {
    AppendInfo appendInfo1 = (AppendInfo) o1;
    AppendInfo appendInfo2 = (AppendInfo) o2;
    if (appendInfo1.getLeft().intValue() < appendInfo2.getLeft().intValue()) {
      return -1;
    } else if (appendInfo1.getLeft().intValue() == appendInfo2.getLeft().intValue()) {
      return 0;
    } else {
      return 1;
    }
  }

  public static LeftComparator INSTANCE = new LeftComparator();


  private LeftComparator() {}
}
