/*
 * Holds every print format of one configuration as a PrintModesCollection of PrintModes groups.
 * Each group holds a PrintMode per bill key, and each PrintMode holds PrintModeItem templates.
 * Most per-bill lookups go through the group named by modesKey, "Default" unless changed, and that
 * group is created and added on first use. getInstance caches one object per configuration name,
 * with separate maps for server and client. isRead is set once ReadProperties has run.
 */
package com.vellelia.myerp.billmeta.print;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.KeyIngoreCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 描述：单据所有打印格式的集合
 */
public class BillPrintModes extends XMLPropertyBagBaseObject {
	private static final long serialVersionUID = 1L;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public PrintModesCollection PrintModesCollection = null;
	/*
	 * 描述版本
	 */
	public int Version = 0;

	private static String METANAME = "BillPrintModes";

	/**
	 * The collection is created with this object as its parent, so the field is non-null unless a
	 * caller reassigns it.
	 */
	public BillPrintModes() {
		PrintModesCollection = new PrintModesCollection(this);
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Only a completed ReadProperties sets this, and only clearPrintModes resets it.
	 */
	private boolean isRead = false;

	@Override
	public void ReadProperties(Document document, Element node, int flags) {
		// A missing Version attribute reads as 0, the same value that is passed as the default
		// when writing.
		Version = XMLPropertyBag.readAttributeInt(node, "Version", 0);

		XMLPropertyBag.readProperties(document, "PrintModesCollection", node,
				PrintModesCollection, flags);
		isRead = true;
	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {

		XMLPropertyBag.writeAttribute(node, "Version", Version, 0);
		XMLPropertyBag.writeProperties(document, "PrintModesCollection", node,
				PrintModesCollection, flags);
	}

	/**
	 * With createNew false this returns null for an unknown key. With createNew true it adds an
	 * empty group under that key and returns it.
	 */
	public PrintModes getPrintModes(String modesKey, boolean createNew) {
		PrintModes o = PrintModesCollection.Item(modesKey);
		if (o == null) {
			if (createNew) {
				o = new PrintModes();
				o.Key = modesKey;
				PrintModesCollection.Add(o);
			}
		}
		return o;
	}

	/**
	 * Changing this through setDefaultModesKey redirects every default-group lookup below, and a
	 * new key gets its own empty group on first access.
	 */
	private String modesKey = "Default";

	public void setDefaultModesKey(String key) {
		this.modesKey = key;
	}

	/**
	 * Never returns null: a missing group is created and added, so even a read-only call such as
	 * Item can add a new group.
	 */
	public PrintModes getDefaultModes() {
		PrintModes o = PrintModesCollection.Item(this.modesKey);
		if (o == null) {
			o = new PrintModes();
			o.Key = modesKey;
			PrintModesCollection.Add(o);
		}
		return o;
	}
	
	/**
	 * Looks up modeKey inside the default group only. Other groups are not searched.
	 */
	public HashMap<String, String> getAllTemplate(String modeKey) {
		PrintModes o = getDefaultModes();
		if (o != null) {
			return o.getAllTemplate(modeKey);
		}
		return null;
	}

	public boolean existsBillKey(String billKey) {
		PrintModes o = getDefaultModes();
		if (o != null) {
			return o.exists(billKey);
		}
		return false;
	}

	/**
	 * Unlike the default-group methods, this searches every group and stops at the first one that
	 * reports the template.
	 */
	public boolean existsTemplate(String key) {
		boolean found = false;
		if (this.PrintModesCollection != null) {
			Iterator<PrintModes> itr = this.PrintModesCollection.iterator();
			PrintModes o = null;
			while (itr.hasNext()) {
				o = itr.next();
				found = o.existsTemplate(key);
				if (found) {
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Walks every group, then every PrintMode in it, and gathers the template keys of each. The
	 * result is a Set of case-insensitive keys, so a template named in several bills appears once.
	 */
	public Set<KeyIngoreCase> checkOutAllTemplateKeys() {
		Set<KeyIngoreCase> result = new HashSet<>();
		if (this.PrintModesCollection != null) {
			Iterator<PrintModes> itr = this.PrintModesCollection.iterator();
			PrintModes o = null;
			while (itr.hasNext()) {
				o = itr.next();
				Set<KeyIngoreCase> keys = o.Elements.keySet();
				String k = null;
				PrintMode oo = null;
				Iterator<KeyIngoreCase> kitr = keys.iterator();
				while (kitr.hasNext()) {
					k = kitr.next().toString();
					oo = o.Elements.get(k);
					result.addAll(oo.Elements.keySet());
				}
			}
		}
		return result;
	}

	public PrintMode Item(String billKey) {
		PrintModes o = getDefaultModes();
		if (o != null) {
			return o.Item(billKey);
		}
		return null;
	}
	
	/**
	 * Returns null when the default group has no PrintMode for billKey. Otherwise it returns a new
	 * list of that mode's items.
	 */
	public ArrayList<PrintModeItem> getAllItem(String billKey){
		PrintModes o = getDefaultModes();
		if (o != null) {
			PrintMode item = o.Item(billKey);
			if (item != null) 
				return item.getAllItem();
		}
		return null;
	}

	/**
	 * Only the flag is reset. The groups already loaded stay in the collection until the object is
	 * read again or replaced.
	 */
	public void clearPrintModes() {
		isRead = false;
	}

	/**
	 * Client and server instances are kept in separate maps, so the same configuration name gives
	 * two different objects, one per side.
	 */
	private static HashMap<String, BillPrintModes> INSTANCE_C_MAP = new HashMap<String, BillPrintModes>();
	private static HashMap<String, BillPrintModes> INSTANCE_S_MAP = new HashMap<String, BillPrintModes>();

	/**
	 * The class lock makes the check and the insert one step, so concurrent callers asking for the
	 * same name and side get the same instance.
	 */
	public static BillPrintModes getInstance(String sConfigName, boolean isServer) {
		synchronized (BillPrintModes.class) {
			if (isServer) {
				if (!INSTANCE_S_MAP.containsKey(sConfigName)) {
					INSTANCE_S_MAP.put(sConfigName, new BillPrintModes());
				}
				return INSTANCE_S_MAP.get(sConfigName);
			} else {
				if (!INSTANCE_C_MAP.containsKey(sConfigName)) {
					INSTANCE_C_MAP.put(sConfigName, new BillPrintModes());
				}
				return INSTANCE_C_MAP.get(sConfigName);
			}
		}
	}

}
