/*
 * Base class for mappers that create a FlowNode shape for an element client site.
 * copyShapeProperties transfers the key, caption, position and size from a MetaControl onto the
 * node.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public abstract class ElementShapeMapper {
	public abstract FlowNode createShape(IElementClientSite clientSite);

	public void copyShapeProperties(FlowNode node, MetaControl meta) {
		node.setKey(meta.getKey());
		node.setCaption(meta.getCaption());
		node.setX(meta.left);
		node.setY(meta.top);
		node.setWidth(meta.getWidth());
		node.setHeight(meta.getHeight());
	}
}
