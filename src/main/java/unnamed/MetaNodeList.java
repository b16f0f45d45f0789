/*
 * Holds an ordered list of MetaControl children and converts it to and from DOM XML. loadChildren
 * creates one node per child element through the factory, chosen by tag name, and saveChildren
 * writes one element per node, named by its type key. Loading appends to the list without clearing
 * it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import java.util.ArrayList;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class MetaNodeList {
    public ArrayList nodes = null;

    public MetaNodeList() {
        this.nodes = new ArrayList();
    }

    public final void loadChildren(IMetaObjectFactory factory, Document doc, Element parentEle) {
    	LinkedList childEleLst = DomHelper.getChildNodes(parentEle, null);
        if (childEleLst != null) {
            for (Element childEle : (LinkedList<Element>) childEleLst) {
                MetaControl childNode = factory.newMetaNode(childEle.getTagName());
                // The node is added before readXml runs, so a node whose read throws still stays
                // in the list.
                this.nodes.add(childNode);
                childNode.readXml(factory, doc, childEle);
            }
        }
    }

    final public void saveChildren(Document doc, Element parentEle) {
        for (MetaControl xem : (ArrayList<MetaControl>) this.nodes) {
            Element childEle = doc.createElement(xem.getTypeKey());
            // The element is attached to its parent before writeXml fills it.
            parentEle.appendChild(childEle);
            xem.writeXml(doc, childEle);
        }
    }
}
