package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

/**
 * Factory that creates MultiLineTextElement nodes and carries the text area alignment over.
 */
public final class ElementStateCopier extends ElementShapeMapper {
    @Override
    public final FlowNode createShape(IElementClientSite clientSite) {
        return new MultiLineTextElement(clientSite);
    }

    @Override
    public final void copyShapeProperties(FlowNode node, MetaControl metaControl) {
        super.copyShapeProperties(node, metaControl);
        // The casts require a MultiLineTextElement node and a TextAreaMeta control.
        MultiLineTextElement text = (MultiLineTextElement) node;
        TextAreaMeta meta = (TextAreaMeta) metaControl;
        text.horzAlign = meta.horzAlign;
        text.vertAlign = meta.vertAlign;
    }
}
