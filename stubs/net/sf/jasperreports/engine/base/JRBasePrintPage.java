// Stand-in for net.sf.jasperreports.engine.base.JRBasePrintPage of a patched JasperReports build that
// no Maven registry serves. It replaces the class of jasperreports 3.6.0 (which the library itself
// creates with the no-argument constructor in JRBaseFiller, JRPrintPageFactory and ReportConverter):
// all members of 3.6.0 are kept unchanged, serialVersionUID included, and a page made with a callback
// fills its elements on demand and can be cleared to free memory.
package net.sf.jasperreports.engine.base;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;

/**
 * A page of a filled report. With a callback, the page is "ready" while its elements are in memory;
 * asking a page that is not ready for its elements makes the callback fill it first.
 */
public class JRBasePrintPage implements JRPrintPage, Serializable {

	private static final long serialVersionUID = 10200L;

	protected List elements = new ArrayList();

	private transient JRBasePrintPageCallback callback;
	private int pageIndex;
	private boolean pageReady;

	public JRBasePrintPage() {
	}

	public JRBasePrintPage(JRBasePrintPageCallback callback, int pageIndex) {
		this.callback = callback;
		this.pageIndex = pageIndex;
	}

	public List getElements() {
		if (!pageReady && callback != null) {
			callback.fireNeedElements(this);
		}
		return elements;
	}

	public void setElements(List elements) {
		this.elements = elements;
	}

	public void addElement(JRPrintElement element) {
		elements.add(element);
		if (!pageReady && callback != null) {
			pageReady = true;
			callback.increaseInMemoryPageCount(this);
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public boolean isPageReady() {
		return pageReady;
	}

	public void setPageReady(boolean pageReady) {
		this.pageReady = pageReady;
	}

	/** Drops the elements; the page is filled again when they are next asked for. */
	public void clear() {
		elements.clear();
		pageReady = false;
	}

	/** A saved page holds its elements: the callback is not saved with it. */
	private void writeObject(ObjectOutputStream out) throws IOException {
		getElements();
		out.defaultWriteObject();
	}
}
