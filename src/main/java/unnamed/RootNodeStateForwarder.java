/*
 * Tree node that passes every mouse event to its owning WorkflowRootNode's handleMouseClick and
 * adds no behavior of its own.
 */
package unnamed;

final class RootNodeStateForwarder extends TreeNodeBase {
   private WorkflowRootNode owner;

   RootNodeStateForwarder(WorkflowRootNode owner, MenuTree2 tree, NamedItem2 item) {
      super(tree, item);
      this.owner = owner;
   }

   @Override
   public final void onEvent(MouseEventTarget target) {
      this.owner.handleMouseClick(target);
   }
}
