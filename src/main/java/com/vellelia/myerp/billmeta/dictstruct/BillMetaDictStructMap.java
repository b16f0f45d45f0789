package com.vellelia.myerp.billmeta.dictstruct;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The dictionary value mappings of DictStructMap.xml by key (ignoring case):
 * <pre>
 * &lt;DictStructMap&gt;
 *   &lt;DictStruct Key="..."&gt;&lt;Item DictKey="..." FieldKey="..." Type="1"/&gt;...&lt;/DictStruct&gt;
 * </pre>
 */
public class BillMetaDictStructMap {

	private HashMapKeyIgnoreCase<BillMetaDictStruct> structs = new HashMapKeyIgnoreCase<BillMetaDictStruct>();

	public BillMetaDictStructMap() {
	}

	public BillMetaDictStruct getDictStruct(String key) {
		return key == null ? null : structs.get(key);
	}

	public void load(Document doc) {
		structs.clear();
		Element root = doc.getDocumentElement();
		for (Element structElement : DomHelper.getChildNodes(root, "DictStruct")) {
			BillMetaDictStruct struct = new BillMetaDictStruct();
			for (Element item : DomHelper.getChildNodes(structElement, "Item")) {
				struct.addItem(new BillMetaDictStructItem(DomHelper.readAttribute(item, "DictKey", ""),
						DomHelper.readAttribute(item, "FieldKey", ""), DomHelper.readAttribute(item, "Type", 0)));
			}
			structs.put(DomHelper.readAttribute(structElement, "Key", ""), struct);
		}
	}
}
