package com.vellelia.myerp.datamap.mid.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.BillDocumentMapDataProvider;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.exp.MapDocumentExpEval;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.trans.viewer.source.MapSourceBillViewerProvider;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillGetMapTree;
import com.vellelia.myerp.om.ModCommon;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A saved sale order pushed into a delivery bill through the shipped relation SaleOrder2Delivery
 * (Module/SCM/Map): the delivery takes the customer and every line, each delivery line keeps its order
 * line (SrcDtlID), saving the delivery writes the delivered quantity back into the order lines (the
 * relation's feedback), and a second push of the order finds nothing left (WFMapPushedData). The
 * older push by edge (BillMetaEdge SaleOrderToDelivery, 按边下推) may push an order line's whole
 * quantity and saving the delivery hangs its line under the order line in the map tree.
 */
class SaleOrderPushTest {

    private static Server server;
    private static MBillContext context;

    @BeforeAll
    static void startMiddleTier() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        context.getEnv().setOperatorID(1);
        context.getEnv().setRoleID(1);
        // the pipeline reads its relation and bills where the client keeps them
        Field metaData = BillUIHelp.class.getDeclaredField("billMetaData");
        metaData.setAccessible(true);
        metaData.set(null, context.getBillMetaData());
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        context.close();
        server.stop();
    }

    private static void save(BillDocument doc) throws Throwable {
        BillDocumentArray docs = new BillDocumentArray(context.getEnv());
        docs.init(1);
        docs.setDocument(0, doc);
        MBillOperation.MidOperation(context, "Save", 0, docs);
        context.getDBM().setComplete();
    }

    @Test
    void pushCopiesCustomerAndLinesAndSavingRecordsTheRelation() throws Throwable {
        BillDocument order = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        order.reset();
        order.SetFieldValueByKey("No", "SO-PUSH");
        order.SetFieldValueByKey("Customer", "Globex");
        order.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        order.SetFieldValueByKey("CorpID", 1);
        order.SetFieldValueByKey("Status", 0);
        for (int qty = 2; qty <= 3; qty++) {
            order.addNewDtl(0);
            order.SetFieldValueByKey("Material", -1);
            order.SetFieldValueByKey("Qty", qty);
            order.SetFieldValueByKey("Price", 10);
            order.SetFieldValueByKey("Amount", qty * 10);
        }
        save(order);

        BillDocument delivery = push(order);
        assertEquals("Globex", delivery.GetFieldValueByKey("Customer"));
        BKRowSet lines = delivery.getRst(2);
        assertEquals(2, lines.bkSize());
        lines.bkFirst();
        assertEquals(0, BigDecimal.valueOf(2).compareTo(lines.bkGetBigDecimal("Qty")));

        delivery.SetFieldValueByKey("No", "DL-PUSH");
        save(delivery);
        BKRowSet relation = context.getDBM().getPrepareResultSet(
                "select count(*) from T_SALEDELIVERYDTL d join T_SALEORDERDTL o on o.BillDtlID=d.SrcDtlID and o.Qty=d.Qty where d.BillID=? and o.BillID=?",
                new Object[] { delivery.getBillID(), order.getBillID() });
        relation.bkFirst();
        assertEquals(2, relation.bkGetInt(1));

        // what was delivered comes back to the order (WFMapPushedData): nothing is left to push
        BillDocument loaded = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        loaded.setFilter("BillID=" + order.getBillID());
        MBillDoc.loadObject(context, loaded);
        // the relation's feedback wrote the delivered quantity back into the order's lines
        BKRowSet orderLines = loaded.getRst(2);
        orderLines.bkFirst();
        assertEquals(0, BigDecimal.valueOf(2).compareTo(orderLines.bkGetBigDecimal("DeliveredQty")));
        BKRowSet again = push(loaded).getRst(2);
        for (again.bkFirst(); !again.bkIsAfterLast(); again.bkNext()) {
            assertNull(again.bkGetObject("Qty"));
        }
    }

    @Test
    void edgePushSavesUpToTheOrderedQuantity() throws Throwable {
        BillDocument order = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        order.reset();
        order.SetFieldValueByKey("No", "SO-EDGE");
        order.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        order.SetFieldValueByKey("CorpID", 1);
        order.SetFieldValueByKey("Status", 0);
        order.addNewDtl(0);
        order.SetFieldValueByKey("Material", -1);
        order.SetFieldValueByKey("Qty", 4);
        save(order);
        BillDocument loaded = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        loaded.setFilter("BillID=" + order.getBillID());
        MBillDoc.loadObject(context, loaded);
        loaded.getRst(2).bkFirst();
        int orderLine = loaded.getRst(2).bkGetInt("BillDtlID");

        // as BillUIMap does for 按边下推 (Map(SaleOrderToDelivery)): the order line's map tree root,
        // a delivery line joined to it by the edge, the edge's limit pushed as its quantity
        RefParameter<BKRowSet> tree = new RefParameter<BKRowSet>(
                MBillGetMapTree.getMapTreeByBillType(context, "BillDtlID=" + orderLine + " and Focus='Qty'"));
        MBillGetMapTree.AddNewMapTree(context, "SaleOrderToDelivery", String.valueOf(orderLine), tree, "Qty");
        BillDocument delivery = new BillDocument(context.getEnv(), context.getMetaTable("SaleDelivery"));
        delivery.reset();
        delivery.rstMapTree = tree.getValue();
        delivery.SetFieldValueByKey("No", "DL-EDGE");
        BKBookmark line = delivery.addNewDtl(0);
        delivery.addMap("SaleOrderToDelivery", line, loaded, 2);
        BillMetaEdge edge = context.getBillMetaData().MetaEdgeCollection.Item("SaleOrderToDelivery");
        RefParameter<BigDecimal> min = new RefParameter<BigDecimal>(), max = new RefParameter<BigDecimal>();
        delivery.rstMapTree.setFilter("BillDtlID=" + orderLine + " and Focus='Qty'");
        ModCommon.getDtlCanPush(edge, delivery, orderLine, line, -1, min, max, "Qty");
        assertEquals(0, BigDecimal.valueOf(4).compareTo(max.getValue()));
        delivery.rstMapData.bkUpdateObject("Amount", max.getValue());
        delivery.SetFieldValueByKey("Material", -1);
        delivery.SetFieldValueByKey("Qty", max.getValue());
        save(delivery);
        BKRowSet node = context.getDBM().getPrepareResultSet(
                "select count(*) from SCM_MapTree t join T_SALEDELIVERYDTL d on d.BillDtlID=t.BillDtlID and d.Qty=t.Amount where d.BillID=? and t.BillType=301",
                new Object[] { delivery.getBillID() });
        node.bkFirst();
        assertEquals(1, node.bkGetInt(1));
    }

    @Test
    void anEdgeWithoutFocusGetsARootForTheOrderLine() throws Throwable {
        BillDocument order = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        order.reset();
        order.SetFieldValueByKey("No", "SO-NOFOCUS");
        order.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        order.SetFieldValueByKey("CorpID", 1);
        order.SetFieldValueByKey("Status", 0);
        order.addNewDtl(0);
        order.SetFieldValueByKey("Material", -1);
        order.SetFieldValueByKey("Qty", 1);
        save(order);
        int orderLine = order.getRst(2).bkGetInt("BillDtlID");
        RefParameter<BKRowSet> tree = new RefParameter<BKRowSet>(
                MBillGetMapTree.getMapTreeByBillType(context, "BillDtlID=" + orderLine + " and Focus=''"));
        MBillGetMapTree.AddNewMapTree(context, "SaleOrderToDelivery", String.valueOf(orderLine), tree, "");
        assertEquals(orderLine, tree.getValue().bkGetInt("BillDtlID"));
    }

    @Test
    void aPushClosedUnsavedLeavesTheOpenOrderWholeForTheNextPush() throws Throwable {
        BillDocument order = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        order.reset();
        order.SetFieldValueByKey("No", "SO-AGAIN");
        order.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        order.SetFieldValueByKey("CorpID", 1);
        order.SetFieldValueByKey("Status", 0);
        for (int[] line : new int[][] { { 10, 24 }, { 5, 7 } }) {
            order.addNewDtl(0);
            order.SetFieldValueByKey("Material", -1);
            order.SetFieldValueByKey("Qty", line[0]);
            order.SetFieldValueByKey("Price", line[1]);
            order.SetFieldValueByKey("Amount", line[0] * line[1]);
        }
        save(order);
        BillDocument open = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        open.setFilter("BillID=" + order.getBillID());
        MBillDoc.loadObject(context, open);
        BillViewer tab = new BillViewer(null, open);

        pushOpen(tab); // closed without saving
        BillDocument delivery = pushOpen(tab);
        BKRowSet lines = delivery.getRst(2);
        assertEquals(2, lines.bkSize());
        lines.bkFirst();
        assertEquals(10, lines.bkGetInt("Qty"));
        lines.bkNext();
        assertEquals(5, lines.bkGetInt("Qty"));

        // saved with line 1 at 3: the next push from the same tab offers its 7 and not line 2
        lines.bkFirst();
        lines.bkUpdateObject("Qty", 3);
        delivery.SetFieldValueByKey("No", "DL-AGAIN");
        save(delivery);
        lines = pushOpen(tab).getRst(2);
        lines.bkFirst();
        assertEquals(7, lines.bkGetInt("Qty"));
        lines.bkNext();
        assertNull(lines.bkGetObject("Qty"));
    }

    @Test
    void feedBackTableAddsEachDeliveryLineToItsOrderLine() throws Throwable {
        BillDocument order = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        order.reset();
        order.SetFieldValueByKey("No", "SO-FEEDBACK");
        order.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        order.SetFieldValueByKey("CorpID", 1);
        order.SetFieldValueByKey("Status", 0);
        for (int qty = 2; qty <= 3; qty++) {
            order.addNewDtl(0);
            order.SetFieldValueByKey("Material", -1);
            order.SetFieldValueByKey("Qty", qty);
        }
        save(order);
        BKRowSet orderLines = context.getDBM().getPrepareResultSet(
                "select BillDtlID, Qty from T_SALEORDERDTL where BillID=?", new Object[] { order.getBillID() });
        BillDocument delivery = new BillDocument(context.getEnv(), context.getMetaTable("SaleDelivery"));
        delivery.reset();
        for (orderLines.bkFirst(); !orderLines.bkIsAfterLast(); orderLines.bkNext()) {
            delivery.addNewDtl(0);
            delivery.SetFieldValueByKey("SrcDtlID", orderLines.bkGetInt("BillDtlID"));
            delivery.SetFieldValueByKey("Qty", orderLines.bkGetBigDecimal("Qty"));
        }
        BillDocument last = context.getBillDoc();
        context.setBillDoc(delivery);
        context.evaluate("WFFeedBackTable({SaleDelivery},{T_SALEORDERDTL},{Qty},{DeliveredQty},{SrcDtlID})", "");
        context.setBillDoc(last);
        BKRowSet delivered = context.getDBM().getPrepareResultSet(
                "select count(*) from T_SALEORDERDTL where BillID=? and DeliveredQty=Qty", new Object[] { order.getBillID() });
        delivered.bkFirst();
        assertEquals(2, delivered.bkGetInt(1));
    }

    /** As the client's 下推 (MapTransfer.trans): the push works on the map data its source provider loads. */
    private static BillDocument pushOpen(BillViewer tab) throws Throwable {
        return push(tab.getBillDoc(), new MapSourceBillViewerProvider(tab).loadMapData("SaleOrder2Delivery", context.getEnv()));
    }

    private static BillDocument push(BillDocument order) throws Throwable {
        return push(order, MapDataManager.getBillMapData(context, "SaleOrder", order.getBillID(), 1));
    }

    private static BillDocument push(BillDocument order, MapData mapData) throws Throwable {
        BillDocument delivery = new BillDocument(context.getEnv(), context.getMetaTable("SaleDelivery"));
        delivery.reset();
        delivery.setMapData(mapData);
        new DataMapPipeLine(new BillDocumentMapDataProvider(order, new MapDocumentExpEval(context, order)),
                new BillDocumentMapDataProvider(delivery, new MapDocumentExpEval(context, delivery)), "SaleOrder2Delivery")
                .doMap(mapData, context.getEnv());
        return delivery;
    }
}
