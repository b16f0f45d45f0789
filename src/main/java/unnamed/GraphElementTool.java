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
		final IElementClientSite elementSite = super.graphPane.getGraph().getElementSite();
		switch (super.graphPane.getGraph().getGraphType())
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
		if (this.target == -1)
		{
			this.target = this.source2.getSecondrayType();
		}
		final FlowNode flowNode = ElementFactory.createNode(super.graphPane.getGraph().getElementSite(), this.target, this.site.applyNewNodeName(this.target), this.site.applyNewCaption(0, this.target));
		final GraphModel model = super.graphPane.getModel();
		// centre the new node on the drop point
		model.setBounds(flowNode, this.source1 - (FlowNode.DEFAULT_WIDTH >> 1), this.target2 - (FlowNode.DEFAULT_HEIGHT >> 1), FlowNode.DEFAULT_WIDTH, FlowNode.DEFAULT_HEIGHT);
		flowNode.setID(this.site.applyNewID());
		model.addNode(flowNode);
		super.graphPane.refresh();
		return flowNode;
	}
}
