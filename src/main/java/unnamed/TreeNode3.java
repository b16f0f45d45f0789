/*
 * Tree node built on SysData that keeps its children in insertion order in a map keyed by the
 * string form of each child's ID. Adding another child with the same ID replaces the old one in
 * its original position. insertByCode places nodes by code prefix, assignTreeIndex numbers them
 * with nested-set left and right values, and updateChildLevels rewrites levels down the tree. The
 * hasChildren flag, not the map, decides whether insertByCode may put a node under a given node.
 */
package unnamed;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.SysData;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class TreeNode3 extends SysData {
   private int level;
   private boolean hasChildren = false;
   private LinkedHashMap children;
   private TreeNode3 parent;

   public final void setHasChildren(boolean hasChildren) {
      this.hasChildren = hasChildren;
   }

   public final int getLevel2() {
      return this.level;
   }

   public final void setLevel2(int level) {
      this.level = level;
   }

   public final TreeNode3 getParent() {
      return this.parent;
   }

   public final void addChild(TreeNode3 child) {
      this.addChildWithParent(child, (Boolean)null);
   }

   /**
    * A null setParent counts as true. The first child creates the map and turns hasChildren on.
    */
   public final void addChildWithParent(TreeNode3 child, Boolean setParent) {
      if (setParent == null) {
         setParent = true;
      }

      if (this.children == null) {
         this.children = new LinkedHashMap();
         this.hasChildren = true;
      }

      if (setParent) {
         child.parent = this;
      }

      this.children.put(String.valueOf(child.getID()), child);
   }

   // Descends through the last child as long as its code is a prefix of the node's code, then appends there.
   public final void insertByCode(TreeNode3 node) {
      Object current = this;

      while(true) {
         while(true) {
            // If a node has hasChildren false, the walk ends at the assertion and the new node is
            // not inserted anywhere.
            if (((TreeNode3)current).hasChildren) {
               boolean hadMap = true;
               // A flagged node with no map yet gets an empty one and takes the node directly,
               // because hadMap stays false.
               if (((TreeNode3)current).children == null) {
                  hadMap = false;
                  ((TreeNode3)current).children = new LinkedHashMap();
               }

               if (hadMap && !((TreeNode3)current).children.isEmpty()) {
                  TreeNode3 last = (TreeNode3)((TreeNode3)current).children.values().toArray()[((TreeNode3)current).children.size() - 1];
                  // It descends only into a last child that has children, whose level equals the
                  // node's or is -1, and whose code, used as a regular expression, matches the
                  // start of the node's code. Example: last code "01" and node code "0102" match,
                  // so the walk continues at that child.
                  if (last.hasChildren && (last.level == node.level || last.level == -1) && node.getCode().matches(last.getCode() + "(.*)")) {
                     current = last;
                     continue;
                  }
               }

               ((TreeNode3)current).children.put(String.valueOf(node.getID()), node);
               node.parent = (TreeNode3)current;
               return;
            }

            assert false;
            return;
         }
      }
   }

   /**
    * Throws NullPointerException if no child was ever added, because the map is created lazily;
    * hasChild guards against that.
    */
   public final TreeNode3 getChild(Integer id) {
      return (TreeNode3)this.children.get(String.valueOf(id));
   }

   public final boolean hasChild(Integer id) {
      if (this.children != null) {
         return this.children.get(String.valueOf(id)) != null;
      } else {
         return false;
      }
   }

   /**
    * Counter holds the last number used. Example with counter 0 and a root that has two leaf
    * children: root left is 1, the children get 2,3 and 4,5, root right is 6, and the counter ends
    * at 6. A non-null but empty map numbers the node like a leaf.
    */
   public final void assignTreeIndex(RefParameter counter) {
      this.tLeft = (Integer)counter.refValue + 1;
      if (this.children == null) {
         this.tRight = (Integer)counter.refValue + 2;
      } else {
         counter.refValue = (Integer)counter.refValue + 1;
         TreeNode3[] childNodes;
         int count = (childNodes = this.getChildren()).length;

         for(int i = 0; i < count; ++i) {
            TreeNode3 child = childNodes[i];
            child.assignTreeIndex(counter);
         }

         this.tRight = (Integer)counter.refValue + 1;
      }

      counter.refValue = this.tRight;
   }

   /**
    * Builds a new array on each call, in insertion order, and returns an empty array when no map
    * exists.
    */
   public final TreeNode3[] getChildren() {
      if (this.children == null) {
         return new TreeNode3[0];
      } else {
         TreeNode3[] result = new TreeNode3[this.children.size()];
         Iterator keys = this.children.keySet().iterator();

         int i;
         for(i = 0; keys.hasNext(); result[i++] = (TreeNode3)this.children.get(keys.next())) {
         }

         return result;
      }
   }

   /**
    * Direct children get level, grandchildren level + 1, and so on. This goes through setLevel,
    * which cannot reach the private level field read by getLevel2.
    */
   public final void updateChildLevels(Integer level) {
      TreeNode3[] childNodes;
      int count = (childNodes = this.getChildren()).length;

      for(int i = 0; i < count; ++i) {
         TreeNode3 child;
         (child = childNodes[i]).setLevel(level);
         if ((child.children != null ? child.children.size() : 0) > 0) {
            child.updateChildLevels(level + 1);
         }
      }

   }

   /**
    * Empties the map but leaves hasChildren and the removed children's parent links as they were.
    */
   public final void clearChildren() {
      if (this.children != null) {
         this.children.clear();
      }

   }
}
