/*
 * Holds DataTableMeta items that are stored under elements named DataTable, and reports DataSource
 * as its meta name.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DataTableMetaCollection extends GenericNoKeyCollection
{
	private static String tableName = "DataTable";
	private static String metaName = "DataSource";
	public DataTableMetaCollection()
	{
		super(DataTableMeta.class, tableName);
	}
	public final String getMetaName()
	{
		return metaName;
	}
	/**
	 * Each of ReadProperties and WriteProperties first handles the BillKey attribute and then lets
	 * the base class process the items.
	 */
	public final void ReadProperties(Document doc, Element element, int version)
	{
		XMLPropertyBag.readAttribute(element, "BillKey", (String)null);
		super.ReadProperties(doc, element, version);
	}
	public final void WriteProperties(Document doc, Element element, int version)
	{
		XMLPropertyBag.writeAttribute(element, "BillKey", null);
		super.WriteProperties(doc, element, version);
	}

}
