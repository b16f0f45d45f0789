/*
 * Builds MapRelationElement links between two flow nodes and, after the base class has handled a
 * state change, copies the MapTransition's relation key into the link's MapRelationKey property.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public  final class MapRelationLinkFactory extends ExgraphElementBase {
	
	@Override
	public final AbstractLinkElement createElement(IElementClientSite site, FlowNode from,
			FlowNode to) {
		MapRelationElement item = new MapRelationElement(site);
		item.setFromNode(from);
		item.setToNode(to);
		return item;
	}
	
	
	@Override
	public  final void onStateChanged(XmlTargetNode nodeData,
			AbstractLinkElement link) {
		super.onStateChanged(nodeData, link);
		// Both casts expect a link made by createElement and node data that is a MapTransition;
		// any other type throws ClassCastException.
		MapRelationElement item = (MapRelationElement) link;
		MapTransition trans = (MapTransition) nodeData;
		item.setPropertyValue("MapRelationKey", trans.relationKey);
	}
}
