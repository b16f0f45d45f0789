/*
 * Command that builds a workflow flow node through NodeCreateFactory, using the graph's client
 * site and the inherited order, key and caption.
 */
package unnamed;

import com.vellelia.myerp.workflow.element.NodeCreateFactory;

public final class LinkedQueryItem extends AbstractElementCmd {
	public LinkedQueryItem(GraphScrollPane context, int type, String name,
			String comment, int x, int y, int width, int height, int parentId) {
		super(context, type, name, comment, x, y, width, height, parentId);
	}
	
	@Override
	public final FlowNode createElement() {
		FlowNode node = NodeCreateFactory.getNodeByType(this.context.getGraph()
				.getClientSite(), this.order, this.key, this.caption);
		return node;
	}
}
