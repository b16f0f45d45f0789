/*
 * Describes a metadata control with the type key Form that holds one bill key. When written to or
 * read from an XML element, the key is stored in the BillKey attribute after the base control's
 * own attributes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class BillLinkData extends MetaControl
{

    public BillLinkData()
    {
    }

    public String billKey;

    @Override
    public final String getTypeKey()
    {
        return "Form";
    }

    @Override
    public final MetaControl copy()
    {
        BillLinkData copy;
        copy = new BillLinkData();
        
        return copy;
    }

    @Override
    public final void writeXml(Document document, Element element)
    {
        super.writeXml(document, element);
        DomHelper.writeAttribute(element, "BillKey", billKey, "", false);
    }

    @Override
    public final void readXml(IMetaObjectFactory factory, Document document, Element element)
    {
        super.readXml(factory, document, element);
        // If the element has no BillKey attribute, billKey is set to the empty string rather than
        // null.
        billKey = DomHelper.readAttribute(element, "BillKey", "");
    }
}
