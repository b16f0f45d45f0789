package com.vellelia.myerp.BIReportApp;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.BI.BILocalFileResolver;
import com.vellelia.myerp.BI.BIReportGroup;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;

import org.junit.jupiter.api.Test;

/**
 * What the BI report designer (BIReportDesignForm, which needs a display) takes from its start:
 * the callback serves each toolbar icon, enabled and disabled, and the toolbar's background, and
 * the shipped BIReports.xml is an empty group as the form and getBIReportCaption read it.
 */
class BIReportDesignerTest {

	@Test
	void startServesTheIconsAndTheShippedEmptyGroup() throws Throwable {
		BIReportImageBroker.init();
		BIReportDesigner callback = new BIReportDesigner();
		for (String icon : new String[] { "new_report", "modify_report", "delete_report", "save_report" }) {
			assertNotNull(callback.loadImage(icon, true), icon);
			assertNotNull(callback.loadImage(icon, false), icon);
		}
		assertNotNull(callback.loadBufferedImage("bg_toolbar.gif"));

		BIReportGroup group = new BIReportGroup();
		assertTrue(XMLPropertyBag.readProperties(new BILocalFileResolver("src/main/webapp/WEB-INF/config/"),
				"BIReports.xml", "PropertyBag", "BIReportGroup", group, 1, 0));
		assertTrue(group.getReportsList().isEmpty());
	}
}
