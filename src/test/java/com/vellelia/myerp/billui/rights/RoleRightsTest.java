package com.vellelia.myerp.billui.rights;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The rights form's save of a role's menu rights (BKMRight through CRights.saveRoleRights): the role
 * first holds 物料 and 销售订单, then its rows are cleared and written anew with 销售订单 only, as the
 * form does on each save; the menu of an operator in that role then offers 销售订单 and not 物料.
 */
class RoleRightsTest {

    private static final int ROLE = 99071;
    private static Server server;
    private static Env env;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        env = new Env();
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setOperatorID(1);
        env.setRoleID(1); // the role ADMIN of the shipped operator
        env.setRoleList("1");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    /** Saves the menu keys as the rights form writes them (JBillRightModules.getPathStr). */
    private static void save(String... menuKeys) throws Throwable {
        BKRowSet meta = CRights.loadMetaRight(env, -1, "META_NR_ROLE=" + ROLE);
        BKRowSet db = CRights.loadDBRight(env, -1, "USERID=" + ROLE);
        meta.bkFirst();
        while (!meta.bkIsAfterLast()) {
            meta.bkDeleteRow();
            meta.bkNext();
        }
        meta.bkUpdateBatch();
        for (String key : menuKeys) {
            meta.bkInsertRow();
            meta.bkUpdateString("META_TYPE", "AllMenuRight");
            meta.bkUpdateInt("META_NR_ROLE", ROLE);
            meta.bkUpdateString("META_KEY", key);
        }
        CRights.saveRoleRights(ROLE, meta, db, env);
    }

    @Test
    void theMenuOffersWhatTheRoleWasLastGiven() throws Throwable {
        BillMidLib.MBillContext_DBQuery("delete from SCM_METARIGHTS where META_NR_ROLE=" + ROLE, env);
        save("SCM,MyERP", "SCM,MyERP,物料,Material", "SCM,MyERP,销售订单,SaleOrder");
        save("SCM,MyERP", "SCM,MyERP,销售订单,SaleOrder");

        Env seller = new Env();
        seller.setServer(env.getServer());
        seller.setService("yigo");
        seller.setOperatorID(2);
        seller.setRoleID(ROLE);
        seller.setRoleList("" + ROLE);
        MetaRight rights = App.getMetaRight(seller, false);
        // the keys the main menu asks for its entries (MDIMainObject.pLoadMainMenu)
        assertTrue(CRights.hasMenuRight(seller, rights, CRights.getRightPathStr("SCM,MyERP", "销售订单", "SaleOrder"), false, ROLE));
        assertFalse(CRights.hasMenuRight(seller, rights, CRights.getRightPathStr("SCM,MyERP", "物料", "Material"), false, ROLE));
    }

    /** The rights upgrade reads the rows it rewrites through the Env it is given. */
    @Test
    void theRightsUpgradeStartsOnTheGivenEnv() {
        assertDoesNotThrow(() -> new DataUpgrade(env));
    }
}
