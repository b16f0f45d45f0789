/*
 * Orders KeywordEntry items by how they match a fixed keyword.
 */
package unnamed;

import java.util.Comparator;

public final class KeyedItemComparator implements Comparator

{
  private String key = null;

  KeyedItemComparator(String key) {
    this.key = key;
  }

  /**
   * When o2 contains the key, the result is 1 if o1 does not and 0 otherwise. Failing that, the
   * same test is made with startsWithKeyword. In every other case the result is -1.
   */
  public final int compare(Object o1, Object o2) {
    KeywordEntry ki1 = (KeywordEntry)o1;
    KeywordEntry ki2 = (KeywordEntry)o2;
    if (ki2.containsKeyword(this.key)) {
      if (!ki1.containsKeyword(this.key))
        return 1;
      return 0;
    }
    if (ki2.startsWithKeyword(this.key)) {
      if (!ki1.startsWithKeyword(this.key))
        return 1;
      return 0;
    }
    return -1;
  }
}
