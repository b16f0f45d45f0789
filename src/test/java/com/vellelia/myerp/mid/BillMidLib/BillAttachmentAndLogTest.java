package com.vellelia.myerp.mid.BillMidLib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.businesslog.BusinessLog;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The lists a sale order opens over itself, with the calls their operations make from the client: 附件
 * (View_BillAttachment.xml: 上传 uploads through the file bank into the DSN folder AttachMent/<bill ID>/ and adds a
 * row, the list shows the bill's rows, 下载 reads the file back, 删除 removes file and row) and 日志
 * (View_BillLog.xml: the rows BusinessLog sends for the bill); the sale-order list's 批量附件 (View_BatchAttachMent.xml).
 */
class BillAttachmentAndLogTest {

    private static final int BILL_ID = 99072;
    private static Server server;
    private static Env env;
    private static MBillContext context;

    @BeforeAll
    static void startMiddleTier() throws Throwable {
        // the licence check of the middle-tier calls (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        env = new Env();
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setOperatorID(1);
        env.setRoleID(1);
        context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        context.close();
        server.stop();
    }

    /** The rows the list shows over the bill: its entry operation loads them by its DefaultFilter. */
    private static int listed(String key, String filter) throws Throwable {
        BillDocument doc = new BillDocument(context.getEnv(), context.getMetaTable(key));
        doc.setFilter(filter);
        MBillDoc.loadObject(context, doc);
        return doc.getRst(1).bkSize();
    }

    @Test
    void anAttachmentIsUploadedListedDownloadedAndDeleted() throws Throwable {
        byte[] bytes = "hello".getBytes(StandardCharsets.UTF_8);
        // 上传: the path GetDSNPath()&"AttachMent/"&<bill ID>&"/"&<name>, FileCopy, then the row (DBSQLPre)
        String path = App.getConfigPath(env) + "/DSN/" + context.getEnv().getDSNWithNoPrefix() + "/AttachMent/" + BILL_ID + "/a.txt";
        BKMSysBase.SysFileBank_UploadAttachMent(bytes, path, env);
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { "insert into SCM_BillAttachment (SrcBillID, FileName, Path) values (?,?,?)", BILL_ID, "a.txt", path });
        assertEquals(1, listed("BillAttachment", "SrcBillID=" + BILL_ID));
        // 下载 (download reads the row's path)
        assertArrayEquals(bytes, BKMSysBase.downLoadAbsFile(path, false, env));
        // 删除: FileKill, then the row
        BKMSysBase.deleteAbsFile(path, env);
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { "delete from SCM_BillAttachment where SrcBillID=? and Path=?", BILL_ID, path });
        assertFalse(BKMSysBase.isExistAbsFile(path, env));
        assertEquals(0, listed("BillAttachment", "SrcBillID=" + BILL_ID));
    }

    /** A file bank copy (CopyAbsFile) gives the same bytes under the new path. */
    @Test
    void anAttachmentIsCopiedToANewPath() throws Throwable {
        byte[] bytes = "copy".getBytes(StandardCharsets.UTF_8);
        String dir = App.getConfigPath(env) + "/DSN/" + context.getEnv().getDSNWithNoPrefix() + "/AttachMent/" + BILL_ID + "/";
        BKMSysBase.SysFileBank_UploadAttachMent(bytes, dir + "d.txt", env);
        try {
            assertTrue(BKMSysBase.copyAbsFile(dir + "d.txt", dir + "e.txt", env));
            assertArrayEquals(bytes, BKMSysBase.downLoadAbsFile(dir + "e.txt", false, env));
        } finally {
            BKMSysBase.deleteAbsFile(dir + "d.txt", env);
            BKMSysBase.deleteAbsFile(dir + "e.txt", env);
        }
    }

    /** 批量附件 of the sale-order list (BatchAttachment → OpenBatchAttachment) lists the attachments of every bill. */
    @Test
    void theBatchListShowsTheAttachmentsOfSeveralBills() throws Throwable {
        int before = listed("BatchAttachMent", "");
        String sql = "insert into SCM_BillAttachment (SrcBillID, FileName, Path) values (?,?,?)";
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { sql, BILL_ID, "b.txt", "b.txt" });
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { sql, BILL_ID + 1, "c.txt", "c.txt" });
        try {
            assertEquals(before + 2, listed("BatchAttachMent", ""));
        } finally {
            QueryFunctionHelper.doDBSQLPre(env, new Object[] { "delete from SCM_BillAttachment where SrcBillID in (?,?)", BILL_ID, BILL_ID + 1 });
        }
    }

    /** DBQueryPre(column, SQL) with no parameters, over a row DBSQLPre wrote with a literal. */
    @Test
    void aQueryWithoutParametersReadsTheLiteralAsWritten() throws Throwable {
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { "insert into SCM_BillAttachment (SrcBillID, FileName, Path) values (?,'Plan.TXT','p')", BILL_ID + 2 });
        try {
            assertEquals("Plan.TXT", QueryFunctionHelper.doQueryPre(env, new Object[] { "FileName", "select FileName from SCM_BillAttachment where SrcBillID=" + (BILL_ID + 2) }));
        } finally {
            QueryFunctionHelper.doDBSQLPre(env, new Object[] { "delete from SCM_BillAttachment where SrcBillID=?", BILL_ID + 2 });
        }
    }

    @Test
    void theLogListShowsTheRowsOfTheBill() throws Throwable {
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { "delete from SCM_BusinessLog where BillID=?", "" + BILL_ID });
        BusinessLog log = new BusinessLog();
        log.setHeadInfo("单据<销售订单> 单号为SO9");
        log.setOptCaption("删除");
        log.setMetaKey("SaleOrder");
        log.setBillID(BILL_ID);
        log.sendBusinessLog(env);
        assertEquals(1, listed("BillLog", "BillID='" + BILL_ID + "'"));
        BKRowSet rst = context.getDBM().getPrepareResultSet("select LogInfo from SCM_BusinessLog where BillID=?", new Object[] { "" + BILL_ID });
        rst.bkFirst();
        assertTrue(rst.bkGetString(1).contains("删除"), rst.bkGetString(1));
    }
}
