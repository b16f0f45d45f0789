package com.vellelia.myerp.billmeta;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.MAPCompUtil;
import com.vellelia.myerp.mid.web.util.PortalFormLayout;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import unnamed.BillViewerJsonBuilder;

/**
 * What the middle tier decides about the shipped sale order (Bill_SaleOrder.xml, detail grid 0 on
 * table 2) before it writes the grid's rows and the head's cells for the browser, on a viewer
 * whose form is not built.
 */
class SaleOrderWebGridTest {

	private static final String BILL = "src/main/webapp/WEB-INF/config/Module/SCM/Bill/Bill_SaleOrder.xml";

	@Test
	void detailGridRowsCarryHiddenColumnsOnlyForADataSetThatIsMissing() throws Throwable {
		BillMetaRoundTripTest.MemoryResolver resolver = new BillMetaRoundTripTest.MemoryResolver();
		resolver.files.put("Bill_SaleOrder.xml", Files.readAllBytes(Paths.get(BILL)));
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");
		Env env = new Env();
		env.setDSN("test");
		BillDocument doc = new BillDocument(env, table);
		doc.reset();
		BillViewer viewer = new BillViewer(null, null, doc, false);

		// a viewer without its form gives no JSON at all
		assertNull(new BillViewerJsonBuilder().billViewer2Json(new MBillContext(env), viewer));

		// the detail rows start after the grid's header row
		BillMetaUIGrid grid = table.getUIGrid(0);
		assertEquals(2, MAPCompUtil.getFirstDataRow(grid));
		assertFalse(MAPCompUtil.isFitGrid(table.Panel, grid), "the grid sits below the head fields");

		// the detail table is read and written: its rows are sent without hidden columns
		assertNotNull(doc.getVRst()[2]);
		assertFalse(MAPCompUtil.isNeedHiddenCol(viewer, 0));
		// a data set that is missing and not written to the database needs them
		doc.getVRst()[2] = null;
		assertFalse(MAPCompUtil.isNeedHiddenCol(viewer, 0), "missing but written to the database");
		table.PropItems.Item(2).ForUpdateDB = false;
		assertTrue(MAPCompUtil.isNeedHiddenCol(viewer, 0));

		// a grid on a table the document does not have is a configuration error
		grid.TableIndex = 3;
		BKError e = assertThrows(BKError.class, () -> MAPCompUtil.isNeedHiddenCol(viewer, 0));
		assertTrue(e.getMessage().contains("TableIndex"), e.getMessage());
	}

	@Test
	void headCellsTakeTheirRowsHeight() throws Throwable {
		BillMetaRoundTripTest.MemoryResolver resolver = new BillMetaRoundTripTest.MemoryResolver();
		resolver.files.put("Bill_SaleOrder.xml", Files.readAllBytes(Paths.get(BILL)));
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaData.setInstance(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");
		Env env = new Env();
		env.setDSN("test");
		BillDocument doc = new BillDocument(env, table);
		doc.reset();
		// the head panel Main (rows 30;30;1 high, columns 60;0.33;60;0.33;60;0.34 wide) as the first of a split
		table.Panel.FirstSonPanel = table.Panel.Tabs.Item(0).Panel;
		String html = new PortalFormLayout(doc).doRender(new MBillContext(env));
		assertTrue(html.contains(" height=\"30"), html);
	}
}
