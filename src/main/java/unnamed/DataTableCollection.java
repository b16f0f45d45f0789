/*
 * Holds DataTableMeta2 items under the element name DataTable and reports DataSource as its meta
 * name. Both reading and writing handle a BillKey attribute before the base class processes the
 * element.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DataTableCollection extends GenericNoKeyCollection
{

    public DataTableCollection()
    {
        super(unnamed.DataTableMeta2.class, dataTableName);
    }

    public final String getMetaName()
    {
        return dataSourceName;
    }

    public final void ReadProperties(Document document, Element element, int i)
    {
        // The value read is discarded, so BillKey has no effect on the loaded collection.
        XMLPropertyBag.readAttribute(element, "BillKey", (String)null);
        super.ReadProperties(document, element, i);
    }

    public final void WriteProperties(Document document, Element element, int i)
    {
        // BillKey is written with a null value before the base class writes the rest of the
        // element.
        XMLPropertyBag.writeAttribute(element, "BillKey", null);
        super.WriteProperties(document, element, i);
    }

    private static String dataTableName = "DataTable";
    private static String dataSourceName = "DataSource";

}
