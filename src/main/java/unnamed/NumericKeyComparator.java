/*
 * Comparator for DiagramBox objects that orders them by the integer lists
 * LevelTreeLayouter.parseIndices takes from their names, compared position by position.
 */
package unnamed;

import java.util.Comparator;
import java.util.List;

/**
 * 按名称解析出的数字序列进行排序
 */
final class NumericKeyComparator implements Comparator {

  private LevelTreeLayouter owner;

  NumericKeyComparator(LevelTreeLayouter layouter) {
    this.owner = layouter;
  }

  public final int compareNumericPaths(DiagramBox b0, DiagramBox b1) {
    if (b0.name.equals(b1.name)) {
      return 0;
    }
    List<Integer> indexes0 = LevelTreeLayouter.parseIndices(b0.name);
    List<Integer> indexes1 = LevelTreeLayouter.parseIndices(b1.name);
    int length0 = indexes0.size();
    int length1 = indexes1.size();
    // A missing position counts as -1, so a shorter list sorts before its extensions: [1,2]
    // against [1,2,3] compares -1 with 3 and returns -4.
    for (int i = 0;; i++) {
      int order0 = -1;
      if (i < length0) {
        order0 = indexes0.get(i);
      }
      int order1 = -1;
      if (i < length1) {
        order1 = indexes1.get(i);
      }
      if (order0 != order1) {
        return order0 - order1;
      }
    }
  }

  @Override
  public final int compare(Object o1, Object o2) {
    return this.compareNumericPaths((DiagramBox) o1, (DiagramBox) o2);
  }
}
