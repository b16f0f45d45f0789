/*
 * A menu node that is also a collection of child menu nodes, using the element key menu.
 * ReadProperties loads its attributes and then lets the base collection read the rest of the
 * element. WriteProperties first turns empty strings into null, writes the attributes, and then
 * hands off to the base collection. ProgID uses the same fallback on read and write, and
 * subsyscode is written only for the top two levels of the tree.
 */
package com.vellelia.myerp.billmeta.menu;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 对应于 menu.xml->menu->menu
 */
public class BillMenuItem extends GenericNoKeyCollection<BillMenuItem> {
	private static final long serialVersionUID = 1L;

	private static String XML_ELEMENTKEY = "menu";

	private IXMLPropertyBag _parentItem = null;

	public String Text = null;
	/*
	 * 功能代码
	 */
	public String Command = null;
	/*
	 * 单据查询条件
	 */
	public String Condition = null;
	/*
	 * 对应subsyscode
	 */
	public String SubSysCode = null;
	/*
	 * 程序ID
	 */
	public String ProgID = null;
	/*
	 * 命令字符串
	 */
	public String CommandStr = null;

	public BillMenuItem() {
		super(BillMenuItem.class, BillMenuItem.XML_ELEMENTKEY);
	}

	public BillMenuItem(XMLPropertyBagBaseObject parentItem) {
		super(BillMenuItem.class, BillMenuItem.XML_ELEMENTKEY);
		setParentItem(parentItem);
	}

	@Override
	public void ReadProperties(Document document, Element node, int flags) {

		Text = XMLPropertyBag.readAttribute(node, "text", null);
		Command = XMLPropertyBag.readAttribute(node, "command", null);
		Condition = XMLPropertyBag.readAttribute(node, "condition", null);
		SubSysCode = XMLPropertyBag.readAttribute(node, "subsyscode", null);
		// A missing progid reads as BillUILib.CBillStock, the same value that is passed as the
		// default when writing.
		ProgID = XMLPropertyBag.readAttribute(node, "progid",
				"BillUILib.CBillStock");
		CommandStr = XMLPropertyBag.readAttribute(node, "commandstring", null);
		// Runs after the attributes are read, so the base collection, set up with element key
		// menu, handles the nested menu elements.
		super.ReadProperties(document, node, flags);

	}

	@Override
	public void WriteProperties(Document document, Element node, int flags) {

		// These four fields are changed in place, so after a write an empty text, command,
		// condition or subsyscode stays null on the object.
		if ("".equals(Text))
			Text = null;
		if ("".equals(Command))
			Command = null;
		if ("".equals(Condition))
			Condition = null;
		if ("".equals(SubSysCode))
			SubSysCode = null;

		// complete is written only when it is true, so false is never written out, and
		// ReadProperties does not read it back.
		if (complete)
			XMLPropertyBag.writeAttribute(node, "complete", complete, false);
		XMLPropertyBag.writeAttribute(node, "text", Text, null);
		XMLPropertyBag.writeAttribute(node, "command", Command, null);
		XMLPropertyBag.writeAttribute(node, "condition", Condition, null);
		// This item writes subsyscode only when it has no parent, or when its parent has no parent
		// of its own. Items deeper in the tree leave it out.
		if (parentItem == null || parentItem.getParentItem() == null)
			XMLPropertyBag.writeAttribute(node, "subsyscode", SubSysCode, null);
		XMLPropertyBag.writeAttribute(node, "progid", ProgID,
				"BillUILib.CBillStock");
		XMLPropertyBag.writeAttribute(node, "commandstring", CommandStr, "");

		super.WriteProperties(document, node, flags);
	}

	public static String METANAME = "menu";

	@Override
	public String getMetaName() {

		return METANAME;
	}

	/**
	 * ReadProperties and WriteProperties never touch this field, so it holds only what setCommands
	 * puts in it.
	 */
	private BillCommandCollection Commands = null;

	public void setCommands(BillCommandCollection o) {
		Commands = o;
	}

	public BillCommandCollection getCommands() {
		return Commands;
	}

	@Override
	public String toString() {
		// Returns Text as is, so this can be null when no text attribute was read or when a write
		// cleared an empty one.
		return this.Text;
	}

	// 当前节点是否完整
	public boolean complete;
}
