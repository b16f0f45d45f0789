/*
 * Saves a multi-line text element as a TextAreaMeta: the base copy runs first, then both
 * alignments are copied across.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general.ILinkSaveImplFactory;

public final class LinkSaveHandler extends AbstractNodeSaver {

		@Override
        public final MetaControl createSaveNode() {
            return new TextAreaMeta();
        }

        @Override
        public final void copyNodeTo(ILinkSaveImplFactory factory, FlowNode node, MetaControl control) {
            super.copyNodeTo(factory, node, control);
            // These casts throw ClassCastException if any other node or control type is passed in.
            MultiLineTextElement text = (MultiLineTextElement) node;
            TextAreaMeta meta = (TextAreaMeta) control;
            meta.horzAlign = text.horzAlign;
            meta.vertAlign = text.vertAlign;
        }
}
