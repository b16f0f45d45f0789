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
 * One imported detail row: one BillData per field.
 */
public class BillDataRow extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<BillData> items = new ArrayList<BillData>();

	public BillDataRow() {
	}

	public Collection<BillData> values() {
		return items;
	}

	@Override
	public String getMetaName() {
		return "BillDataRow";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		items.clear();
		XMLPropertyBag.readProperties(doc, "BillData", element, BillData.class, this, items, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, "BillData", element, items, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		items.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillData item = new BillData();
			item.setParentItem(this);
			item.readExternal(in);
			items.add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(items.size());
		for (BillData item : items) {
			item.writeExternal(out);
		}
	}
}
