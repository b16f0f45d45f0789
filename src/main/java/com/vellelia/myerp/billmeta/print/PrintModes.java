package com.vellelia.myerp.billmeta.print;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 描述：一套打印格式，按单据Key保存每张单据的打印格式
 */
public class PrintModes extends GenericKeyCollection<PrintMode> {

	private static final long serialVersionUID = 1L;

	private static final String XML_ELEMENTKEY = "PrintMode";

	public String Key = "";

	public String Name = "";

	public PrintModes() {
		super(PrintMode.class, XML_ELEMENTKEY);
	}

	@Override
	public String getMetaName() {
		return "PrintModes";
	}

	public String getKey() {
		return Key;
	}

	/**
	 * Template key to template file of every print mode of the bill modeKey; empty when the bill
	 * has none.
	 */
	public HashMap<String, String> getAllTemplate(String modeKey) {
		HashMap<String, String> result = new HashMap<String, String>();
		PrintMode mode = Item(modeKey);
		if (mode != null) {
			for (PrintModeItem item : mode.values()) {
				result.put(item.Key, item.File);
			}
		}
		return result;
	}

	/**
	 * Whether any bill of this set has a template with the given key.
	 */
	public boolean existsTemplate(String key) {
		for (PrintMode mode : values()) {
			if (mode.exists(key)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void ReadProperties(Document document, Element node, int flags) {
		this.Key = XMLPropertyBag.readAttribute(node, "Key", "");
		this.Name = XMLPropertyBag.readAttribute(node, "Name", "");
		super.ReadProperties(document, node, flags);
	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {
		XMLPropertyBag.writeAttribute(node, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(node, "Name", this.Name, "");
		super.WriteProperties(document, node, flags);
	}
}
