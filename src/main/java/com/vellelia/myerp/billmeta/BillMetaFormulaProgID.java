package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.LinkedHashMap;
import java.util.Map;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The formula classes of each object that evaluates formulas (BillUIDocument, BillDocument,
 * MBillContext ...): one attribute per object, the class names separated by ";".
 */
public class BillMetaFormulaProgID extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The attributes of the element, by name, in document order.
	 */
	protected LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public BillMetaFormulaProgID() {
	}

	public BillMetaFormulaProgID(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	/**
	 * The formula classes of the object, "" when it has none.
	 */
	public String GetFormulaProgID(String objectName) {
		String progIDs = values.get(objectName);
		return progIDs == null ? "" : progIDs;
	}

	public void SetFormulaProgID(String objectName, String progIDs) {
		values.put(objectName, progIDs == null ? "" : progIDs);
	}

	@Override
	public String getMetaName() {
		return "BillMetaFormulaProgID";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		values.clear();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			values.put(attr.getName(), XMLPropertyBag.getCachedString(attr.getValue()));
		}
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			XMLPropertyBag.writeAttribute(element, entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		values.clear();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String name = StringUtil.readUTF(in);
			values.put(name, StringUtil.readUTF(in));
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(values.size());
		for (Map.Entry<String, String> entry : values.entrySet()) {
			StringUtil.writeUTF(out, entry.getKey());
			StringUtil.writeUTF(out, entry.getValue());
		}
	}
}
