/*
 * Graph command that builds a link record and, when needed, a new target node at the drop point.
 * createRecord picks the link type from the model's anchor setting. createTarget creates a node,
 * centres it, gives it a new ID, adds it to the model and refreshes the view.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IGraphClientSite;

public final class GraphElementTool extends GraphCommand
{
	public GraphElementTool(final IGraphClientSite site, final GraphScrollPane graphPane, final FlowNode source, final FlowNode target, final int x, final int y, final int type)
	{
		super(site, graphPane, source, target, x, y, type);
	}

	@Override
	protected final AbstractLinkElement createRecord()
	{
		final IElementClientSite elementSite = super.graph.getGraph().getClientSite();
		// Only anchor 0 produces a LinkElement. Any other anchor value yields null.
		switch (super.graph.getModel().anchor)
		{
			case 0:
			{
				return new LinkElement(elementSite);
			}
			default:
			{
				return null;
			}
		}
	}

	@Override
	protected final FlowNode createTarget()
	{
		// A targetPort of -1 means no node type was chosen, so the source node's secondary type is
		// used.
		if (this.targetPort == -1)
		{
			this.targetPort = this.source.getSecondrayType();
		}
		final FlowNode flowNode = ElementFactory.createElement(super.graph.getGraph().getClientSite(), this.targetPort, this.site.applyNewNodeName(this.targetPort), this.site.applyNewCaption(0, this.targetPort));
		final GraphModel model = super.graph.getModel();
		// centre the new node on the drop point
		model.setBounds(flowNode, this.sourceIndex - (FlowNode.DEFAULT_WIDTH >> 1), this.targetIndex - (FlowNode.DEFAULT_HEIGHT >> 1), FlowNode.DEFAULT_WIDTH, FlowNode.DEFAULT_HEIGHT);
		flowNode.setID(this.site.applyNewID());
		model.addNode(flowNode);
		super.graph.refresh();
		return flowNode;
	}
}
