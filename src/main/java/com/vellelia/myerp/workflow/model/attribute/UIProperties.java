/*
 * A WFElement whose every method is empty: reading stores nothing, writing adds nothing to the
 * element, and getTagName returns null rather than a tag name, so an instance carries no state
 * through a read and a write.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UIProperties implements WFElement {

	@Override
	public String getTagName() {
		return null;
	}

	@Override
	public void doGenerateUI(INodeUIFacade nodeUIFacade) {

	}

	@Override
	public void doModifyBeforeSave() {

	}

	@Override
	public void readProperties(Document doc, Element elm) {

	}

	@Override
	public void readProfile(Document doc, Element profileElm) {

	}

	@Override
	public void readCollection(Document doc, Element collectionElm) {

	}

	@Override
	public void writeProperties(Document doc, Element elm) {

	}
}
