package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

/**
 * Every element site maps to a TextElement, the vertical swimline.
 */
final public class ElementClientFactory extends ElementShapeMapper {
	@Override
    final public FlowNode createShape(IElementClientSite elemSite) {
        return new TextElement(elemSite);
    }
}
