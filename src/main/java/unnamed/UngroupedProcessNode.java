package unnamed;

/**
 * Tree node of a process definition that belongs to no planned group; its mouse events are
 * handled like those of every process node of the workflow root.
 */
final class UngroupedProcessNode extends TreeNodeBase {
	private WorkflowRootNode owner;

	UngroupedProcessNode(WorkflowRootNode owner, MenuTree2 tree, NamedItem2 item) {
		super(tree, item);
		this.owner = owner;
	}

	@Override
	public final void handleMouse(MouseEventTarget target) {
		WorkflowRootNode.handleNodeMouse(this.owner, target);
	}
}
