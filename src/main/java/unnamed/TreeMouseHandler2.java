/*
 * Tree handler that forwards every mouse event to the owning WorkflowRootNode's handleMouseClick,
 * without filtering by button or click count.
 */
package unnamed;

/**
 * 把树上的鼠标事件交给所属根节点处理。
 */
final class TreeMouseHandler2 extends TreeNodeBase {
    private WorkflowRootNode owner;

    TreeMouseHandler2(WorkflowRootNode parent, MenuTree2 tree, NamedItem2 commandStatus) {
        super(tree, commandStatus);
        this.owner = parent;
    }

    @Override
    public final void onMouseEvent(MouseEventTarget mouseEventTarget) {
        this.owner.handleMouseClick(mouseEventTarget);
    }
}
