/*
 * A menu command stored as one XML element named command, with name, progid and commandstring
 * attributes. Both constructors start every field as an empty string. ReadProperties then
 * overwrites them from the element, and WriteProperties emits the same three attributes.
 */
package com.vellelia.myerp.billmeta.menu;

import com.vellelia.myerp.billmeta.dom.KeyPairBaseObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillCommand extends KeyPairBaseObject {
	private static final long serialVersionUID = 1L;
	public static final String META_NAME = "command";

	@Override
	public String getMetaName() {
		return META_NAME;
	}

	public String Name;
	/*
	 * 程序ID
	 */
	public String ProgID;
	/*
	 * 命令字符串
	 */
	public String CommandString;

	/**
	 * Empty strings rather than nulls, so a command that is never read still has non-null fields.
	 */
	public BillCommand() {
		init();
	}

	/**
	 * The parent is attached before init, and init touches only the three string fields.
	 */
	public BillCommand(XMLPropertyBagBaseObject parent) {
		this.setParentItem(parent);
		this.init();
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
	}

	public void init() {
		this.Name = "";
		this.ProgID = "";
		this.CommandString = "";
	}

	@Override
	public void ReadProperties(Document document, Element node, int flags) {
		// The default passed is null, so a missing attribute can replace init's empty string with
		// null.
		this.Name = XMLPropertyBag.readAttribute(node, "name", null);
		this.ProgID = XMLPropertyBag.readAttribute(node, "progid", null);
		this.CommandString = XMLPropertyBag.readAttribute(node,
				"commandstring", null);
	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {
		// Each write passes null as the default value, the same as the default used when reading.
		XMLPropertyBag.writeAttribute(node, "name", this.Name, null);
		XMLPropertyBag.writeAttribute(node, "progid", this.ProgID, null);
		XMLPropertyBag.writeAttribute(node, "commandstring",
				this.CommandString, null);
	}

	@Override
	public String getKey() {
		// Always null, so a command exposes no key of its own.
		return null;
	}

}
