package com.vellelia.myerp.print2;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Finds the printers installed on this machine.
 */
public class PrinterUtil {

	/**
	 * The default printer, or null when there is none.
	 */
	public static PrintService getDefalutPrintService() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * The printer with that name, ignoring case, or null when none has it.
	 */
	public static PrintService getPrinterByName(String name) {
		if (name == null) {
			return null;
		}
		for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (name.trim().equalsIgnoreCase(ps.getName())) {
				return ps;
			}
		}
		return null;
	}
}
