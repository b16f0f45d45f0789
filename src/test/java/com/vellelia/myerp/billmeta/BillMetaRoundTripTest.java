package com.vellelia.myerp.billmeta;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IFileResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A bill read the way the client and middle tier read it (BillMetaLinkedTable.load through an
 * IFileResolver) and written back the way BillMetaLinkedTable.save writes it; and the statuses and
 * UI operations of BillMeta.xml read and written as BillMetaData reads and writes them.
 */
class BillMetaRoundTripTest {

	/**
	 * Files in memory, the bill of the test among them.
	 */
	static class MemoryResolver implements IFileResolver {

		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		@Override
		public InputStream getInputStream(String fileName, int type) {
			byte[] data = files.get(fileName);
			return data == null ? null : new ByteArrayInputStream(data);
		}

		@Override
		public boolean write(String fileName, byte[] data, int type) {
			files.put(fileName, data);
			return true;
		}

		@Override
		public boolean delete(String fileName, int type) {
			return files.remove(fileName) != null;
		}

		@Override
		public void setIgnoreException(boolean ignoreException) {
		}

		@Override
		public String getMapPath(String fileName) {
			return fileName;
		}

		@Override
		public String getModulePath(String fileName) {
			return fileName;
		}

		String text(String fileName) {
			return new String(files.get(fileName), StandardCharsets.UTF_8);
		}
	}

	private MemoryResolver resolver;

	private BillMetaData metaData;

	@BeforeEach
	void setUp() throws IOException {
		resolver = new MemoryResolver();
		try (InputStream in = getClass().getResourceAsStream("Bill_TestOrder.xml")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			resolver.files.put("Bill_TestOrder.xml", out.toByteArray());
		}
		metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
	}

	private BillMetaLinkedTable newTable() {
		return new BillMetaLinkedTable(metaData.MetaTables);
	}

	@Test
	void billIsReadIntoTheModelAndSavedBackUnchanged() throws Throwable {
		BillMetaLinkedTable table = newTable();
		table.load(resolver, "Bill_TestOrder.xml");

		assertEquals("TestOrder", table.Key);
		assertEquals("测试订单", table.Caption);
		assertEquals(EBillTableType.ebttBill, table.TableType);
		assertEquals(2, table.PropItems.Count());
		assertEquals("T_TestOrderDtl", table.PropItems.Item(2).TableName);

		BillMetaField no = table.MetaFields.Item("no");
		assertNotNull(no, "fields are keyed ignoring case");
		assertEquals("Main", no.getPanelKey());
		assertEquals(120, no.getWidth());
		BillMetaField qty = table.MetaFields.Item("Qty");
		assertEquals(2, qty.getDBLocation());
		assertEquals("80", qty.getMetaUIGridCell().Width);
		assertEquals(80, qty.getMetaUIGridCell().width());

		assertEquals(1, table.MetaGrids.Count());
		assertEquals(0, table.MetaGrids.indexOf(table.MetaGrids.getMetaUIGrid("DtlGrid")));

		BillMetaUIOpt save = table.getUIOptCollection().Item("Save");
		assertEquals("保存", save.Caption);
		assertSame(EBillUIOptType.SAVE, save.OptType);
		BillMetaUIOpt audit = table.getUIOptCollection().Item("AUDIT");
		assertArrayEquals(new String[] { "Save", "Audit(1)" }, audit.GetSubOptKeys());
		assertArrayEquals(new Integer[] { 0, 0 }, audit.GetSubOptDataIdxes());

		// a grid without fix rows gets the header row R1 of label cells on load
		assertEquals("数量", table.MetaFields.Item("FixCell_Qty").DefaultValue);

		// saved as BillMetaLinkedTable.save does; the first reload completes what load generated
		// (header cell captions, the default panel), after that a save and reload moves nothing
		XMLPropertyBag.writeProperties(resolver, "Saved1.xml", null, "BillMetaTable", table, 0, 0);
		BillMetaLinkedTable again = newTable();
		again.load(resolver, "Saved1.xml");
		XMLPropertyBag.writeProperties(resolver, "Saved2.xml", null, "BillMetaTable", again, 0, 0);
		BillMetaLinkedTable third = newTable();
		third.load(resolver, "Saved2.xml");
		XMLPropertyBag.writeProperties(resolver, "Saved3.xml", null, "BillMetaTable", third, 0, 0);
		assertEquals(resolver.text("Saved2.xml"), resolver.text("Saved3.xml"));

		assertEquals("客户", again.MetaFields.Item("Customer").Caption);
		assertEquals("数量", again.MetaFields.Item("Qty").getMetaUIGridCell().Caption);
		assertEquals("Audit()", again.getUIOptCollection().Item("Audit").runAsExp);
	}

	private static final String BILL_META = "<BillMetaData>"
			+ "<BillMetaStatusCollection>"
			+ "<BillMetaStatus Key=\"New\" Caption=\"新建\" Value=\"0\"/>"
			+ "<BillMetaStatus Key=\"Audited\" Caption=\"已审核\" Value=\"100\"/>"
			+ "</BillMetaStatusCollection>"
			+ "<BillMetaUIOptCollection>"
			+ "<BillMetaUIOpt Key=\"Audit\" Caption=\"审核\" runAsExp=\"Audit()\" OptType=\"3\"/>"
			+ "</BillMetaUIOptCollection>"
			+ "</BillMetaData>";

	@Test
	void statusesAndOperationsOfTheMetadataRoundTrip() {
		Document doc = DomHelper.readDocumentFromStream(new ByteArrayInputStream(BILL_META.getBytes(StandardCharsets.UTF_8)));
		Element root = doc.getDocumentElement();
		BillMetaStatusCollection statuses = new BillMetaStatusCollection(metaData);
		BillMetaUIOptCollection opts = new BillMetaUIOptCollection(metaData);
		assertTrue(XMLPropertyBag.readProperties(doc, "BillMetaStatusCollection", root, statuses, 0));
		assertTrue(XMLPropertyBag.readProperties(doc, "BillMetaUIOptCollection", root, opts, 0));

		assertEquals(2, statuses.Count());
		assertEquals("Audited", statuses.ItemByValue(100).Key);
		assertNull(statuses.ItemByValue(5));
		assertEquals("新建", statuses.Item("NEW").Caption);
		assertSame(EBillUIOptType.AUDIT, opts.Item("Audit").OptType);

		Document out = DomHelper.createDocument();
		Element outRoot = out.createElement("BillMetaData");
		out.appendChild(outRoot);
		XMLPropertyBag.writeProperties(out, "BillMetaStatusCollection", outRoot, statuses, 0);
		XMLPropertyBag.writeProperties(out, "BillMetaUIOptCollection", outRoot, opts, 0);

		BillMetaStatusCollection statuses2 = new BillMetaStatusCollection(metaData);
		BillMetaUIOptCollection opts2 = new BillMetaUIOptCollection(metaData);
		XMLPropertyBag.readProperties(out, "BillMetaStatusCollection", outRoot, statuses2, 0);
		XMLPropertyBag.readProperties(out, "BillMetaUIOptCollection", outRoot, opts2, 0);
		assertEquals(statuses.Elements.getKeys(), statuses2.Elements.getKeys());
		assertEquals(100, statuses2.Item("Audited").Value);
		assertEquals("审核", opts2.Item("Audit").Caption);
		assertSame(EBillUIOptType.AUDIT, opts2.Item("Audit").OptType);
	}
}
