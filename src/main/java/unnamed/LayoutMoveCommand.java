/*
 * An undoable command that arranges the graph's kind-0 nodes in columns from left to right. The
 * layout is computed once in the constructor and stored as SegmentHit moves, each with a start and
 * an end point; doCmd applies the end points and undoCmd the start points, so the two can
 * alternate any number of times.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class LayoutMoveCommand implements IBaseCmd {
   private GraphScrollPane2 graphPane = null;
   /**
    * Holds one SegmentHit per placed node, in placement order.
    */
   private ArrayList moves = new ArrayList();

   public LayoutMoveCommand(GraphScrollPane2 graphPane) {
      this.graphPane = graphPane;
      this.computeLayout();
   }

   @Override
   public final boolean doCmd() {
      this.applyPositions(false);
      return true;
   }

   @Override
   public final boolean undoCmd() {
      this.applyPositions(true);
      return true;
   }

   private void applyPositions(boolean undo) {
      Iterator iterator = this.moves.iterator();

      while(iterator.hasNext()) {
         SegmentHit move;
         int x;
         int y;
         if (undo) {
            x = (int)(move = (SegmentHit)iterator.next()).startPoint.getX();
            y = (int)move.startPoint.getY();
         } else {
            x = (int)(move = (SegmentHit)iterator.next()).endPoint.getX();
            y = (int)move.endPoint.getY();
         }

         RoundedBoxNode node = move.owner;
         node.setX(x);
         node.setY(y);
         // Each node's links are refreshed right after it moves; the pane is reset once after the
         // whole list.
         move.owner.refreshLinks();
      }

      this.graphPane.reset();
   }

   // Nodes without user data come first, then the others
   private static LinkedList sortByUserData(LinkedList nodes) {
      LinkedList sorted = new LinkedList();
      Iterator iterator = nodes.iterator();

      while(iterator.hasNext()) {
         DrawableItem item;
         // Within each group the original order is kept.
         if ((item = (RoundedBoxNode)iterator.next()).userData == null) {
            sorted.add(item);
         }
      }

      iterator = nodes.iterator();

      while(iterator.hasNext()) {
         DrawableItem item;
         if ((item = (RoundedBoxNode)iterator.next()).userData != null) {
            sorted.add(item);
         }
      }

      return sorted;
   }

   private void computeLayout() {
      GraphManager graph = this.graphPane.getGraphModel();
      Iterator nodeIterator = graph.nodeIterator();
      LinkedList nodes = new LinkedList();

      while(nodeIterator.hasNext()) {
         DrawableItem item;
         // Only items of kind 0 are laid out, and each has its input count refreshed first.
         if ((item = (DrawableItem)nodeIterator.next()).getKind() == 0) {
            RoundedBoxNode node = (RoundedBoxNode)item;
            node.updateInputCount();
            nodes.add(node);
         }
      }

      LinkedList pending = sortByUserData(nodes);
      int x = 100;

      // Each pass fills one or more columns. Every pending node with input count zero is placed,
      // 80 pixels apart starting at y = 50; after nine nodes a new column starts 150 to the right.
      // For example, 12 free nodes go 9 to x = 100 at y = 50 to 690 and 3 to x = 250, and the next
      // pass starts at x = 400.
      while(!pending.isEmpty()) {
         int y = 50;
         int rowCount = 0;
         Iterator pendingIterator = pending.iterator();
         LinkedList placed = new LinkedList();

         while(pendingIterator.hasNext()) {
            RoundedBoxNode node;
            if ((node = (RoundedBoxNode)pendingIterator.next()).getInputCount() == 0) {
               if (rowCount > 8) {
                  rowCount = 0;
                  y = 50;
                  x += 150;
               }

               this.moves.add(new SegmentHit(this, node, new Point(node.getX2(), node.getY()), new Point(x, y)));
               y += 80;
               placed.add(node);
               ++rowCount;
            }
         }

         RoundedBoxNode fallback = null;
         int minCount = -1;
         if (placed.isEmpty()) {
            // No node is free yet: place the one with the fewest unplaced inputs
            Iterator candidates = pending.iterator();

            while(candidates.hasNext()) {
               RoundedBoxNode candidate = (RoundedBoxNode)candidates.next();
               if (minCount == -1) {
                  fallback = candidate;
                  minCount = candidate.getInputCount();
               } else if (minCount > candidate.getInputCount()) {
                  fallback = candidate;
                  minCount = candidate.getInputCount();
               }
            }

            // With nothing placed, y is still 50, so the fallback goes to the top of the current
            // column.
            this.moves.add(new SegmentHit(this, fallback, new Point(fallback.getX2(), fallback.getY()), new Point(x, y)));
            placed.add(fallback);
         }

         // Placed nodes have decrementCount(true) called and leave pending; every pass removes at
         // least one node, so the loop ends.
         Iterator placedIterator = placed.iterator();

         while(placedIterator.hasNext()) {
            RoundedBoxNode node;
            (node = (RoundedBoxNode)placedIterator.next()).decrementCount(true);
            pending.remove(node);
         }

         x += 150;
      }

   }
}
