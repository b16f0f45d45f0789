package com.vellelia.myerp.mid.midservice.print;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.vellelia.myerp.common.ui.JasperPrintUtil;

import unnamed.BillReportDataSource;
import unnamed.ExcelSaveContributor;
import unnamed.PrintViewerBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The middle tier's direct print of a bill: a print template filled from the loaded bill document
 * through MidPrintDataSource and laid out as a JasperPrint, with the print settings MidDirectPrint
 * uses.
 */
class MidDirectPrintTest {

	private static final String BILL = "src/main/webapp/WEB-INF/config/Module/SCM/Bill/Bill_SaleOrder.xml";

	private BillDocument doc;

	@BeforeEach
	void setUp() throws Throwable {
		// the config root the data source hands to the page builder
		SharedBundle.setServerPath(new File("src/main/webapp").getCanonicalPath());
		byte[] bill = Files.readAllBytes(Paths.get(BILL));
		IFileResolver resolver = new IFileResolver() {
			public InputStream getInputStream(String fileName, int type) {
				return new ByteArrayInputStream(bill);
			}
			public boolean write(String fileName, byte[] data, int type) {
				return false;
			}
			public boolean delete(String fileName, int type) {
				return false;
			}
			public void setIgnoreException(boolean ignoreException) {
			}
			public String getMapPath(String fileName) {
				return null;
			}
			public String getModulePath(String fileName) {
				return null;
			}
		};
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");
		BillDocument.setGenNewID(env -> 101);
		doc = new BillDocument(null, table);
		doc.reset();
		doc.SetFieldValueByKey("No", "SO-001");
		doc.SetFieldValueByKey("Customer", "ACME");
	}

	@AfterEach
	void tearDown() {
		BillDocument.setGenNewID(null);
	}

	private static PrintCell cell(int type, String text) {
		PrintCell cell = new PrintCell();
		cell.setCellwidth(400);
		cell.setCellHeight(60);
		cell.getFormat().setBackcolor("255,255,255");
		cell.getFormat().setTextcolor("0,0,0");
		cell.getData().setCelltype(type);
		if (type == 2) {
			cell.getData().setFieldkey(text);
		} else {
			cell.getData().setCellname(text);
		}
		return cell;
	}

	private static PrintRow row(int regionType, PrintCell... cells) {
		PrintRow row = new PrintRow();
		row.setRowheight(60);
		row.setRegiontype(regionType);
		for (PrintCell c : cells) {
			row.addCell(c);
		}
		return row;
	}

	/** A paged template (dynamic 1) with a title item and head rows of labels and field cells. */
	private static PrintTable template(PrintRow... rows) {
		PrintTable template = new PrintTable();
		template.setDynamic(1);
		template.setTableleft(200);
		template.setTabletop(300);
		AppendInfo title = new AppendInfo();
		title.getFormat().createDefaultFormat();
		title.setLeft(200);
		title.setTop(100);
		title.setRight(1200);
		title.setBottom(200);
		title.getData().setText("销售订单");
		template.addAppendInfo(title);
		for (PrintRow r : rows) {
			template.addRow(r);
		}
		return template;
	}

	/** Print as MidDirectPrint sets it up. */
	private JasperPrint prePrint(PrintTable template) throws Throwable {
		Print print = new Print();
		PrintInfo printInfo = print.getPrintInfo();
		printInfo.setFillEmptyPrint(false);
		printInfo.setInvisibleAsEmpty(true);
		printInfo.setAlertFillEmpty(false);
		printInfo.setProbation(false);
		return print.prePrint(null, new MidPrintDataSource(null, doc), null, template, "SaleOrder.xml", null, null);
	}

	@Test
	void headOfTheBillPrintsOnOnePageWithItsLabelsAndTitle() throws Throwable {
		PrintTable template = template(row(1, cell(0, "单号"), cell(2, "No")), row(1, cell(0, "客户"), cell(2, "Customer")));

		JasperPrint jp = prePrint(template);

		assertEquals(1, jp.getPages().size());
		List<String> texts = new ArrayList<String>();
		for (Object e : ((JRPrintPage) jp.getPages().get(0)).getElements()) {
			texts.add(((JRPrintText) e).getText());
		}
		// no trial flag (probation), so no unlicensed mark; the title item is drawn over the cells
		assertEquals(List.of("单号", "SO-001", "客户", "ACME", "销售订单"), texts);
	}

	@Test
	void filledPrintSavesAsPdfThroughTheProjectsExporterAndAsExcel(@TempDir File dir) throws Throwable {
		// the cells' font 宋体 is not on the machine: the project's font lookup falls back, the export goes on
		JasperPrint jp = prePrint(template(row(1, cell(0, "单号"), cell(2, "No")), row(1, cell(0, "客户"), cell(2, "Customer"))));
		File pdf = new File(dir, "so.pdf");

		JasperPrintUtil.printToPDF(jp, pdf.getPath());

		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		assertTrue(text.contains("SO-001") && text.contains("ACME"), text);
		// the preview's Excel saver (jasperreports' xls exporter on the class path's POI)
		File xls = new File(dir, "so.xls");
		new ExcelSaveContributor(Locale.getDefault(), new PrintViewerBundle()).save(jp, xls);
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		List<String> cells = new ArrayList<String>();
		for (Iterator<?> rows = sheet.rowIterator(); rows.hasNext();) {
			for (Iterator<?> it = ((HSSFRow) rows.next()).cellIterator(); it.hasNext();) {
				cells.add(((HSSFCell) it.next()).getRichStringCellValue().getString());
			}
		}
		assertTrue(cells.containsAll(List.of("单号", "SO-001", "客户", "ACME")), cells.toString());
	}

	@Test
	void printFailsWithoutTemplateNameOrWithDetailRowsTheBillCannotSupply() throws Throwable {
		BKError noName = assertThrows(BKError.class, () -> new Print().prePrint(null, new MidPrintDataSource(null, doc), null, null, "", null, null));
		assertTrue(noName.getMessage().contains("打印模板初始化失败"), noName.getMessage());

		// region 5 rows inside a table section ask for detail lines, which the middle tier's data
		// source does not supply
		PrintTable template = template(row(4, cell(0, "物料"), cell(0, "数量")), row(5, cell(2, "Material"), cell(2, "Qty")));
		RuntimeException noDetail = assertThrows(RuntimeException.class, () -> prePrint(template));
		assertEquals("设置的明细数据无效，请检查字段。", noDetail.getMessage());
	}

	@Test
	void templateAsThePrintDesignerMakesItPrintsTheDetailLines() throws Throwable {
		// the designer's new template (BillPrintExport) sets no paging: a table of a caption row and
		// a detail row, filled from the bill's lines
		doc.addNewRowWithDefaultValue(doc.getMetaTable().MetaFields.Item("Qty").getDBLocation());
		doc.SetFieldValueByKey("Qty", 5);
		PrintTable template = new PrintTable();
		template.addRow(row(4, cell(0, "数量")));
		template.addRow(row(5, cell(2, "Qty")));
		MBillContext context = new MBillContext((com.vellelia.myerp.common.midproxy.Env) null);
		context.setBillDoc(doc);
		Print print = new Print();
		print.getPrintInfo().setProbation(false);

		JasperPrint jp = print.prePrint(null, new BillReportDataSource(context), null, template, "SaleOrder.xml", null, null);

		List<String> texts = new ArrayList<String>();
		for (Object e : ((JRPrintPage) jp.getPages().get(0)).getElements()) {
			texts.add(((JRPrintText) e).getText());
		}
		assertEquals("数量", texts.get(0));
		assertEquals(5, Double.valueOf(texts.get(1)).intValue());
	}
}
