/*
 * One subsystem entry read from and written to a subsys XML element. It has four string attributes
 * and two integer attributes. getKey returns Name, so a subsystem is looked up by its name. The
 * integers use -1 both as the read fallback and as the write default, so an unset value
 * round-trips as -1.
 */
package com.vellelia.myerp.billmeta.menu;

import com.vellelia.myerp.billmeta.dom.KeyPairBaseObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 对应于menu.xml->subsys
 */
public class BillSubSys extends KeyPairBaseObject {
	private static final long serialVersionUID = 1L;
	private static final String META_NAME = "subsys";

	@Override
	public String getMetaName() {
		return META_NAME;
	}

	/**
	 * Null until ReadProperties sets Name, and null again if the element has no name attribute.
	 */
	@Override
	public String getKey() {
		return this.Name;
	}

	/*
	 * 名称
	 */
	public String Name = null;
	/*
	 * 说明
	 */
	public String Caption = null;
	/*
	 * 菜单ID
	 */
	public String Menu = null;
	/*
	 * 默认项目地址
	 */
	public String Homepage = null;
	/*
	 * 节点ID
	 */
	public int NodeID = -1;
	/*
	 * 根节点
	 */
	public int Root = -1;

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

	}

	@Override
	public void ReadProperties(Document document, Element node, int flags) {

		this.Name = XMLPropertyBag.readAttribute(node, "name", null);
		this.Caption = XMLPropertyBag.readAttribute(node, "caption", null);
		this.Menu = XMLPropertyBag.readAttribute(node, "menu", null);
		this.Homepage = XMLPropertyBag.readAttribute(node, "homepage", null);
		// nodeid and root fall back to -1 when they are missing from the element, which matches
		// their field initializers.
		this.NodeID = XMLPropertyBag.readAttributeInt(node, "nodeid", -1);
		this.Root = XMLPropertyBag.readAttributeInt(node, "root", -1);

	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {

		// The defaults here match the read defaults: null for the strings and -1 for the two
		// integers.
		XMLPropertyBag.writeAttribute(node, "name", this.Name, null);
		XMLPropertyBag.writeAttribute(node, "caption", this.Caption, null);
		XMLPropertyBag.writeAttribute(node, "menu", this.Menu, null);
		XMLPropertyBag.writeAttribute(node, "homepage", this.Homepage, null);
		XMLPropertyBag.writeAttribute(node, "nodeid", this.NodeID, -1);
		XMLPropertyBag.writeAttribute(node, "root", this.Root, -1);

	}
}
