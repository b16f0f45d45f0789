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
import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

/**
 * One bill to import: its head values and the detail rows of each table.
 */
public class BillImportData extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private GenericNoKeyCollection<BillDataItem> billDataCollection;

	private GenericNoKeyCollection<BillDtlDataItem> billDtlDataCollection;

	public BillImportData() {
		billDataCollection = new GenericNoKeyCollection<BillDataItem>(BillDataItem.class, "BillDataItem") {
			private static final long serialVersionUID = 1L;
		};
		billDataCollection.setParentItem(this);
		billDtlDataCollection = new GenericNoKeyCollection<BillDtlDataItem>(BillDtlDataItem.class, "BillDtlDataItem") {
			private static final long serialVersionUID = 1L;
		};
		billDtlDataCollection.setParentItem(this);
	}

	public GenericNoKeyCollection<BillDataItem> getBillDataCollection() {
		return billDataCollection;
	}

	public GenericNoKeyCollection<BillDtlDataItem> getBillDtlDataCollection() {
		return billDtlDataCollection;
	}

	@Override
	public String getMetaName() {
		return "BillImportData";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		billDataCollection.Clear();
		billDtlDataCollection.Clear();
		XMLPropertyBag.readProperties(doc, "BillDataCollection", element, billDataCollection, flag);
		XMLPropertyBag.readProperties(doc, "BillDtlDataCollection", element, billDtlDataCollection, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, "BillDataCollection", element, billDataCollection, flag);
		XMLPropertyBag.writeProperties(doc, "BillDtlDataCollection", element, billDtlDataCollection, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		billDataCollection.Clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillDataItem item = new BillDataItem();
			item.setParentItem(this);
			item.readExternal(in);
			billDataCollection.Add(item);
		}
		billDtlDataCollection.Clear();
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			BillDtlDataItem item = new BillDtlDataItem();
			item.setParentItem(this);
			item.readExternal(in);
			billDtlDataCollection.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(billDataCollection.Count());
		for (BillDataItem item : billDataCollection.values()) {
			item.writeExternal(out);
		}
		out.writeInt(billDtlDataCollection.Count());
		for (BillDtlDataItem item : billDtlDataCollection.values()) {
			item.writeExternal(out);
		}
	}
}
