/*
 * Metadata for a text area control. It adds horizontal and vertical alignment, Left and Top by
 * default, to the base control data and carries them in the HorzAlign and VertAlign XML
 * attributes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class TextAreaMeta extends MetaControl {

	public Alignment horzAlign;
	public Alignment vertAlign;

	public TextAreaMeta() {
		this.horzAlign = Alignment.Left;
		this.vertAlign = Alignment.Top;
	}

	@Override
	public final String getTypeKey() {
		return "TextArea";
	}

	@Override
	public final MetaControl copy() {
		// The copy is a fresh instance with constructor defaults for both alignments.
		return new TextAreaMeta();
	}

	@Override
	public final void readXml(IMetaObjectFactory factory, Document doc, Element node) {
		super.readXml(factory, doc, node);

		String alignStr = DomHelper.readAttribute(node, "HorzAlign", "");
		// An absent or empty attribute keeps the alignment already held, which is the constructor
		// default on a fresh instance.
		if (alignStr != null && !alignStr.isEmpty()) {
			this.horzAlign = Alignment.parse(alignStr);
		}

		alignStr = DomHelper.readAttribute(node, "VertAlign", "");
		if (alignStr != null && !alignStr.isEmpty()) {
			this.vertAlign = Alignment.parse(alignStr);
		}
	}

	@Override
	public final void writeXml(Document doc, Element node) {
		super.writeXml(doc, node);

		DomHelper.writeAttribute(node, "HorzAlign", Alignment.nameOf(this.horzAlign), "", false);
		DomHelper.writeAttribute(node, "VertAlign", Alignment.nameOf(this.vertAlign), "", false);
	}
}
