package com.vellelia.myerp.billmeta.print;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IFileResolver;

/**
 * Reads and writes the print modes (BillPrintMode.xml) through the resolver of the print models
 * chosen last: the local, remote or middle tier one.
 */
public class XMLPropertyBagPrint extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private static IFileResolver printResourceResolver;

	public XMLPropertyBagPrint() {
	}

	public static void setPrintResourceResolver(IFileResolver resolver) {
		printResourceResolver = resolver;
	}

	private static IFileResolver resolver() {
		if (printResourceResolver == null) {
			throw new RuntimeException("打印模板的资源定位(IFileResolver)没有设置.");
		}
		return printResourceResolver;
	}

	/**
	 * Reads the modes from the file of the print resolver; a missing file leaves them as they are.
	 */
	public static void readPrintProperties(String fileName, BillPrintModes modes, int flag) {
		XMLPropertyBag.readProperties(resolver(), fileName, "PropertyBag", modes.getMetaName(), modes, flag, 0);
	}

	public static void writePrintProperties(String fileName, BillPrintModes modes, int flag) {
		XMLPropertyBag.writeProperties(resolver(), fileName, null, modes.getMetaName(), modes, flag, 0);
	}

	/**
	 * Reads the modes from a file of the local file system.
	 */
	public static void readLocalPrintProperties(String fileName, BillPrintModes modes, int flag) {
		XMLPropertyBag.readLocalProperties(fileName, "PropertyBag", modes.getMetaName(), modes, flag);
	}

	@Override
	public String getMetaName() {
		return "XMLPropertyBagPrint";
	}
}
