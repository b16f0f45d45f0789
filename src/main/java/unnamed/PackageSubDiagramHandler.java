/*
 * Maps package sub-diagram elements: createShape builds the element for a site, and
 * copyShapeProperties fills that element's reference list from the saved metadata.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

import java.util.ArrayList;
import java.util.Iterator;

public final class PackageSubDiagramHandler extends ElementShapeMapper {

	@Override
	public final FlowNode createShape(IElementClientSite site) {
		return new PackageSubDiagramElement(site);
	}

	@Override
	public final void copyShapeProperties(FlowNode node, MetaControl control) {
		super.copyShapeProperties(node, control);
		SubDiagramRefList refList = (SubDiagramRefList) node.getPropertyValue("PackageSubDiagram");
		SubDiagramMetaObject metaObject = (SubDiagramMetaObject) control;
		// Each EditRange becomes one SubDiagramRef carrying its key, value and both positions,
		// appended in iteration order; entries already in the list are kept.
		Iterator iterator = metaObject.items.iterator();
		while (iterator.hasNext()) {
			EditRange editRange = (EditRange) iterator.next();
			refList.add(new SubDiagramRef(editRange.key, editRange.value, editRange.startPos, editRange.endPos));
		}
	}
}
