/*
 * Stack of diagram elements kept in a LinkedList created on the first push; pop removes the newest
 * and needs a push first.
 */
package unnamed;

import java.util.LinkedList;

public final class LinkedStack {
   LinkedList stack = null;

   public final void push(DiagramElement elt) {
      if(this.stack == null) {
         this.stack = new LinkedList();
      }

      this.stack.addLast(elt);
   }

   public final void pop() {
      this.stack.removeLast();
   }
}
