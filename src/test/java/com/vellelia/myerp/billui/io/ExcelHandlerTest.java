package com.vellelia.myerp.billui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bill Excel template of the import/export handlers: a "HeadField" sheet whose rows point (by
 * formula) at cells of a data sheet and name the field kept there; values written there are read
 * back and converted to what the bill form takes.
 */
class ExcelHandlerTest {

	@BeforeEach
	void webCall() {
		// as on the web middle tier: the handlers' progress and error reports open no window
		DataConstant.isWebCall.set(true);
	}

	@AfterEach
	void clear() {
		DataConstant.isWebCall.remove();
	}

	private static BillMetaField field(String key, EBillFieldType type, EControlType control) {
		BillMetaField f = new BillMetaField();
		f.Key = key;
		f.FieldType = type;
		f.ControlType = control;
		f.createControlObject();
		return f;
	}

	/**
	 * Head fields exported by the template to an .xls file and imported back: the number keeps its
	 * money format, whole numbers come back without a decimal part, text boxes apply upper case and
	 * drop their invalid characters, and a date cell read as an Excel serial becomes a date.
	 */
	@Test
	void headFieldsGoThroughTheTemplateToAFileAndBack(@TempDir Path dir) throws Throwable {
		BillMetaField amount = field("Amount", EBillFieldType.ebftMoney, EControlType.etTEXTBOX);
		amount.DecScale = 2;
		amount.NumberSepShow = true;
		BillMetaField qty = field("Qty", EBillFieldType.ebftInt, EControlType.etTEXTBOX);
		BillMetaField no = field("No", EBillFieldType.ebftVarchar, EControlType.etTEXTBOX);
		((BillMetaUITextBox) no.ControlObj).UpperCase = true;
		((BillMetaUITextBox) no.ControlObj).InvalidChars = "-";
		BillMetaField day = field("Day", EBillFieldType.ebftDate, EControlType.etDATETIME);
		Map<String, BillMetaField> fields = new LinkedHashMap<>();
		for (BillMetaField f : new BillMetaField[] { amount, qty, no, day })
			fields.put(f.Key, f);
		Map<String, Object> values = Map.of("Amount", new BigDecimal("1234.5"), "Qty", 3, "No", "so-001 ", "Day",
				45292);

		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet head = template.createSheet("HeadField");
		template.createSheet("Head Data");
		int r = 0;
		for (String key : fields.keySet()) {
			head.createRow(r).createCell(0).setCellFormula("SUM('Head Data'!B" + (r + 2) + ")");
			head.getRow(r).createCell(2).setCellValue(key);
			r++;
		}

		ExcelSingleHandler out = new ExcelSingleHandler(template);
		LinkedHashMap<String, String[]> map = out.getExportField(head, 0);
		assertEquals("[Amount, Qty, No, Day]", map.keySet().toString());
		assertEquals("B4", map.get("No")[0]);
		assertEquals("Head Data", map.get("No")[1]);
		for (String key : map.keySet()) {
			HSSFSheet data = template.getSheet(map.get(key)[1]);
			out.setExcelCellValue(out.getCell(data, map.get(key)[0], true), values.get(key), fields.get(key));
		}
		out.writeExcel(dir.resolve("bill").toString());

		HSSFWorkbook book;
		try (InputStream in = new FileInputStream(dir.resolve("bill.xls").toFile())) {
			book = new HSSFWorkbook(in);
		}
		ExcelSingleHandler back = new ExcelSingleHandler(book);
		map = back.getExportField(book.getSheet("HeadField"), 0);
		HSSFSheet data = book.getSheet("Head Data");
		assertEquals("#,##0.00", back.getCell(data, map.get("Amount")[0]).getCellStyle().getDataFormatString());
		Map<String, Object> read = new LinkedHashMap<>();
		for (String key : map.keySet())
			read.put(key, back.toBillViewerValue(null, back.getCellValue(data, map.get(key)[0]), fields.get(key), false));
		assertEquals("1234.5", read.get("Amount"));
		assertEquals("3", read.get("Qty"));
		assertEquals("SO001", read.get("No"));
		assertEquals(DateUtil.getDate(2024, 1, 1), read.get("Day"));
	}

	/**
	 * A cell that does not convert fails with its text, and the import's error handling records the
	 * failure under the row's key, marks the run as failed and goes on with the next row.
	 */
	@Test
	void aBadDateIsReportedAndTheImportGoesOn() throws Throwable {
		BillMetaField day = field("Day", EBillFieldType.ebftDate, EControlType.etDATETIME);
		day.getMetaUIDateTime().DateTimeFormat = "yyyy-MM-dd";
		ExcelBatchHandlerDefault handler = new ExcelBatchHandlerDefault(new HSSFWorkbook());

		RuntimeException e = assertThrows(RuntimeException.class,
				() -> handler.toBillViewerValue(null, "next monday", day, false));
		assertEquals("next monday无法转换为时间类型。", e.getMessage());

		assertTrue(handler.handleErr(e, "关联字段 : SO-7导入错误。", false));
		assertEquals(ExcelHandler.EIERROR_V, handler.getReValue());
		assertEquals("关联字段 : SO-7导入错误。java.lang.RuntimeException: next monday无法转换为时间类型。\r\n", handler.sAllErr);
	}
}
