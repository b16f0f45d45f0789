/*
 * Lists the names of all print services that the Java print lookup finds, with no flavor or
 * attribute filter, and reports whether there is at least one.
 */
package unnamed;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public final class PrinterUtil2 {
    public static String[] listPrinterNames() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    public static boolean hasPrinters() {
        String[] names;
        // A lookup with no services gives a zero-length array, so the result is false.
        if ((names = listPrinterNames()).length > 0) {
            return true;
        }
        return false;
    }
}
