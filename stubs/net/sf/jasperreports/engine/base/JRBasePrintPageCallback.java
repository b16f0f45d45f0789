// Stand-in for net.sf.jasperreports.engine.base.JRBasePrintPageCallback, a hook of a patched
// JasperReports build that no Maven registry serves (no release of net.sf.jasperreports:jasperreports
// has it). Used with the JRBasePrintPage in this folder on top of jasperreports 3.6.0.
package net.sf.jasperreports.engine.base;

import net.sf.jasperreports.engine.JRPrintPage;

/**
 * Fills the elements of a page created with {@link JRBasePrintPage#JRBasePrintPage(JRBasePrintPageCallback, int)}
 * when they are asked for, so that only some filled pages need to be kept in memory.
 */
public interface JRBasePrintPageCallback {

	/** A page received its first element since it was created or cleared. */
	void increaseInMemoryPageCount(JRPrintPage page);

	/** The elements of a page that is not ready are asked for: add them to the page. */
	void fireNeedElements(JRPrintPage page);
}
