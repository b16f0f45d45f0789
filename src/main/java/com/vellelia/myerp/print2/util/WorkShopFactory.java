/*
 * Builds a JasperPrint document from a print template and a data source. The template is either
 * passed in or loaded from xmlFile through PrintTableFile. Its dynamic flag picks the report
 * printer, which is initialised with the data source. The template's paper size and orientation
 * set the page size. Each PrintItemList in the shared ItemList2 becomes one JRPrintPage, built by
 * TablePrintPageBuilder and registered with a ReportPageCallback before it is added to the report.
 * The counts of main and sub items feed a prompt message left in PrintInfo.
 */
package com.vellelia.myerp.print2.util;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;

import unnamed.TablePrintFiller;
import unnamed.PagedReportPrinter;
import unnamed.AbstractReportPrinter;
import unnamed.CacheableRecordList;
import unnamed.TablePrintPageBuilder;
import unnamed.ReportPageCallback;
import unnamed.PrintUtil;
import unnamed.PrintUtil2;
import unnamed.PrintItemList;
import unnamed.PrintTableFile;
import unnamed.CacheablePrintTable;
import unnamed.ItemList2;

public class WorkShopFactory {

	/**
	 * Single shared instance; the private constructor below means no other instance can be made.
	 */
	public static final WorkShopFactory instanse = new WorkShopFactory();
	
	private PrintUtil2 printFactory = new PrintUtil2();
	
	private WorkShopFactory() {
		
	}
	
	/**
	 * The template argument pt takes priority over xmlFile, which is then only used to derive the
	 * image base path. The info argument is read for fill and prompt flags and also written: its
	 * preferredPrinter and promptMsgBeforePrint are set here.
	 */
	public JasperPrint getProduction(Env env, PrintTable pt, 
			String xmlFile, IReportDataSource dataSource, IFileResolver resolver, PrintInfo info, IPrintControl printControl,String meta) throws Throwable {
		PrintTable printTable = null;
		PrintUtil printUtil = new PrintUtil();
		PrintTableFile printFile = new PrintTableFile(resolver);
		// With no template given, xmlFile must be non-null and non-empty, or a BKError is thrown
		// before any loading is attempted.
		if (pt == null) {
			printFile.filePath = xmlFile;
			printFile.readDirect = false;
			if (xmlFile == null || xmlFile.equals("")) {
				throw new BKError(12345, "Castor.xmlConversionToObject", "打印模板初始化失败,xmlFile lost");
			}
			Object loaded;
			if (printFile.readDirect) {
				PrintTable table = new PrintTable();
				table.readXML(printFile.filePath);
				loaded = table;
			} else {
				loaded = printFile.loadPrintTable();
			}
			printTable = (PrintTable) loaded;
			if (printTable == null) {
				throw new BKError(12345, "Castor.xmlConversionToObject", "打印模板初始化失败,printTable lost");
			}
		} else {
			printTable = pt;
		}
		
		ItemList2 items = new ItemList2(meta);
		
		AbstractReportPrinter reportPrinter;
		// Only a dynamic value equal to 0 selects TablePrintFiller; a null or any other value
		// falls through to PagedReportPrinter.
		if (printTable != null && printTable.getDynamic() != null 
				&& printTable.getDynamic().equals(0)) {
			reportPrinter = new TablePrintFiller(items);
		} else {
			reportPrinter = new PagedReportPrinter(items);
		}
		reportPrinter.setPrintTable(printTable);
		// Drops the last four characters, so "forms/order.xml" gives "forms/order"; a name of four
		// characters or fewer leaves imageBasePath unset.
		if (xmlFile != null && xmlFile.length() > 4) {
			// strip off the file extension
			String basePath = xmlFile.substring(0, xmlFile.length()-4);
			reportPrinter.imageBasePath = basePath;
		}
		reportPrinter.initReport(null, dataSource, printControl, info);
		
		int pw = 0;
		int ph = 0;
		// For horizontal == 1 the paper width and height are swapped, so pw always holds the
		// across-the-page size for the chosen orientation.
		if (printTable.getHorizontal() == 1) {
			// landscape report
			pw = printTable.getPrinterpaperheight();
			ph = printTable.getPrinterpaperwidth();
		} else {
			// portrait report
			pw = printTable.getPrinterpaperwidth();
			ph = printTable.getPrinterpaperheight();
		}
		// A zero size from the template falls back to these defaults before cmToPoints converts
		// them for the JasperPrint page.
		if (pw == 0) pw = 2100; 
		if (ph == 0) ph = 2970;
		
		String printersettingname = printTable.getPrefprinter();
		info.preferredPrinter = printersettingname;
		
		JasperPrint rep = printFactory.createPrint(printUtil.cmToPoints(pw), printUtil.cmToPoints(ph));
		
		if (printTable.getHorizontal() == 1) {
			// landscape
			rep.setOrientation((byte) 2);
		} else {
			// portrait
			rep.setOrientation((byte) 1);
		}
		
		boolean fillempty = info.fillEmptyPrint;
		ReportPageCallback callback = new ReportPageCallback(dataSource, env, rep, items.meta, printTable, fillempty);
		TablePrintPageBuilder pageBuilder = new TablePrintPageBuilder(dataSource);
		pageBuilder.jasperPrint = rep;
		
		// lastPageItemCount runs across all pages, so sortIndex is global: pages with 3 and 2
		// items get indexes 0–2 and 3–4.
		int lastPageItemCount = 0;
		int zhuPageNumber = 0;
		int subPageNumber = 0;
		for (int i=0, c=items.items.size(); i<c; i++) {//循环页
			PrintItemList page = (PrintItemList) items.items.get(i);
			int itemInPage = page.count();//每页的记录数
			List<CacheablePrintTable> containers = new ArrayList<CacheablePrintTable>();//返回条项
			for (int j=0; j<itemInPage; j++) {//循环条项;
				CacheablePrintTable container = page.getItem(j);
				container.sortIndex = lastPageItemCount++;
				containers.add(container);
				// Only flag 0 counts as a main item; every other flag value is counted as a sub
				// item.
				if (container.flag == 0) {//主条数
					zhuPageNumber ++;
				} else {//子条数
					subPageNumber ++;
				}
			}
			
			JRPrintPage jrPage = null;
			// When the meta is marked modified, the page is created but renderTable is skipped, so
			// the table body is not drawn here.
			if (items.meta.modified) {
				//已有修改数据的
				jrPage = pageBuilder.createPage(callback, i, printTable);
			} else {
				jrPage = pageBuilder.createPage(callback, i, printTable);
				pageBuilder.renderTable(env, jrPage, page, printTable, fillempty, items.meta, info.probation);
			}
			// The page is registered with the callback under its index before being appended,
			// which keeps callback indexes aligned with the report's page order.
			callback.registerPage(i, page, jrPage);
			
			rep.addPage(jrPage);
		}
		
		// The message is cleared to null otherwise, so a prompt left in a reused PrintInfo from an
		// earlier call does not carry over.
		if (info.isAlertFillEmpty()) {
			String msg = "请先放入" + zhuPageNumber
					+"页主页，再放入"+subPageNumber+"页副页。";
			info.promptMsgBeforePrint = msg;
		} else {
			info.promptMsgBeforePrint = null;
		}
		return rep;
	}
	

}
