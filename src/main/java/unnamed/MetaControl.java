/*
 * Base for designer controls holding a key, a caption, a position, a size and an optional list of
 * links, all round-tripped through XML. readXml fills the fields from element attributes, falling
 * back to an empty string or -1, and builds each link through the factory from its child element's
 * tag name. writeXml writes the same attributes with the same defaults and names each link element
 * after its node type, so a written control reads back with the same kinds of link. Subclasses
 * supply their type key and a copy.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class MetaControl {

    private String key = null;

    private String caption = null;

    /**
     * -1 means no position was read; left and top are public while width and height go through
     * accessors.
     */
    public int left = -1;

    public int top = -1;

    private int width = -1;

    private int height = -1;

    /**
     * Holds XmlTargetNode entries and stays null until a link is read or the list is assigned.
     */
    public ArrayList links = null;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public abstract String getTypeKey();

    public abstract MetaControl copy();

    public void readXml(IMetaObjectFactory factory, Document document, Element element) {
        this.key = DomHelper.readAttribute(element, "Key", "");
        this.caption = DomHelper.readAttribute(element, "Caption", "");
        this.left = DomHelper.readAttribute(element, "X", -1);
        this.top = DomHelper.readAttribute(element, "Y", -1);
        this.width = DomHelper.readAttribute(element, "Width", -1);
        this.height = DomHelper.readAttribute(element, "Height", -1);
        Element linkCollection;
        LinkedList linkNodes;
        if ((linkCollection = DomHelper.getSingleChildNode(element, "LinkCollection")) != null
                && (linkNodes = DomHelper.getChildNodes(linkCollection, null)) != null) {
            for (Iterator iterator = linkNodes.iterator(); iterator.hasNext();) {
                Element linkElement = (Element) iterator.next();
                XmlTargetNode link = factory.newMetaLink(linkElement.getTagName());
                // Created lazily, so a control without link elements keeps links null; the list
                // isn't cleared beforehand, so reading into the same object twice appends.
                if (this.links == null) {
                    this.links = new ArrayList()
                    ;
                }

                this.links.add(link);
                link.readXml(factory, document, linkElement);
            }
        }

    }

    public void writeXml(Document document, Element element) {
        DomHelper.writeAttribute(element, "Key", this.key, "", false);
        DomHelper.writeAttribute(element, "Caption", this.caption, "", false);
        DomHelper.writeAttribute(element, "X", this.left, -1, false);
        DomHelper.writeAttribute(element, "Y", this.top, -1, false);
        DomHelper.writeAttribute(element, "Width", this.width, -1, false);
        DomHelper.writeAttribute(element, "Height", this.height, -1, false);
        // A null list writes no LinkCollection at all, whereas an empty list writes an empty one.
        if (this.links != null) {
            Element linkCollection = document.createElement("LinkCollection");
            element.appendChild(linkCollection);

            for (Iterator iterator = this.links.iterator(); iterator.hasNext();) {
                XmlTargetNode link = (XmlTargetNode) iterator.next();
                Element linkElement = document.createElement(link.getNodeType());
                linkCollection.appendChild(linkElement);
                link.writeXml(document, linkElement);
            }
        }

    }
}
