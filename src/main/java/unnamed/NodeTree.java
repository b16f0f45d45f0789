/*
 * Builds an id-keyed tree of named nodes from parent and child pairs that may arrive in any order,
 * then searches it by name. addNode registers each node in nodeMap. It creates a placeholder for a
 * parent not seen yet and moves the children of any node it replaces. collectValues walks the
 * subtree under an id and joins the labels of the nearest nodes whose name matches.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class NodeTree {
   public TreeNode4 root = null;
   /**
    * Maps each id to its current node, including placeholders and the root under -1.
    */
   public LinkedHashMap nodeMap = new LinkedHashMap();

   public NodeTree() {
      // Id -1 is reserved for the root, so adding a node with id -1 replaces the root in the map.
      this.root = new TreeNode4(-1);
      this.nodeMap.put(-1, this.root);
   }

   public final void addNode(int id, int parentId, String name) {
      TreeNode4 node = new TreeNode4(id, name);
      // Re-adding an existing id, or filling a placeholder, moves the old node's children to the
      // new node; the old node itself stays in whatever child list held it.
      TreeNode4 previous = (TreeNode4)this.nodeMap.get(id);
      if(previous != null && previous.children != null) {
         for(Iterator iterator = previous.children.iterator(); iterator.hasNext(); ) {
            TreeNode4 child = (TreeNode4)iterator.next();
            node.addChild(child);
            child.parent = node;
         }
      }
      this.nodeMap.put(id, node);
      TreeNode4 parent;
      if(!this.nodeMap.containsKey(parentId)) {
         parent = new TreeNode4(parentId);
         this.nodeMap.put(parentId, parent);
         // The placeholder points up to the root but is not added to the root's children. A later
         // addNode for that id replaces it in the map and takes over the children already
         // attached.
         parent.parent = this.root;
      }

      ((TreeNode4)this.nodeMap.get(parentId)).addChild(node);
      parent = (TreeNode4)this.nodeMap.get(parentId);
      node.parent = parent;
   }

   /**
    * An unknown id throws a NullPointerException, since the node is used without a check.
    */
   public final void setNodeBookmark(int id, int depth, BKBookmark bookmark) {
      TreeNode4 node = (TreeNode4)this.nodeMap.get(id);
      node.depth = depth;
      node.bookmark = bookmark;
   }

   public final boolean hasNode(int id) {
      return this.nodeMap.containsKey(id);
   }

   public final boolean hasNodes() {
      // True as long as the root entry placed by the constructor remains in the map.
      return this.nodeMap.size() > 0;
   }

   /**
    * Returns null for an unknown id or when nothing matches. Otherwise labels are built in
    * traversal order as ",A,B", and mid drops the leading comma to give "A,B".
    */
   public final String collectValues(int id, String name) {
      if(this.nodeMap.containsKey(id)) {
         ArrayList labels = new ArrayList();
         TreeNode4 node = (TreeNode4)this.nodeMap.get(id);
         this.collectMatches(node, name, labels);
         String result = "";

         String label;
         for(Iterator iterator = labels.iterator(); iterator.hasNext(); result = result + "," + label) {
            label = (String)iterator.next();
         }

         if(result != null && result.length() > 0) {
            result = StringUtil.mid(result, 1);
            return result;
         }
      }

      return null;
   }

   // Matching children are collected; the others are searched recursively.
   private void collectMatches(TreeNode4 node, String name, List labels) {
      List children;
      if((children = node.children) == null) {
         return;
      }

      Iterator iterator = children.iterator();

      while(iterator.hasNext()) {
         TreeNode4 child = (TreeNode4)iterator.next();
         // Names are compared ignoring case, and a label already collected is not added twice.
         if(name.equalsIgnoreCase(child.name)) {
            if(!labels.contains(child.buildLabel())) {
               labels.add(child.buildLabel());
            }
            continue;
         }

         this.collectMatches(child, name, labels);
      }
   }
}
