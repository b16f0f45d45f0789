/*
 * Node of a parsed expression tree that holds its text, source offset, integer type code, parent
 * and ordered children. The full text is rebuilt by joining each node's text with its children's
 * full text. computeDepth fills depths bottom-up over children of type 1 or 2, and resolveDepth
 * lets nodes of type 6 or 7 borrow the depth of their parent. splitArguments turns a type 1 node's
 * children into argument strings by cutting at comma nodes of type 4. Equality and hash use only
 * the offset.
 */
package unnamed;

import com.vellelia.myerp.billui.common.ExpressionParser;

import java.util.ArrayList;

public final class ExpressionNode {
   private String text = "";
   private int type = 5;
   private ExpressionNode parent = null;
   private ExpressionNode[] children = null;
   /**
    * Stays -1 until computeDepth runs on this node while it has children.
    */
   private int depth = -1;
   private int offset = -1;

   public ExpressionNode(int offset, String text) {
      this(offset, text, (ExpressionNode)null);
   }

   public ExpressionNode(int offset, String text, ExpressionNode parent) {
      this.offset = offset;
      this.parent = parent;
      this.text = text;
   }

   public final void setParent(ExpressionNode parent) {
      this.parent = parent;
   }

   public final ExpressionNode getParent() {
      return this.parent;
   }

   /**
    * Grows the array by exactly one slot on each call and keeps insertion order, so adding n
    * children copies the array n times.
    */
   public final void addChild(ExpressionNode target) {
      ExpressionNode[] children;
      if (this.children == null) {
         this.children = new ExpressionNode[1];
      } else {
         children = new ExpressionNode[this.children.length + 1];
         System.arraycopy(this.children, 0, children, 0, this.children.length);
         this.children = children;
      }

      this.children[this.children.length - 1] = target;
   }

   public final ExpressionNode getChild(int index) {
      return this.children[index];
   }

   public final int getChildCount() {
      return this.children == null ? 0 : this.children.length;
   }

   /**
    * Recursive, in child order, skipping null slots; for example text "f(" with children whose
    * full texts are "a" and ")" gives "f(a)".
    */
   public final String getFullText() {
      ExpressionNode target;
      String input = this.text;
      if (this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            if ((target = this.children[i]) != null) {
               input = input + target.getFullText();
            }
         }
      }

      return input;
   }

   public final String getText() {
      return this.text;
   }

   public final void setType(int type) {
      this.type = type;
   }

   public final int getType() {
      return this.type;
   }

   /**
    * Nodes of type 6 or 7 walk up through their parents, so they need a non-null parent; other
    * types return their stored depth, which is -1 if computeDepth never set it.
    */
   public final int resolveDepth() {
      int result = this.depth;
      if (this.type == 6 || this.type == 7) {
          result = this.parent.resolveDepth();
      }

      return result;
   }

   /**
    * Two nodes count as equal whenever their offsets match, even if their text or type differ.
    */
   @Override
   public final boolean equals(Object other) {
      return other instanceof ExpressionNode && this.offset == ((ExpressionNode)other).offset;
   }

   @Override
   public final int hashCode() {
      return this.offset;
   }

   /**
    * A leaf returns -1 and keeps its depth field unchanged; otherwise the result is one more than
    * the largest depth of its type 1 or type 2 children, or 0 if none qualify. For example, a node
    * whose only type 1 child has a single leaf child of type 2 gets 1, and that child gets 0.
    */
   public final int computeDepth() {
      int result = -1;
      if (this.children != null && this.children.length > 0) {
          for(int i = 0; i < this.children.length; ++i) {
              ExpressionNode child;
        	  // The recursive call also stores the depth on each qualifying child.
        	  if ((child = this.children[i]).type == 2 || child.type == 1) {
              result = Math.max(result, child.computeDepth());
        	  }
          }

          ++result;
          this.depth = result;
      }

      return result;
   }

   /**
    * Returns null unless the type is 1, and an empty array when there are two children or fewer.
    * For children "a", "," (type 4), "b", with any type 6 or 7 children skipped, the result is
    * ["a", "b"]; a non-comma child adds its full text to the current argument.
    */
   public final Object[] splitArguments() {
      if (this.type != 1) {
         return null;
      } else {
         ArrayList arrayList = new ArrayList();
         String current = "";
         if (this.children != null && this.children.length > 2) {
             for(int i = 0; i < this.children.length; ++i) {
                 ExpressionNode child;
            	 if ((child = this.children[i]).type == 6 || child.type == 7) {
            		 continue;
            	 }
            	 
            	 //Comma
                 if (child.type == 4 && ExpressionParser.trim(child.text).equalsIgnoreCase(",")) {

                             arrayList.add(current);
                             current = "";
                         } else {
                             current = current + child.getFullText();
                         }
             }
         }

         // Only a non-empty last segment is kept, so children "a" and "," give just ["a"], while
         // empty segments between two commas are kept.
         if (!current.equals("")) {
             arrayList.add(current);
         }

         return arrayList.toArray();
      }
   }

   /**
    * True for index in the range from start up to start plus the text length, excluding the end;
    * start comes from the caller, and an empty text contains no index.
    */
   public final boolean containsIndex(int start, int index) {
	   if (index >= start && index < start + text.length()) {
         return true;
      } else {
         return false;
      }
   }
}
