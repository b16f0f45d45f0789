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
 * The period count settings of the bill metadata, kept as the attributes they are written with.
 */
public class BillMetaPeriodCounts extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The attributes of the element, by name, in document order.
	 */
	protected LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public BillMetaPeriodCounts() {
	}

	public BillMetaPeriodCounts(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	@Override
	public String getMetaName() {
		return "BillMetaPeriodCounts";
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
