/*
 * Lays out a tree of DiagramBox nodes in fixed-height rows for the TreeLayouter interface.
 * layoutDiagram names each node by its comma-separated path from the root ("1", "1,2", "1,2,3")
 * and runs a fixed chain of passes over the shared node list: place children under parents, insert
 * chains of ghost CompositeComponents where a node's zIndex is more than one above its parent's,
 * push crowded neighbours apart, pull subtrees back toward their parents, move nodes whose long
 * edges cross others, then shift to a left margin and record the size. Levels and subtrees are
 * found from name paths, not tree links, so names must stay in step with parents.
 */
package unnamed;

import com.vellelia.myerp.presentation.structtree.TreeLayouter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LevelTreeLayouter implements TreeLayouter {
   /**
    * Root of the last tree laid out; getLevelRectangle returns null until layoutDiagram has set
    * it.
    */
   private DiagramBox root;
   /**
    * Every box in the current layout, ghosts included once insertGhostNodes has run; the level and
    * subtree queries scan this list rather than following tree links.
    */
   private List nodes;
   /**
    * Nodes that were rehung under a ghost chain; straightenEdges revisits only these.
    */
   private List gapNodes;
   private NumericKeyComparator comparator;
   /**
    * Deepest level by name-path length; recounted after ghosts lengthen names.
    */
   private int maxLevel;
   /**
    * Minimum distance between neighbouring x positions in a row, and the spacing of sibling slots.
    */
   private int nodeGap = 150;
   /**
    * Vertical distance between rows; the number of ghosts in a chain is a downward shift divided
    * by this.
    */
   private int levelGap = 100;
   private int diagramWidth;
   private int diagramHeight;

   public LevelTreeLayouter() {
      this.nodes = new ArrayList();
      this.gapNodes = new ArrayList();
      this.comparator = new NumericKeyComparator(this);
      this.maxLevel = 1;
      this.diagramWidth = 0;
      this.diagramHeight = 0;
   }

   @Override
   public final void layoutDiagram(DiagramBox root) {
      this.root = root;
      // The root's position is the origin for all placement; getLevelRectangle assumes the first
      // row starts at y = 100.
      root.location = new Point(400, 100);
      root.name = "1";
      this.maxLevel = 1;
      this.nodes.clear();
      this.nodes.add(root);

      // Ghosts must exist before the spacing passes so they take up room in their rows, and
      // normalizeBounds runs last so margin and size reflect final positions.
      this.placeChildren(root, 2);
      this.insertGhostNodes();
      this.separateNodes();
      this.balanceSubtrees();
      this.straightenEdges();
      this.normalizeBounds();
   }

   /**
    * Names each child as parent path plus its 1-based index, centres the children in a row one
    * levelGap below the parent and nodeGap apart, then recurses depth-first. For three children
    * under x = 400 the offsets are -1, 0 and 1 times 150, giving x = 250, 400 and 550.
    */
   private void placeChildren(DiagramBox node, int childLevel) {
      int numChildren = node.children.size();

      for (int i = 0; i < numChildren; ++i) {
         Object ch = node.children.get(i);
         ((DiagramBox) ch).name = node.name + "," + (i + 1);
         int x = (int) ((double) node.location.x + ((double) i - (double) (numChildren - 1) / 2.0D) * this.nodeGap);
         int y = node.location.y + this.levelGap;
         ((DiagramBox) ch).location.x = x;
         ((DiagramBox) ch).location.y = y;
         this.nodes.add(ch);
         this.maxLevel = levelOf((DiagramBox) ch) > this.maxLevel ? levelOf((DiagramBox) ch) : this.maxLevel;
         this.placeChildren((DiagramBox) ch, childLevel + 1);
      }
   }

   /**
    * Moves each node whose zIndex exceeds its parent's by more than one, with its subtree, to one
    * levelGap below the lowest node of smaller zIndex, detaches it and rehangs it under a vertical
    * chain of ghosts at the parent's x, so each edge spans one row. New ghosts go to a separate
    * list and join nodes only after the scan, which keeps the iterator valid and keeps ghosts out
    * of the renaming pass.
    */
   private void insertGhostNodes() {
      List ghosts = new ArrayList();
      this.gapNodes.clear();
      Iterator nodeIt = this.nodes.iterator();

      while (nodeIt.hasNext()) {
         Object n = nodeIt.next();
         // a node more than one level below its parent gets a chain of ghost nodes bridging the gap
         if (((DiagramBox) n).parent != null && ((DiagramBox) n).zIndex - ((DiagramBox) n).parent.zIndex > 1) {
            this.gapNodes.add(n);
            int top = ((DiagramBox) n).location.y;
            int deepestY = 0;
            String nodeIndex = ((DiagramBox) n).name;
            Iterator otherIt = this.nodes.iterator();

            while (otherIt.hasNext()) {
               Object node = otherIt.next();
               deepestY = ((DiagramBox) node).zIndex < ((DiagramBox) n).zIndex && ((DiagramBox) node).location.y > deepestY ? ((DiagramBox) node).location.y : deepestY;
            }

            // Example: n at y = 200, lowest smaller-zIndex node at y = 300: shift = 300 + 100 -
            // 200 = 200, so two ghosts at y = 200 and 300, and n ends at y = 400. A shift that is
            // not a multiple of levelGap is truncated; a shift of zero or less makes no ghosts and
            // n goes straight back to its parent's addChild.
            int shift = deepestY + this.levelGap - top;
            this.translateSubtree((DiagramBox) n, 0, shift, true);
            int ghostCount = shift / this.levelGap;
            // The first ghost takes n's old path and each later ghost, and finally n, gets one
            // more trailing 1: "1,2" gives ghosts "1,2" and "1,2,1" and n becomes "1,2,1,1".
            Vector indices = parseIndices(((DiagramBox) n).name);
            Object lastNode = ((DiagramBox) n).parent;
            if (((DiagramBox) n).parent != null) {
               ((DiagramBox) n).parent.removeChild((DiagramBox) n);
            }
            ((DiagramBox) n).parent = null;

            for (int i = 0; i < ghostCount; ++i) {
               Object ghost = new CompositeComponent();
               ((CompositeComponent) ghost).location.x = ((DiagramBox) lastNode).location.x;
               ((CompositeComponent) ghost).location.y = top + i * this.levelGap;
               ((CompositeComponent) ghost).name = joinIndices(indices);
               ((CompositeComponent) ghost).text = "Ghost";
               ((DiagramBox) lastNode).addChild((DiagramBox) ghost);
               ghosts.add(ghost);
               lastNode = ghost;
               indices.insertElementAt(Integer.valueOf(1), indices.size());
            }

            String newName = joinIndices(indices);
            ((DiagramBox) lastNode).addChild((DiagramBox) n);
            // Rewrites the old path prefix of n and of every node under it; replaceFirst reads
            // nodeIndex as a regular expression, in which digits and commas match themselves.
            Iterator renameIt = this.nodes.iterator();

            while (renameIt.hasNext()) {
               Object node1 = renameIt.next();
               if (((DiagramBox) node1).name.equals(nodeIndex) || ((DiagramBox) node1).name.startsWith(nodeIndex + ",")) {
                  ((DiagramBox) node1).name = ((DiagramBox) node1).name.replaceFirst(nodeIndex, newName);
               }
            }
         }
      }

      this.nodes.addAll(ghosts);
      // Names grew by the ghost segments, so the deepest level is recounted over all nodes, ghosts
      // included.
      this.maxLevel = 0;
      Iterator levelIt = this.nodes.iterator();

      while (levelIt.hasNext()) {
         Object node2 = levelIt.next();
         this.maxLevel = levelOf((DiagramBox) node2) > this.maxLevel ? levelOf((DiagramBox) node2) : this.maxLevel;
      }

   }

   /**
    * Works from the deepest row upward so each row is settled before its parents are centred over
    * it. In each row, in comparator order, a parent moves to the mean x of its children; then any
    * neighbouring pair closer than nodeGap is pushed apart, each moved node carrying its whole
    * subtree.
    */
   private void separateNodes() {
      for (int level = this.maxLevel; level > 0; --level) {
         List nodesAtLevel = this.nodesAtLevel(level);
         Collections.sort(nodesAtLevel, this.comparator);

         int i;
         for (i = 0; i < nodesAtLevel.size(); ++i) {
            DiagramBox node = (DiagramBox) nodesAtLevel.get(i);
            if (node.children.size() > 0) {
               float gap = 0.0F;

               int j;
               for (j = 0; j < node.children.size(); ++j) {
                  gap += (float) ((DiagramBox) node.children.get(j)).location.x;
               }

               // The cast truncates the mean, e.g. children at 250 and 401 give 325.
               node.location.x = (int) (gap / (float) node.children.size());
            }
         }

         for (i = 0; i < nodesAtLevel.size(); ++i) {
            DiagramBox n = (DiagramBox) nodesAtLevel.get(i);
            if (i + 1 < nodesAtLevel.size()) {
               DiagramBox next = (DiagramBox) nodesAtLevel.get(i + 1);
               // With nodeGap 150, x = 400 and 500 are 50 short; if 400 is not right of the root,
               // dist = 500 - 150 - 400 = -50 moves nodes 0..i left by 50, otherwise dist = 400 -
               // 350 = 50 moves nodes after i right by 50.
               if (next.location.x - n.location.x < this.nodeGap) {
                  int dist;
                  int j;
                  if (n.location.x <= this.root.location.x) {
                     dist = next.location.x - this.nodeGap - n.location.x;

                     for (j = 0; j <= i; ++j) {
                        this.translateSubtree((DiagramBox) nodesAtLevel.get(j), dist, 0, true);
                     }
                  } else {
                     dist = n.location.x - (next.location.x - this.nodeGap);

                     for (j = i + 1; j < nodesAtLevel.size(); ++j) {
                        this.translateSubtree((DiagramBox) nodesAtLevel.get(j), dist, 0, true);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Row by row from the top, pulls sibling subtrees back toward their parent. The nearest child
    * on each side of the parent is found, and from its list position toward that end of the list
    * each subtree moves inward by the smaller of its free room on every level and its distance
    * from the slot it would take packed nodeGap apart beside the parent. Children exactly at the
    * parent's x count for neither side.
    */
   private void balanceSubtrees() {
      for (int level = this.maxLevel - 1; level >= 0; --level) {
         List nodesAtLevel = this.nodesAtLevel(level);
         Collections.sort(nodesAtLevel, this.comparator);

         for (int i = 0; i < nodesAtLevel.size(); ++i) {
            DiagramBox parent = (DiagramBox) nodesAtLevel.get(i);
            DiagramBox leftChild = null;
            DiagramBox rightChild = null;
            Iterator childIt = parent.children.iterator();

            DiagramBox descendants;
            int maxNewX;
            while (childIt.hasNext()) {
               Object child = childIt.next();
               if (((DiagramBox) child).location.x < parent.location.x) {
                  if (leftChild == null) {
                     leftChild = (DiagramBox) child;
                  } else if (((DiagramBox) child).location.x > leftChild.location.x) {
                     leftChild = (DiagramBox) child;
                  }
               } else if (((DiagramBox) child).location.x > parent.location.x) {
                  if (rightChild == null) {
                     rightChild = (DiagramBox) child;
                  } else if (((DiagramBox) child).location.x < rightChild.location.x) {
                     rightChild = (DiagramBox) child;
                  }
               }
            }

            if (leftChild != null) {
               int pos = parent.children.indexOf(leftChild);

               int minSpace;
               for (maxNewX = pos; maxNewX >= 0; --maxNewX) {
                  DiagramBox ch = (DiagramBox) parent.children.get(maxNewX);
                  descendants = ch;
                  int child1 = Integer.MAX_VALUE;
                  // For each level of the subtree the rightmost member is kept, since that node is
                  // the one that would collide when the subtree moves right.
                  List children = this.getDescendants(descendants);
                  children.add(descendants);
                  List levels = new ArrayList();

                  int spaceA;
                  for (spaceA = levelOf(descendants); spaceA <= this.maxLevel; ++spaceA) {
                     DiagramBox nodesAtLevelAll = null;
                     Iterator subtreeIt = children.iterator();

                     while (subtreeIt.hasNext()) {
                        DiagramBox descendant = (DiagramBox) subtreeIt.next();
                        if (levelOf(descendant) == spaceA) {
                           if (nodesAtLevelAll == null) {
                              nodesAtLevelAll = descendant;
                           } else if (descendant.location.x > nodesAtLevelAll.location.x) {
                              nodesAtLevelAll = descendant;
                           }
                        }
                     }

                     if (nodesAtLevelAll != null) {
                        levels.add(nodesAtLevelAll);
                     }
                  }

                  Iterator edgeIt = levels.iterator();

                  while (edgeIt.hasNext()) {
                     DiagramBox node = (DiagramBox) edgeIt.next();
                     List levelSiblings = this.nodesAtLevel(levelOf(node));
                     Collections.sort(levelSiblings, this.comparator);
                     int nodeIndex = levelSiblings.indexOf(node);
                     DiagramBox rightNode = null;
                     if (nodeIndex + 1 < levelSiblings.size()) {
                        rightNode = (DiagramBox) levelSiblings.get(nodeIndex + 1);
                     }

                     // MAX_VALUE means nothing follows on that level, so the level sets no limit;
                     // the smallest gap over all levels is the room available.
                     int currentGap = Integer.MAX_VALUE;
                     if (rightNode != null) {
                        currentGap = rightNode.location.x - this.nodeGap - node.location.x;
                     }

                     child1 = Math.min(child1, currentGap);
                  }

                  spaceA = child1;
                  DiagramBox parent1 = descendants.parent;
                  // Packed slot for this child: with parent x = 400 and the child one place before
                  // the nearest left child, 400 - 150 * 2 = 100; a child already at or right of
                  // its slot gets spaceB 0 and stays.
                  int targetX = parent1.location.x - this.nodeGap * (pos - maxNewX + 1);
                  int spaceB = targetX - descendants.location.x;
                  if (spaceB < 0) {
                     spaceB = 0;
                  }

                  minSpace = Math.min(spaceA, spaceB);
                  // A negative spaceA, where a row is already tighter than nodeGap, also leaves
                  // the subtree in place.
                  if (minSpace > 0) {
                     this.translateSubtree(descendants, Math.min(spaceA, spaceB), 0, true);
                  }
               }
            }

            if (rightChild != null) {
               int rightIndex = parent.children.indexOf(rightChild);

               for (int j = rightIndex; j < parent.children.size(); ++j) {
                  DiagramBox ch1 = (DiagramBox) parent.children.get(j);
                  int final_space_A = this.spareSpaceOf(ch1);
                  int spaceA1 = ch1.location.x;
                  // How far this child sits right of its packed slot: parent 400 and nearest right
                  // child at 700 give 700 - 400 - 150 = 150, capped by the spare room on the left.
                  int calcX = spaceA1 - ch1.parent.location.x - this.nodeGap * (j - rightIndex + 1);
                  if (calcX < 0) {
                     calcX = 0;
                  }

                  int offset = Math.min(final_space_A, calcX);
                  if (offset > 0) {
                     this.translateSubtree(ch1, -offset, 0, true);
                  }
               }
            }
         }
      }

   }

   /**
    * Mirror of the left-side room search: for each level of the subtree takes the leftmost member
    * and measures its distance beyond nodeGap from the node before it in that row's comparator
    * order. Returns the smallest such distance, Integer.MAX_VALUE when no level has a node before
    * it, and a negative value when a row is already too tight.
    */
   private int spareSpaceOf(DiagramBox node) {
      int minSpace = Integer.MAX_VALUE;
      List children = this.getDescendants(node);
      children.add(node);
      List levels = new ArrayList();

      int space;
      DiagramBox nAtLev;
      for (space = levelOf(node); space <= this.maxLevel; ++space) {
         nAtLev = null;

         for (Iterator subtreeIt = children.iterator(); subtreeIt.hasNext(); ) {
            DiagramBox descendant = (DiagramBox) subtreeIt.next();
            if (levelOf(descendant) == space) {
               if (nAtLev == null) {
                  nAtLev = descendant;
               } else if (descendant.location.x < nAtLev.location.x) {
                  nAtLev = descendant;
               }
            }
         }

         if (nAtLev != null) {
            levels.add(nAtLev);
         }
      }

      for (Object o : levels) {
         DiagramBox node1 = (DiagramBox) o;
         List levelSiblings = this.nodesAtLevel(levelOf(node1));
         Collections.sort(levelSiblings, this.comparator);
         int nodeIndex = levelSiblings.indexOf(node1);
         DiagramBox leftNode = null;
         if (nodeIndex - 1 >= 0) {
            leftNode = (DiagramBox) levelSiblings.get(nodeIndex - 1);
         }

         int currentGap = Integer.MAX_VALUE;
         if (leftNode != null) {
            currentGap = node1.location.x - leftNode.location.x - this.nodeGap;
         }

         minSpace = Math.min(minSpace, currentGap);
      }

      space = minSpace;
      return space;
   }

   /**
    * For each rehung node, tests the straight line from its top centre to the bottom centre of its
    * real parent; if real nodes on the rows in between stick across that line, the node and the
    * rest of its row move sideways until the line passes 10 pixels beyond them. Edges that are
    * already vertical are skipped.
    */
   private void straightenEdges() {
      Iterator gapIt = this.gapNodes.iterator();

      while (gapIt.hasNext()) {
         Object n = gapIt.next();
         Object parent = ((DiagramBox) n).parent;
         // a ghost parent stands for the real node at the top of its ghost chain
         if (parent instanceof CompositeComponent) {
            parent = ((CompositeComponent) parent).getRoot();
         }

         if (((DiagramBox) parent).location.x == ((DiagramBox) n).location.x) {
            continue;
         }

         int nodeLevel = levelOf((DiagramBox) n);
         int parentLevel = levelOf((DiagramBox) parent);
         // For this upward edge, Line2D.relativeCCW gives -1 for a point with larger x at its
         // height and 1 for a point with smaller x, in screen coordinates.
         Line2D.Double edge = new Line2D.Double((double) (((DiagramBox) n).location.x + ((DiagramBox) n).size.width / 2), (double) ((DiagramBox) n).location.y, (double) (((DiagramBox) parent).location.x + ((DiagramBox) parent).size.width / 2), (double) (((DiagramBox) parent).location.y + ((DiagramBox) parent).size.height));
         if (((DiagramBox) parent).location.x < ((DiagramBox) n).location.x) {
            List blockingNodes = new ArrayList();

            for (int lvl = parentLevel + 1; lvl < nodeLevel; ++lvl) {
               Iterator levelIt = this.nodesAtLevel(lvl).iterator();

               while (levelIt.hasNext()) {
                  Object blocker = levelIt.next();
                  // A blocker is a real node ordered before n whose top-right corner lies right of
                  // the edge, so the edge crosses it.
                  if (!(blocker instanceof CompositeComponent) && this.comparator.compare((DiagramBox) blocker, (DiagramBox) n) < 0 && edge.relativeCCW((double) (((DiagramBox) blocker).location.x + ((DiagramBox) blocker).size.width), (double) ((DiagramBox) blocker).location.y) == -1) {
                     blockingNodes.add(blocker);
                  }
               }
            }

            int newX = ((DiagramBox) n).location.x;
            for (Iterator blockIt = blockingNodes.iterator(); blockIt.hasNext(); ) {
               Object n2 = blockIt.next();
               double parentCenterX = (double) (((DiagramBox) parent).location.x + ((DiagramBox) parent).size.width / 2);
               double parentY = (double) (((DiagramBox) parent).location.y + ((DiagramBox) parent).size.height);
               // Candidate x is where the line from the parent through a point 10 right of the
               // blocker's top-right corner reaches n's height; the largest candidate wins.
               newX = Math.max((int) xAtY(new Line2D.Double(parentCenterX, parentY, (double) (((DiagramBox) n2).location.x + ((DiagramBox) n2).size.width + 10), (double) ((DiagramBox) n2).location.y), ((DiagramBox) n).location.y), newX);
            }

            int shift = newX - ((DiagramBox) n).location.x;
            // Only n and the nodes after it in its row move, so their order and spacing are kept.
            if (shift > 0) {
               List row = this.nodesAtLevel(levelOf((DiagramBox) n));
               Collections.sort(row, this.comparator);
               int k = row.indexOf(n);

               for (int i = k; i < row.size(); ++i) {
                  this.translateSubtree((DiagramBox) row.get(i), shift, 0, true);
               }
            }
            continue;
         }

         List blockingNodes = new ArrayList();

         for (int lvl = parentLevel + 1; lvl < nodeLevel; ++lvl) {
            Iterator levelIt = this.nodesAtLevel(lvl).iterator();

            while (levelIt.hasNext()) {
               Object blocker = levelIt.next();
               // Mirror case: real nodes ordered after n whose top-left corner lies left of the
               // edge.
               if (!(blocker instanceof CompositeComponent) && this.comparator.compare((DiagramBox) blocker, (DiagramBox) n) > 0 && edge.relativeCCW((double) ((DiagramBox) blocker).location.x, (double) ((DiagramBox) blocker).location.y) == 1) {
                  blockingNodes.add(blocker);
               }
            }
         }

         int newX = ((DiagramBox) n).location.x;
         for (Iterator blockIt = blockingNodes.iterator(); blockIt.hasNext(); ) {
            Object n2 = blockIt.next();
            double parentCenterX = (double) (((DiagramBox) parent).location.x + ((DiagramBox) parent).size.width / 2);
            double parentY = (double) (((DiagramBox) parent).location.y + ((DiagramBox) parent).size.height);
            newX = Math.min((int) xAtY(new Line2D.Double(parentCenterX, parentY, (double) (((DiagramBox) n2).location.x - 10), (double) ((DiagramBox) n2).location.y), ((DiagramBox) n).location.y), newX);
         }

         // n and every node before it in its row move left by the same amount.
         int shift = ((DiagramBox) n).location.x - newX;
         if (shift > 0) {
            List row = this.nodesAtLevel(levelOf((DiagramBox) n));
            Collections.sort(row, this.comparator);
            int k = row.indexOf(n);

            for (int i = 0; i <= k; ++i) {
               this.translateSubtree((DiagramBox) row.get(i), -shift, 0, true);
            }
         }
      }
   }

   /**
    * Shifts the tree so the leftmost x becomes 50 and records the size: x from -100 to 600 gives
    * grow = 150 and width 600 + 150 + 150 = 900; height is the lowest y plus levelGap. The shift
    * follows child links from the root.
    */
   private void normalizeBounds() {
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;

      int grow;
      for (Iterator nodeIt = this.nodes.iterator(); nodeIt.hasNext(); ) {
         Object n = nodeIt.next();
         minX = ((DiagramBox) n).location.x < minX ? ((DiagramBox) n).location.x : minX;
         maxX = ((DiagramBox) n).location.x > maxX ? ((DiagramBox) n).location.x : maxX;
         maxY = ((DiagramBox) n).location.y > maxY ? ((DiagramBox) n).location.y : maxY;
      }

      grow = 50 - minX;
      if (Math.abs(grow) > 0) {
         this.translateSubtree(this.root, grow, 0, true);
      }

      this.diagramWidth = maxX + grow + this.nodeGap;
      this.diagramHeight = maxY + this.levelGap;
   }

   /**
    * Returns a fresh list on each call, so callers sort it without disturbing nodes; a root name
    * "1" is level 1, so no name counts as level 0.
    */
   private List nodesAtLevel(int level) {
      List found = new ArrayList();
      Iterator nodeIt = this.nodes.iterator();

      while (nodeIt.hasNext()) {
         Object node = nodeIt.next();
         if (((DiagramBox) node).name.split(",").length == level) {
            found.add(node);
         }
      }

      return found;
   }

   /**
    * Matching the name followed by a comma keeps "1,1" from claiming "1,10"; the node itself is
    * removed, so callers add it back when they want the whole subtree.
    */
   private List getDescendants(DiagramBox node) {
      List found = new ArrayList();
      Iterator nodeIt = this.nodes.iterator();

      while (nodeIt.hasNext()) {
         Object other = nodeIt.next();
         if (((DiagramBox) other).name.equals(node.name) || ((DiagramBox) other).name.startsWith(node.name + ",")) {
            found.add(other);
         }
      }

      found.remove(node);
      return found;
   }

   private static int levelOf(DiagramBox node) {
      return node.name.split(",").length;
   }

   /**
    * Moves the node and, when isRecursive, every node reachable through its children by the same
    * delta; each call in this class passes true.
    */
   private void translateSubtree(DiagramBox node, int delta_x, int delta_y, boolean isRecursive) {
      node.location.translate(delta_x, delta_y);
      if (isRecursive) {
         Iterator childIt = node.children.iterator();

         while (childIt.hasNext()) {
            Object ch = childIt.next();
            this.translateSubtree((DiagramBox) ch, delta_x, delta_y, isRecursive);
         }
      }

   }

   @Override
   public final Dimension getSize() {
      return new Dimension(this.diagramWidth, this.diagramHeight);
   }

   @Override
   public final Rectangle getLevelRectangle(Point p) {
      if (this.root == null) {
         return null;
      } else {
         int y = p.y;
         int yOffset = 100;

         for (int i = 1; i <= this.maxLevel; ++i) {
            int top = yOffset + (i - 1) * this.levelGap;
            if (y >= top && y < top + this.root.size.height) {
               return new Rectangle(20, top, this.diagramWidth, this.root.size.height);
            }
         }

         return null;
      }
   }

   /**
    * Turns a path such as "1,2,3" into [1, 2, 3]; a part that is not an integer makes
    * Integer.parseInt throw NumberFormatException.
    */
   public static Vector parseIndices(String strIndices) {
      Integer[] arrIndices = new Integer[strIndices.split(",").length];

      for (int i = 0; i < strIndices.split(",").length; ++i) {
         arrIndices[i] = Integer.parseInt(strIndices.split(",")[i]);
      }

      Vector vecIndices = new Vector();
      vecIndices.addAll(Arrays.asList(arrIndices));
      return vecIndices;
   }

   /**
    * Inverse of parseIndices: [1, 2, 1] becomes "1,2,1" by appending each value and a comma, then
    * dropping the last comma; an empty list gives an empty string.
    */
   private static String joinIndices(List vecIndices) {
      StringBuilder strIndices = new StringBuilder();
      Iterator indexIt = vecIndices.iterator();

      while (indexIt.hasNext()) {
         Integer elemIndex = (Integer) indexIt.next();
         strIndices.append(elemIndex);
         strIndices.append(",");
      }

      if (strIndices.length() > 0) {
         strIndices.deleteCharAt(strIndices.length() - 1);
      }

      return strIndices.toString();
   }

   /**
    * Interpolates the line's x at height y: from (400, 150) to (560, 300) at y = 400, x = 400 +
    * 250 * 160 / 150 ≈ 666.7, which the caller truncates to 666.
    */
   private static double xAtY(Line2D line, int y) {
      return line.getX1() + (y - line.getY1()) * (line.getX2() - line.getX1()) / (line.getY2() - line.getY1());
   }
}
