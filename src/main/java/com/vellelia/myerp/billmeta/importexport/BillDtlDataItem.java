package com.vellelia.myerp.billmeta.importexport;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The imported detail rows of one table (TableIndex) of a bill.
 */
public class BillDtlDataItem extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<BillDataRow> items = new ArrayList<BillDataRow>();

	private int tableIndex;

	public BillDtlDataItem() {
	}

	public int getTableIndex() {
		return tableIndex;
	}

	public Collection<BillDataRow> values() {
		return items;
	}

	@Override
	public String getMetaName() {
		return "BillDtlDataItem";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		tableIndex = XMLPropertyBag.readAttributeInt(element, "TableIndex", 0);
		items.clear();
		XMLPropertyBag.readProperties(doc, "BillDataRow", element, BillDataRow.class, this, items, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "TableIndex", Integer.valueOf(tableIndex), Integer.valueOf(0));
		XMLPropertyBag.writeProperties(doc, "BillDataRow", element, items, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		tableIndex = in.readInt();
		items.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillDataRow item = new BillDataRow();
			item.setParentItem(this);
			item.readExternal(in);
			items.add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(tableIndex);
		out.writeInt(items.size());
		for (BillDataRow item : items) {
			item.writeExternal(out);
		}
	}
}
