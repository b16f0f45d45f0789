/*
 * Lays out a tree in two passes: computeLayout reorders each node's children and stores each
 * subtree's width in flags, then positionNodes uses those widths to place the nodes. Boxes are 120
 * wide and 100 tall, and rows are 240 apart by depth. maxX and maxY grow to the farthest right and
 * bottom box edges placed. computeLayout must run on the tree before positionNodes, and the root's
 * count must hold its starting x.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class TreeLayouter2 {

  public TreeNode2 root = null;

  public int maxX = 0;

  public int maxY = 0;

  public TreeLayouter2() {
  }

  /**
   * Subtree width is the sum of the children's widths, but never below 120. For example, two leaf
   * children give 240, and one leaf child or none gives 120.
   */
  public void computeLayout(TreeNode2 node) {
    int width = 120;
    if (node.childCount() > 0) {
      Iterator iterator = node.children.iterator();
      ArrayList groups = new ArrayList();
      HashMap groupsByDepth = new HashMap();
      do {
        if (!iterator.hasNext()) {
          break;
        }
        TreeNode2 child = (TreeNode2) iterator.next();
        int depth = child.depth;
        GridItemList group = (GridItemList) groupsByDepth.get(depth);
        if (group == null) {
          group = new GridItemList(depth);
          groupsByDepth.put(depth, group);
          groups.add(group);
        }
        group.items.add(child);
      } while (true);
      // each depth group is split: its first half is kept in order, its second half is added reversed
      ArrayList firstHalves = new ArrayList();
      ArrayList secondHalves = new ArrayList();
      Collections.sort(groups, new ValueOrderComparator(this));
      int groupCount = groups.size();
      for (int i = 0; i < groupCount; i++) {
        GridItemList group = (GridItemList) groups.get(i);
        // With an odd count the middle item goes to the second half: 5 items split 2 and 3.
        int half = group.items.size() / 2;
        for (int j = 0; j < half; j++) {
          firstHalves.add(group.getItem(j));
        }
        int rest = group.items.size() - half;
        for (int j = 0; j < rest; j++) {
          secondHalves.add(group.getItem(j + half));
        }
      }

      if (node.children != null) {
        node.children.clear();
      }

      node.children.addAll(firstHalves);
      node.addAllReversed(secondHalves);

      int total = 0;
      Iterator childIterator = node.children.iterator();
      while (childIterator.hasNext()) {
        TreeNode2 child = (TreeNode2) childIterator.next();
        computeLayout(child);
        // After the recursive call, flags holds that child's subtree width.
        total += child.flags;
      }
      if (total > width) {
        width = total;
      }
    }
    node.flags = width;
  }

  /**
   * Moves through the children with two cursors that start at the parent's count. offset advances
   * by each child's subtree width, while leafOffset advances by 120 per child. A child is centred
   * in its width: x = cursor + (width - 120) / 2, so a 360-wide subtree at offset 0 puts its box
   * at x 120. The child's count is set to its slot's left edge, where its own children start.
   */
  public void positionNodes(TreeNode2 node) {
    if (node.childCount() > 0) {
      Iterator iterator = node.children.iterator();
      int offset = node.count;
      int leafOffset = node.count;
      TreeNode2 previous = null;
      do {
        if (!iterator.hasNext()) {
          break;
        }
        TreeNode2 child = (TreeNode2) iterator.next();
        int depth = child.depth;
        int width = child.flags;
        int x;
        if (child.childCount() > 0) {
          x = offset + (width - 120 >> 1);
        } else {
          x = leafOffset + (width - 120 >> 1);
        }
        int y = depth * 240 + 5;
        child.startOffset = x;
        child.endOffset = y;
        child.prevIndex = 120;
        child.nextIndex = 100;
        child.count = offset;
        int shift = 0;
        if (previous != null) {
          if (previous.depth > child.depth) {
            // keep the child right of the line from the previous sibling to the parent
            int previousCenter = previous.startOffset + (previous.prevIndex >> 1);
            int previousTop = previous.endOffset + 5;
            int parentCenter = node.startOffset + (node.prevIndex >> 1);
            int parentBottom = node.endOffset + node.nextIndex - 5;
            // Finds the line's x at the child's top by interpolating between previousTop and
            // parentBottom. For example, previousCenter 60, parentCenter 300, previousTop 490,
            // parentBottom 100 and child top 250 give 60 + 240*240/390 = 207.
            int minX = previousCenter + (parentCenter - previousCenter) * (previousTop - (child.endOffset + 5)) / (previousTop - parentBottom);
            if (x < minX) {
              shift = minX - x;
              x = minX;
              child.startOffset = x;
              child.count = offset + shift;
            }
          }
        }
        if (maxX < child.startOffset + child.prevIndex) {
          maxX = child.startOffset + child.prevIndex;
        }
        if (maxY < child.endOffset + child.nextIndex) {
          maxY = child.endOffset + child.nextIndex;
        }
        // Both cursors also move by any shift, so later siblings stay right of a child that was
        // pushed over.
        leafOffset += 120;
        offset += width;
        leafOffset += shift;
        offset += shift;
        if (child.childCount() > 0) {
          // After a node with children, the leaf cursor restarts just right of that node's
          // 120-wide box.
          leafOffset = x + 120;
        }
        previous = child;
      } while (true);
      // Recursion waits until every sibling is placed, so each child's count is final before its
      // own children are placed from it.
      iterator = node.children.iterator();
      do {
        if (!iterator.hasNext()) {
          break;
        }
        TreeNode2 child = (TreeNode2) iterator.next();
        positionNodes(child);
      } while (true);
    }
  }
}
