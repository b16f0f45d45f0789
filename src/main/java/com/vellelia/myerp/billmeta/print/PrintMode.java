/*
 * One print format: a keyed collection of PrintModeItem templates stored under PrintModeItem
 * elements, plus Key and DefaultKey attributes. Reading and writing handle the two attributes
 * first and then pass the element to the base collection for the items. The default key falls back
 * to the first item when none is set. Removing the item named as default clears DefaultKey.
 */
package com.vellelia.myerp.billmeta.print;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 打印格式
 */
public class PrintMode extends GenericKeyCollection<PrintModeItem> {
	private static final long serialVersionUID = 1L;
	private static String XML_ELEMENTKEY = "PrintModeItem";

	public PrintMode() {
		super(PrintModeItem.class, PrintMode.XML_ELEMENTKEY);
	}

	public PrintMode(XMLPropertyBagBaseObject parent) {
		super(PrintModeItem.class, PrintMode.XML_ELEMENTKEY);
		setParentItem(parent);
	}

	private static String METANAME = "PrintMode";

	@Override
	public String getMetaName() {
		return METANAME;
	}

	/* 格式名 */
	public String Key = "";

	@Override
	public String getKey() {
		return Key;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
	}

	@Override
	public void ReadProperties(Document document, Element node, int flags) {

		// A missing Key or DefaultKey becomes an empty string, so DefaultKey is never null after a
		// read and the length check in hasDefaultKey stays valid.
		this.Key = XMLPropertyBag.readAttribute(node, "Key", "");
		DefaultKey = XMLPropertyBag.readAttribute(node, "DefaultKey", "");
		super.ReadProperties(document, node, flags);
	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {

		XMLPropertyBag.writeAttribute(node, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(node, "DefaultKey", this.DefaultKey, "");
		super.WriteProperties(document, node, flags);
	}

	/**
	 * Copies the items into a new list in iteration order, so changing the list does not change
	 * the collection.
	 */
	public ArrayList<PrintModeItem> getAllItem() {
		Iterator<PrintModeItem> arr = iterator();
		ArrayList<PrintModeItem> arrItem = new ArrayList<PrintModeItem>(); 
		while (arr.hasNext()) {
			arrItem.add(arr.next());
		}			
		return arrItem;
	}

	private String DefaultKey = "";

	/**
	 * True only for an explicitly set key. The first-item fallback in getDefaultKey does not
	 * count.
	 */
	public boolean hasDefaultKey() {
		return DefaultKey.length() > 0;
	}

	/**
	 * Example: DefaultKey is empty and the items have keys A and B, so the result is A. With no
	 * items the result is the empty string.
	 */
	public String getDefaultKey() {
		String key = DefaultKey;
		if (key.isEmpty() && Count() > 0) {
			key = Item(0).Key;
		}
		return key;
	}

	public void setDefaultKey(String key) {
		DefaultKey = key;
	}

	/**
	 * Builds key,file pairs separated by semicolons. For example, items (K1,a.rpt) and (K2,b.rpt)
	 * give "K1,a.rpt;K2,b.rpt", and no items give an empty string.
	 */
	public String getAllTemplateKey() {
		String keys = "";
		Iterator<PrintModeItem> arr = iterator();
		PrintModeItem item = null;
		while (arr.hasNext()) {
			item = arr.next();
			if (keys.isEmpty()) {
				keys = item.Key + "," + item.File;
			} else {				
				keys = keys + ";" + item.Key + "," + item.File;
			}
		}
		return keys;
	}

	/**
	 * Returns the stored item's Key, not a separate caption, and returns an empty string when no
	 * item matches.
	 */
	public String getItemCaption(String key) {
		PrintModeItem item = this.Item(key);
		if (item != null) {
			return item.Key;
		}
		return "";
	}

	/**
	 * A linear scan by index that compares files without regard to case. It returns the key of the
	 * first match, or an empty string.
	 */
	public String getItemKeyByFile(String sFile) {
		PrintModeItem item = null;
		for (int i = 0; i < Count(); i++) {
			item =Item(i);
			if (item.File.equalsIgnoreCase(sFile)) {
				return item.Key;
			}
		}
		return "";
	}

	@Override
	public void Remove(String key) {
		super.Remove(key);
		// The comparison ignores case, and after clearing, getDefaultKey falls back to whichever
		// item is now first.
		if (key.equalsIgnoreCase(DefaultKey)) {
			DefaultKey = "";
		}
	}
}
