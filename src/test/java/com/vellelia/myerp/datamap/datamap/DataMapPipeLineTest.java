package com.vellelia.myerp.datamap.datamap;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.BillDocumentMapDataProvider;
import com.vellelia.myerp.datamap.dataaccess.IMapDataProvider;
import com.vellelia.myerp.datamap.exp.IMapExpEval;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTable;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A push of a sale order into a new sale order through a map defined in memory: head table 1
 * sends its customer, detail table 2 sends material and quantity of every line.
 */
class DataMapPipeLineTest {

	private static final String BILL = "src/main/webapp/WEB-INF/config/Module/SCM/Bill/Bill_SaleOrder.xml";

	/** Serves the shipped sale order for any name. */
	private static final class BillResolver implements IFileResolver {
		private final byte[] bill;

		BillResolver() throws Exception {
			bill = Files.readAllBytes(Paths.get(BILL));
		}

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
	}

	/** The map asks only for its edge condition "True" and for the empty row trigger. */
	private static final IMapExpEval EVAL = new IMapExpEval() {
		public Object evaluate(String similarPath, String expression) {
			assertTrue(similarPath == null || similarPath.isEmpty(), similarPath);
			return null;
		}

		public boolean evaluateBoolean(String similarPath, String expression) {
			assertEquals("True", similarPath);
			return true;
		}
	};

	/** BillUIHelp keeps the first metadata it is given; the push looks its map up there. */
	private Field uiMetaData;

	private Object uiMetaDataBefore;

	@BeforeEach
	void setUp() throws Exception {
		uiMetaData = BillUIHelp.class.getDeclaredField("billMetaData");
		uiMetaData.setAccessible(true);
		uiMetaDataBefore = uiMetaData.get(null);
	}

	@AfterEach
	void tearDown() throws Exception {
		uiMetaData.set(null, uiMetaDataBefore);
		BillDocument.setGenNewID(null);
	}

	private static void edges(MapMetaLinkedRelation relation, int table, String... keys) {
		MapMetaSourceTable src = new MapMetaSourceTable();
		src.setKey("Src" + table);
		src.setTableIndex(table);
		MapMetaTargetTable tgt = new MapMetaTargetTable();
		tgt.setKey("Tgt" + table);
		tgt.setTableIndex(table);
		for (String key : keys) {
			tgt.getMapFieldEdges().Add(new MapMetaFieldEdge(key, key, true));
		}
		src.getMapTargetTables().Add(tgt);
		relation.getPushSourceTables().Add(src);
	}

	@Test
	void pushCopiesTheMappedHeadValueAndEveryDetailLine() throws Throwable {
		BillResolver resolver = new BillResolver();
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
		uiMetaData.set(null, metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");
		BillMetaTable entry = new BillMetaTable(metaData.MetaTables);
		entry.Key = "SaleOrder";
		entry.TableType = table.TableType;
		entry.setLinkedTable(table);
		metaData.MetaTables.addMetaTable(entry);

		MapMetaLinkedRelation relation = new MapMetaLinkedRelation("SO2SO", "order to order");
		relation.SrcBillKey = "SaleOrder";
		relation.TgtBillKey = "SaleOrder";
		edges(relation, 1, "Customer");
		edges(relation, 2, "Material", "Qty");
		MapMetaRelation item = new MapMetaRelation();
		item.Key = "SO2SO";
		item.setMapMetaLinkedRelation(relation);
		metaData._mapMetaData = new MapMetaData();
		metaData._mapMetaData.addMapMetaRelation(item);

		int[] lastID = { 100 };
		BillDocument.setGenNewID(env -> ++lastID[0]);
		BillDocument src = new BillDocument(null, table);
		src.reset();
		src.SetFieldValueByKey("No", "SO-001");
		src.SetFieldValueByKey("Customer", "ACME");
		src.addNewDtl(0);
		src.SetFieldValueByKey("Material", 7);
		src.SetFieldValueByKey("Qty", "2.5");
		src.SetFieldValueByKey("Price", 4);
		src.addNewDtl(0);
		src.SetFieldValueByKey("Material", 8);
		src.SetFieldValueByKey("Qty", 3);
		BillDocument tgt = new BillDocument(null, table);
		tgt.reset();

		IMapDataProvider tgtProvider = new BillDocumentMapDataProvider(tgt, EVAL);
		DataMapPipeLine pipeLine = new DataMapPipeLine(new BillDocumentMapDataProvider(src, EVAL), tgtProvider, "SO2SO");
		assertSame(tgtProvider, pipeLine.doMap(new MapData(), null));

		assertEquals("ACME", tgt.GetFieldValueByKey("Customer"));
		assertNull(tgt.GetFieldValueByKey("No"), "No has no edge");
		BKRowSet dtl = tgt.getRst(2);
		assertEquals(2, dtl.bkSize());
		dtl.bkFirst();
		assertEquals(7, dtl.bkGetInt("MaterialID"));
		assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) dtl.bkGetObject("Qty")));
		assertEquals(tgt.getBillID(), dtl.bkGetInt("BillID"), "pushed lines belong to the target bill");
		assertNull(dtl.bkGetObject("Price"), "Price has no edge");
		dtl.bkNext();
		assertEquals(8, dtl.bkGetInt("MaterialID"));
		assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) dtl.bkGetObject("Qty")));
		assertNotEquals(src.getBillID(), tgt.getBillID());
	}
}
