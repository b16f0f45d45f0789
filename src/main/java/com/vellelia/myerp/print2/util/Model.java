/*
 * Builds Jasper print pages from a print item list and a template PrintTable. It is given a data
 * source, the current page number and page count, the target JasperPrint and a definition file
 * name, and a flag is passed per page.
 */
package com.vellelia.myerp.print2.util;

import com.vellelia.myerp.printvo.PrintTable;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;

import unnamed.PrintItemList;

public interface Model {
	public void setDataSource(IReportDataSource dataSource);

	public void setPageNumber(int pageNumber);

	public void setPageCount(int pageCount);

	public JRPrintPage createJasperPrintPage(PrintItemList itemList, PrintTable templatePrintTable, boolean cf);

	public void setJasperPrint(JasperPrint jp);

	public void setFileName(String defFileName);
}
