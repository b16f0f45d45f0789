package com.vellelia.myerp.common.midproxy;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.billdocument.RefBillDocument;
import com.vellelia.myerp.common.IFileResolver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A bill document passed by reference (as every form's middle-tier call passes it): the middle tier
 * builds the class the payload names, and the answer is read into the caller's own object.
 */
class VBByteBufferTest {

	@AfterEach
	void tearDown() {
		BillDocument.setGenNewID(null);
	}

	private static Object roundTrip(Object value, Object callersValue) throws Throwable {
		VBByteBuffer out = new VBByteBuffer();
		out.writeValue(value, false);
		byte[] bytes = new byte[out.byteBuffer.position()];
		System.arraycopy(out.byteBuffer.array(), 0, bytes, 0, bytes.length);
		return new VBByteBuffer(bytes).readValue(null, callersValue);
	}

	@Test
	void billDocumentGoesToTheMiddleTierAndBackIntoTheCallersObject() throws Throwable {
		byte[] bill = Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/config/Module/SCM/Bill/Bill_SaleOrder.xml"));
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
				return fileName;
			}

			public String getModulePath(String fileName) {
				return fileName;
			}
		};
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");
		BillMetaTable entry = new BillMetaTable(metaData.MetaTables);
		entry.Key = "SaleOrder";
		entry.TableType = table.TableType;
		entry.setLinkedTable(table);
		metaData.MetaTables.addMetaTable(entry);
		BillDocument.setGenNewID(env -> 501);
		BillDocument doc = new BillDocument(null, table);
		doc.reset();
		doc.SetFieldValueByKey("Customer", "ACME");
		doc.addNewDtl(0);
		doc.SetFieldValueByKey("Qty", 2);

		RefBillDocument callers = new RefBillDocument(doc);
		// the middle tier has no object of its own: it builds the one the payload names
		Object atServer = roundTrip(callers, null);
		assertEquals(RefBillDocument.class, atServer.getClass());
		BillDocument serverDoc = ((RefBillDocument) atServer).getBillDocument();
		assertEquals("ACME", serverDoc.GetFieldValueByKey("Customer"));
		assertEquals(1, serverDoc.getRst(2).bkSize());

		// the answer comes back into the caller's object
		serverDoc.SetFieldValueByKey("No", "SO1");
		Object back = roundTrip(atServer, callers);
		assertSame(callers, back);
		assertEquals("SO1", callers.getBillDocument().GetFieldValueByKey("No"));
	}
}
