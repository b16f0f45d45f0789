/*
 * Meta object with type key Package that holds a list of sub-diagram entries and reads and writes
 * them as SubDiagramItem child elements. Each entry is an EditRange: key and value hold the Key
 * and Caption attributes, and startPos and endPos hold integer codes for the Type and MinorType
 * attributes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import java.util.ArrayList;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SubDiagramMetaObject extends MetaControl
{
	public ArrayList items = null;

	public SubDiagramMetaObject()
	{
		this.items = new ArrayList();
	}

	public final String getTypeKey()
	{
		return "Package";
	}

	public final MetaControl copy()
	{
		return new SubDiagramMetaObject();
	}

	public final void readXml(IMetaObjectFactory objectFactory, Document document, Element element)
	{
		super.readXml(objectFactory, document, element);
		// After the superclass has read its part, entries are appended to items in document order.
		LinkedList list = DomHelper.getChildNodes(element, "SubDiagramItem");
		String itemKey;
		for (Element childElement : (LinkedList<Element>)list)
		{
			EditRange item = new EditRange();
			ArrayList itemList = this.items;
			item.key = DomHelper.readAttribute(childElement, "Key", "");
			item.value = DomHelper.readAttribute(childElement, "Caption", "");
			itemKey = DomHelper.readAttribute(childElement, "Type", "");
			int value = -1;
			// Type codes are Workflow 0, BPM 1 and OA 2; any other or missing Type gives -1.
			if (itemKey.equals("Workflow"))
			{
				value = 0;
			}
			else if (itemKey.equals("BPM"))
			{
				value = 1;
			}
			else if (itemKey.equals("OA"))
			{
				value = 2;
			}
			item.startPos = value;
			itemKey = DomHelper.readAttribute(childElement, "MinorType", "");
			value = -1;
			// MinorType codes are SimpleWorkflow 0 and ComplexWorkflow 1; anything else gives -1.
			if (itemKey.equals("SimpleWorkflow"))
			{
				value = 0;
			}
			else if (itemKey.equals("ComplexWorkflow"))
			{
				value = 1;
			}
			item.endPos = value;
			itemList.add(item);
		}
	}

	public final void writeXml(Document document, Element element)
	{
		super.writeXml(document, element);
		String key;
		for (EditRange item : (ArrayList<EditRange>)this.items)
		{
			Element itemElement = document.createElement("SubDiagramItem");
			element.appendChild(itemElement);
			DomHelper.writeAttribute(itemElement, "Key", item.key, "", false);
			DomHelper.writeAttribute(itemElement, "Caption", item.value, "", false);
			int value = item.startPos;
			key = "";
			// The codes are written back as the same names. A code of -1 or any unknown code
			// writes an empty Type, so reading and then writing turns an unrecognized Type into an
			// empty one.
			switch (value)
			{
				case 0:
					key = "Workflow";
					break;
				case 1:
					// Case 1 falls through to the default break, which keeps "BPM".
					key = "BPM";
				case -1:
				default:
					break;
				case 2:
					key = "OA";
					break;
			}
			DomHelper.writeAttribute(itemElement, "Type", key, "", false);
			value = item.endPos;
			key = "";
			switch (value)
			{
				case 0:
					key = "SimpleWorkflow";
					break;
				case 1:
					// The same fall-through keeps "ComplexWorkflow".
					key = "ComplexWorkflow";
				case -1:
				default:
					break;
			}
			DomHelper.writeAttribute(itemElement, "MinorType", key, "", false);
		}
	}
}
