package com.vellelia.myerp.billmeta.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.dom.DomHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An import table written out to XML and read back.
 */
class BillImportTableTest {

	@Test
	void importEntriesSurviveAWriteAndRead() {
		String xml = "<BillImportTable Key=\"SaleOrder\"><BillImportDataCollection>"
				+ "<BillImportData/><BillImportData/></BillImportDataCollection></BillImportTable>";
		BillImportTable table = new BillImportTable(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Document doc = DomHelper.createDocument();
		Element root = doc.createElement("BillImportTable");
		doc.appendChild(root);
		table.WriteProperties(doc, root, 0);
		BillImportTable again = new BillImportTable();
		again.ReadProperties(doc, root, 0);
		assertEquals("SaleOrder", again.getKey());
		assertEquals(2, again.ImportDataCollection.Count());
	}
}
