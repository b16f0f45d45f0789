package com.vellelia.myerp.billmeta;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The shipped sale order (Bill_SaleOrder.xml: head table 1, detail table 2 in grid 0) as the
 * BillDocument that bill forms and the middle tier share: detail rows, the bill ID and status,
 * and the two forms in which the document travels between client and middle tier.
 */
class BillDocumentTest {

	private static final String BILL = "src/main/webapp/WEB-INF/config/Module/SCM/Bill/Bill_SaleOrder.xml";

	private BillMetaLinkedTable table;

	private int lastID;

	@BeforeEach
	void setUp() throws Throwable {
		BillMetaRoundTripTest.MemoryResolver resolver = new BillMetaRoundTripTest.MemoryResolver();
		resolver.files.put("Bill_SaleOrder.xml", Files.readAllBytes(Paths.get(BILL)));
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
		table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");
		lastID = 100;
		BillDocument.setGenNewID(env -> ++lastID);
	}

	@AfterEach
	void tearDown() {
		BillDocument.setGenNewID(null);
	}

	/** A new order with head values and two detail lines; the cursor stays on the second line. */
	private BillDocument newOrder() throws Throwable {
		BillDocument doc = new BillDocument(null, table);
		doc.reset();
		doc.SetFieldValueByKey("No", "SO-001");
		doc.SetFieldValueByKey("Customer", "ACME");
		doc.addNewDtl(0);
		doc.SetFieldValueByKey("Material", 7);
		doc.SetFieldValueByKey("Qty", "2.5");
		doc.addNewDtl(0);
		doc.SetFieldValueByKey("Qty", 3);
		return doc;
	}

	@Test
	void detailLinesOfANewBillGetTheBillIDAndTheirOwnIDs() throws Throwable {
		BillDocument doc = newOrder();
		BKRowSet head = doc.getRst(1);
		BKRowSet dtl = doc.getRst(2);

		// the head row is made by the first head value; a new bill draws its ID once
		assertEquals(1, head.bkSize());
		assertEquals("SO-001", doc.GetFieldValueByKey("No"));
		assertEquals(101, doc.getBillID());
		assertEquals(101, doc.getBillID());

		assertEquals(2, dtl.bkSize());
		assertEquals(103, dtl.bkGetInt("BillDtlID"), "values go to the line just added");
		assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) dtl.bkGetObject("Qty")));
		assertEquals(103, doc.getMaxValue("BillDtlID"));
		dtl.bkFirst();
		BKBookmark first = dtl.getBookMark();
		assertEquals(102, dtl.bkGetInt("BillDtlID"));
		assertEquals(101, dtl.bkGetInt("BillID"));
		assertEquals(7, dtl.bkGetInt("MaterialID"));
		assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) dtl.bkGetObject("Qty")));

		assertTrue(doc.deleteDtl(2, first));
		assertEquals(1, dtl.bkSize());
		assertEquals(103, dtl.bkGetInt("BillDtlID"));
	}

	@Test
	void statusFilterAndResetDecideWhetherTheBillIsNew() throws Throwable {
		BillDocument doc = newOrder();
		BKRowSet dtl = doc.getRst(2);
		doc.updateStatus();
		assertFalse(dtl.rowInserted(), "updateStatus accepts the rows as saved");

		// a loaded bill: filtered and modified; its ID comes from the first table holding one
		doc.setBillID(0);
		doc.setFilter("BillID=101");
		doc.setBillStatus(BillDocument.MODIFY);
		assertFalse(doc.getIsNewBill());
		int drawn = lastID;
		assertEquals(101, doc.getBillID());
		assertEquals(drawn, lastID, "no new ID is drawn for a loaded bill");
		doc.setBillStatus(BillDocument.NEW);
		assertTrue(doc.getIsNewBill(), "status NEW counts even with a filter");

		doc.reset();
		assertEquals("", doc.getFilter());
		assertFalse(doc.isNewBillStatus());
		assertTrue(doc.getIsNewBill());
		assertSame(dtl, doc.getRst(2), "row sets are emptied in place");
		assertEquals(0, dtl.bkSize());
		assertEquals(0, doc.getRst(1).bkSize());
		assertEquals(0, doc.getHeadValue().size());
		assertEquals(drawn + 1, doc.getBillID(), "the next bill draws a new ID");
	}

	@Test
	void documentTravelsAsXmlAndAsObjectStreamWithItsDeletedLine() throws Throwable {
		BillDocument doc = newOrder();
		doc.updateStatus();
		BKRowSet dtl = doc.getRst(2);
		dtl.bkFirst();
		doc.deleteDtl(2, dtl.getBookMark());
		doc.setBillStatus(BillDocument.NEW);
		doc.setFilter("BillID=101");
		doc.setPara("ChangeMode", "Edit");

		BillDocument fromXml = new BillDocument(null, table);
		fromXml.loadFromStr(table.getParentMetaData(), doc.saveToStr());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			doc.writeExternal(out);
		}
		BillDocument fromStream = new BillDocument(null, table);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			fromStream.readExternal(in);
		}

		for (BillDocument copy : new BillDocument[] { fromXml, fromStream }) {
			assertEquals(101, copy.getBillIDNewAllocate());
			assertTrue(copy.isNewBillStatus());
			assertEquals("BillID=101", copy.getFilter());
			assertEquals("Edit", copy.getStringPara("ChangeMode"));
			assertEquals("SO-001", copy.GetFieldValueByKey("No"));
			assertEquals("ACME", copy.GetFieldValueByKey("Customer"));
			BKRowSet rst = copy.getRst(2);
			assertEquals(1, rst.bkSize());
			rst.bkFirst();
			assertEquals(103, rst.bkGetInt("BillDtlID"));
			// the middle tier deletes what the client deleted
			rst.bkSetShowDeleted(true);
			assertEquals(2, rst.bkSize());
			rst.bkFirst();
			assertTrue(rst.rowDeleted());
			assertEquals(102, rst.bkGetInt("BillDtlID"));
		}
	}

	@Test
	void workflowIDsAndEntryComeBackFromXml() throws Throwable {
		BillDocument doc = newOrder();
		doc.setParentInstanceID(5);
		doc.setCommitWorkItem(6);
		doc.setCommittedWorkItem(7);
		doc.workflowEntry = new BillExternalWorkflowEntry();
		doc.workflowEntry.workflowKey = "WF1";

		BillDocument fromXml = new BillDocument(null, table);
		fromXml.loadFromStr(table.getParentMetaData(), doc.saveToStr());

		assertEquals(5, fromXml.getParentInstanceID());
		assertEquals(6, fromXml.getCommitWorkItem());
		assertEquals(7, fromXml.getCommittedWorkItem());
		assertEquals("WF1", fromXml.workflowEntry.workflowKey, "the entry travels without work items");
	}

	@Test
	void aTextFilterFindsANameWithAnApostrophe() throws Throwable {
		BillDocument doc = newOrder();
		doc.SetFieldValueByKey("Customer", "O'Brien");
		BKRowSet head = doc.getRst(1);
		head.setFilter(BillCommon.getFldFilter(table.MetaFields.Item("Customer"), "O'Brien"));
		assertEquals(1, head.bkSize());
		head.setFilter(BillCommon.getFldFilter(table.MetaFields.Item("Customer"), "'O''Brien'"));
		assertEquals(1, head.bkSize(), "a value given already quoted is kept");
	}
}
