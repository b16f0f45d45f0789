/*
 * Tree node that forwards every mouse event, together with its owner, to
 * JavaSourceTreeNode.handleSourceMouseEvent.
 */
package unnamed;

final class MouseDispatchListener extends TreeNodeBase {
   private JavaSourceTreeNode owner;

   MouseDispatchListener(JavaSourceTreeNode owner, MenuTree2 tree, NamedItem2 item) {
      super(tree, item);
      this.owner = owner;
   }

   @Override
   public final void handleMouse(MouseEventTarget target) {
      JavaSourceTreeNode.handleSourceMouseEvent(this.owner, target);
   }
}
