/*
 * Plain data holder with package-private text, count and two raw lists.
 */
package unnamed;

import java.util.List;

/**
 * 定义事项持有者
 */
public final class ItemHolder2 {
  String text;
  int count;
  List items;
  List children;
}
