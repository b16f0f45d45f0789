/*
 * Base for XML-backed target nodes. Subclasses supply the node type and a copy, while this class
 * reads and writes the TargetNodeKey attribute, which defaults to an empty string when absent.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class XmlTargetNode {	
	public String targetNodeKey = "";
	public abstract String getNodeType();
	public abstract XmlTargetNode copy();
	
	/**
	 * A subclass that overrides this must call it, or the key is not read.
	 */
	public void readXml(IMetaObjectFactory metaFactory, Document xmlDoc, Element xmlElm) {
		this.targetNodeKey = DomHelper.readAttribute(xmlElm, "TargetNodeKey", "");
	}
	
	public void writeXml(Document xmlDoc, Element xmlElm) {
		DomHelper.writeAttribute(xmlElm, "TargetNodeKey", this.targetNodeKey, "", false);
	}
}
