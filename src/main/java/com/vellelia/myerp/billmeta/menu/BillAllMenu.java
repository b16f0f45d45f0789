package com.vellelia.myerp.billmeta.menu;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The root of all menus (AllMenus.xml): the top-level menus of every subsystem as "menu" children,
 * and whether each item carries its own command data ("complete").
 */
public class BillAllMenu extends BillMenuItem {

	private static final long serialVersionUID = 1L;

	public BillAllMenu() {
	}

	@Override
	public String getMetaName() {
		return "all";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.complete = XMLPropertyBag.readAttribute(element, "complete", false);
		Clear();
		XMLPropertyBag.readProperties(doc, BillMenuItem.METANAME, element, BillMenuItem.class, this, this.Elements, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "complete", Boolean.valueOf(this.complete), Boolean.FALSE);
		XMLPropertyBag.writeProperties(doc, BillMenuItem.METANAME, element, this.Elements, flag);
	}
}
