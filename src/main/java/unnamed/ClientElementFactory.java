/*
 * Maps every element client site to a new TextBoxElement shape, whatever kind of element the site
 * describes.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

final public class ClientElementFactory extends ElementShapeMapper {
	@Override
    final public FlowNode createShape(IElementClientSite elemSite) {
        return new TextBoxElement(elemSite);
    }
}
