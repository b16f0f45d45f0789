package com.vellelia.myerp.tools.FinanceInterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;

/**
 * 会计科目 of the accounting export (frmOutput.commit) with an account of 往来 analysis: the dealer archive
 * (往来户, WLDW.TXT) holds the dealers saved under the login's corporation.
 */
class AssistTxtFileTest {

    @Test
    void writesDealerArchive(@TempDir Path dir) throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Env env = App.getLocalGlobalEnv(); // the client's env, which its login fills
        Server server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true; // as in the client's JVM (the middle tier's start cleared it)
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setCorpID(996);
        env.setOperatorID(1);
        env.setRoleID(1);
        env.setRoleList("1");
        String[] cleanUp = { "delete from ERA_Account where ID=9961", "delete from CP_DLR where Code='WT1'" };
        try {
            for (String sql : cleanUp) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            BillMidLib.MBillContext_DBQuery("insert into ERA_Account (ID, Code, Name, Direction, CorpID, Level, IsDealer)"
                    + " values (9961, '1122', '应收账款', 1, 996, 1, 1)", env);
            // the dealer as its dictionary saves it: 新增, 代码, 名称, 保存
            BillViewer dealer = new BillViewer(null, null, new BillDocument(env, BillUIHelp.getMetaTable("Dealer")), false);
            dealer.UIOperation("DicNew");
            dealer.setValue("Code", "WT1");
            dealer.setValue("Name", "华东公司");
            dealer.UIOperation("DicSave");

            modOutput.SplitMCurrency(202607, 202607, "工业", dir.toString(), "0;1", env, null);
            assertTrue(modOutput.KJKMTxtFile(env) && modOutput.AssistTxtFile(env));
            String kjkm = Files.readString(dir.resolve("KJKM.TXT"), StandardCharsets.UTF_8);
            assertTrue(kjkm.contains("\"1122\"\t\"应收账款\"\t1\t\"1\"\t\"/往来户\""), kjkm);
            assertEquals("\"WT1\"\t\"华东公司\"\r\n", Files.readString(dir.resolve("WLDW.TXT"), StandardCharsets.UTF_8));
        } finally {
            for (String sql : cleanUp) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            server.stop();
        }
    }
}
