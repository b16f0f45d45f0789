/*
 * Creates BillKeyElement shapes. When copying properties, the base class copies the common ones
 * first, then "BillKey" is set from the control, which must be BillLinkData or the cast fails.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

/**
 * Factory that creates BillKeyElement nodes.
 */
public final class ExgraphElementFactory extends ElementShapeMapper {
    @Override
    public final FlowNode createShape(IElementClientSite clientSite) {
        return new BillKeyElement(clientSite);
    }

    @Override
    public final void copyShapeProperties(FlowNode node, MetaControl metaControl) {
        super.copyShapeProperties(node, metaControl);
        BillLinkData data = (BillLinkData) metaControl;
        node.setPropertyValue("BillKey", data.billKey);
    }
}
