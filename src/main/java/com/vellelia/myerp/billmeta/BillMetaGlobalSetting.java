package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The global settings of the client or the middle tier (GlobalClientSetting.xml ...): one
 * BillMetaSettingItem child per setting, by key.
 */
public class BillMetaGlobalSetting extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private GenericKeyCollection<BillMetaSettingItem> items;

	public BillMetaGlobalSetting() {
		items = new GenericKeyCollection<BillMetaSettingItem>(BillMetaSettingItem.class, "BillMetaSettingItem") {
			private static final long serialVersionUID = 1L;
		};
		items.setParentItem(this);
	}

	/**
	 * The setting of the key (ignoring case), or null.
	 */
	public BillMetaSettingItem Item(String key) {
		return items.Item(key);
	}

	@Override
	public String getMetaName() {
		return "BillMetaGlobalSetting";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		items.Clear();
		items.ReadProperties(doc, element, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeProperties(doc, "BillMetaSettingItem", element, items.values(), flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		items.Clear();
		items.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		items.writeExternal(out);
	}
}
