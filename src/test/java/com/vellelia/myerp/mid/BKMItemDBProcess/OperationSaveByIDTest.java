package com.vellelia.myerp.mid.BKMItemDBProcess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A site row added to an existing operator (GP_OptDidian, the operator's default site the cost run
 * reads) is saved under that operator, whatever ID the client gave the new row.
 */
class OperationSaveByIDTest {

    private static Server server;
    private static MBillContext context;

    @BeforeAll
    static void startMiddleTier() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        context.getEnv().setOperatorID(1);
        context.getEnv().setRoleID(1); // ADMIN
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        context.close();
        server.stop();
    }

    @Test
    void siteRowAddedToExistingOperatorTakesItsID() throws Throwable {
        sql("delete from GP_OptDidian where ID=2", "delete from CP_CorporationAccountWrap where ID=9971",
                "insert into CP_CorporationAccountWrap (ID, Code, Name) values (9971, 'T9971', 'Site')");
        // the operator APPROVER as the form loads it
        RefParameter<BKRowSet[]> rsts = new RefParameter<BKRowSet[]>();
        OperationOpenByID.openDocument(context, "Operator", 2, rsts);
        BKRowSet sites = rsts.refValue[2];
        sites.bkInsertRow();
        sites.bkUpdateInt("ID", 99991); // the client's own ID for the new row
        sites.bkUpdateInt("OptDiDian", 9971);
        sites.bkUpdateInt("IsDefault", 1);

        OperationSaveByID.saveByID(context, "Operator", rsts);

        BKRowSet site = context.getDBM().getResultSet("select ID from GP_OptDidian where OptDiDian=9971");
        site.bkFirst();
        assertEquals(2, site.bkGetInt(1));
        sql("delete from GP_OptDidian where ID=2", "delete from CP_CorporationAccountWrap where ID=9971");
    }

    private static void sql(String... sqls) throws Throwable {
        for (String sql : sqls) {
            context.getDBM().executeUpdate(sql);
        }
    }
}
