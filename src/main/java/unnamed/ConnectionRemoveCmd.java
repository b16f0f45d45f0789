/*
 * Undoable command that removes one link from the editor's graph model and refreshes the editor.
 * doCmd records the link's two end nodes just before removing it, and undoCmd reconnects the same
 * link object between those nodes. undoCmd therefore depends on doCmd having run first, or the
 * stored nodes are still null.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public final class ConnectionRemoveCmd implements IBaseCmd
{
	private GraphScrollPane editor = null;
	private FlowNode fromNode = null;
	private FlowNode toNode = null;
	private AbstractLinkElement connection = null;
	
	public ConnectionRemoveCmd(GraphScrollPane editor, AbstractLinkElement connection)
	{
		this.editor = editor;
		this.connection = connection;
	}
	
	@Override
	public final boolean doCmd()
	{
		GraphModel model = this.editor.getModel();
		// The ends are read here rather than in the constructor, so undo restores the nodes the
		// link had when it was removed.
		this.fromNode = this.connection.getFromNode();
		this.toNode = this.connection.getToNode();
		model.removeLink(this.connection);
		this.editor.refresh();
		return true;
	}

	@Override
	public final boolean undoCmd()
	{
		GraphModel model = this.editor.getModel();
		model.connect(this.fromNode, this.toNode, this.connection);
		this.editor.refresh();
		return true;
	}
}
