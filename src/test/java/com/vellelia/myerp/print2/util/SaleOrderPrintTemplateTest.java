package com.vellelia.myerp.print2.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import net.sf.jasperreports.engine.JRDefaultStyleProvider;
import unnamed.AbstractReportPrinter;
import unnamed.CacheablePrintTable;
import unnamed.PrintPageSection;
import unnamed.PrintRegionList;
import unnamed.PrintUtil2;

/**
 * The shipped server print template of the sale order, read as the print manager and the printer read it:
 * the index names its default template, and every cell of the template makes a report style in the code's print font.
 */
class SaleOrderPrintTemplateTest {

	private static final File PRINT_DIR = new File("src/main/webapp/WEB-INF/config/Module/SCM/print");

	@Test
	void saleOrderDefaultTemplatePrintsHeadAndDetailRows() throws Exception {
		XMLPropertyBagPrint.setPrintResourceResolver(new IFileResolver() {
			public InputStream getInputStream(String fileName, int type) throws Throwable {
				return new FileInputStream(new File(PRINT_DIR, fileName));
			}
			public boolean write(String fileName, byte[] data, int type) { return false; }
			public boolean delete(String fileName, int type) { return false; }
			public void setIgnoreException(boolean ignoreException) { }
			public String getMapPath(String fileName) { return null; }
			public String getModulePath(String fileName) { return null; }
		});
		BillPrintModes modes = new BillPrintModes();
		XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", modes, 0);
		PrintMode mode = modes.getDefaultModes().Item("SaleOrder");
		assertEquals("SaleOrder", mode.getDefaultKey());
		String file = ((PrintModeItem) mode.Item(mode.getDefaultKey())).File;

		PrintTable table = new PrintTable();
		assertTrue(table.readXML(new File(PRINT_DIR, file).getPath()));
		boolean headField = false, bodyField = false;
		PrintUtil2 util = new PrintUtil2();
		for (int r = 0; r < table.getRowCount(); r++) {
			PrintRow row = table.getRow(r);
			for (int c = 0; c < row.getCellCount(); c++) {
				// the PDF export finds a cell's font by its name among the machine's font files: the code's own
				// print font 宋体, not Java's logical Dialog
				assertEquals(new PrintFont().getName(), util.createCellStyle(row.getCell(c), false).getPdfFontName());
				String key = row.getCell(c).getData().getFieldkey();
				headField |= row.getRegiontype() == PrintRow.eBILL_HEAD_V2 && "Customer".equals(key);
				bodyField |= row.getRegiontype() == PrintRow.eTABLE_BODY_V2 && "Qty".equals(key);
			}
		}
		assertTrue(headField && bodyField);
	}

	@Test
	void templateSavedUnderACommaLocaleReadsBackItsFontSize() {
		PrintTable table = new PrintTable();
		assertTrue(table.readXML(new File(PRINT_DIR, "saleorder.xml").getPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a machine that writes 10,5 for ten and a half
		try {
			assertTrue(table.writeXML(out));
		} finally {
			Locale.setDefault(locale);
		}
		PrintTable saved = new PrintTable();
		assertTrue(saved.readXML(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(10.0, saved.getRow(0).getCell(0).getFormat().getFont().getSize());
	}

	@Test
	void pageFooterEndsAtTheBottomMargin() {
		AbstractReportPrinter printer = new AbstractReportPrinter() {
			public void initReport(JRDefaultStyleProvider p, IReportDataSource s, IPrintControl c, PrintInfo i) { }
			public IReportDataSource getDataSource() { return null; }
			public boolean needsSplitPage() { return false; }
			public void emitPage(CacheablePrintTable page, boolean split) { }
		};
		PrintTable template = new PrintTable();
		template.setPaperheight(1000);
		template.setTabletop(50); // the bottom margin 0 is taken as the top margin, as the paging does
		printer.setPrintTable(template);
		PrintRow footer = new PrintRow(), body = new PrintRow();
		footer.setRegiontype(PrintRow.ePAGE_FOOT_V2);
		footer.setRowheight(100);
		body.setRowheight(500);
		PrintPageSection section = new PrintPageSection(6, 0);
		section.addRow(footer);
		PrintRegionList regions = new PrintRegionList();
		regions.addRegion(section);
		PrintTable page = new PrintTable();
		page.addRow(body);
		printer.printPageFooter(null, regions, page, 0, -1000);
		assertEquals(300, page.getRow(1).getRowheight().intValue()); // 1000 - 50 - 50 - 500 - 100
	}
}
