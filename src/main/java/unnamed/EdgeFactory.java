/*
 * Creates link elements for a graph: each call builds a LinkElement on the given site that joins
 * the two nodes.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public final class EdgeFactory extends ExgraphElementBase {

	/**
	 * 创建一个连线元素, 并设置其起点和终点节点.
	 */
	@Override
	public final AbstractLinkElement createElement(IElementClientSite site,
			FlowNode fromNode, FlowNode toNode) {
		LinkElement link = new LinkElement(site);
		link.setFromNode(fromNode);
		link.setToNode(toNode);
		return link;
	}

}
