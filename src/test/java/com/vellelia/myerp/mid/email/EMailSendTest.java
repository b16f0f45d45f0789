package com.vellelia.myerp.mid.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * Sending a mail through the middle tier's sendemailtoserver: refused while the operator has no settings
 * saved, then sent to a GreenMail SMTP server with the settings saved through the form MailConfig.
 */
class EMailSendTest {

    private static final int OPERATOR = 9917;

    private static Server server;
    private static MBillContext context;
    private static GreenMail smtp;

    @BeforeAll
    static void start() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        context.getEnv().setOperatorID(OPERATOR);
        context.getEnv().setRoleID(1);
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        smtp.setUser("erp@myerp.test", "erp", "secret");
    }

    @AfterAll
    static void stop() throws Throwable {
        context.getDBM().executePrepareUpdate("delete from SCM_peizhiyoujianHead where caozuoId=?", new Object[] { String.valueOf(OPERATOR) });
        context.getDBM().setComplete();
        context.close();
        server.stop();
        smtp.stop();
    }

    private static Object send() {
        return new EMailFormula().eval(context, "sendemailtoserver",
                new Object[] { "erp@myerp.test", "someone@myerp.test", "", "MyERP", "hello", "" });
    }

    @Test
    void sendNeedsSavedSettingsAndReachesTheServer() throws Throwable {
        Throwable refused = assertThrows(Throwable.class, EMailSendTest::send);
        assertTrue(String.valueOf(refused.getMessage()).contains("没有配置邮件服务"), refused.getMessage());

        BillDocument settings = new BillDocument(context.getEnv(), context.getMetaTable("MailConfig"));
        settings.reset();
        settings.SetFieldValueByKey("yonghuming", "erp");
        settings.SetFieldValueByKey("mima", "secret");
        settings.SetFieldValueByKey("senderhost", "127.0.0.1");
        settings.SetFieldValueByKey("senderport", String.valueOf(smtp.getSmtp().getPort()));
        settings.SetFieldValueByKey("dianziyoujiandizhi", "erp@myerp.test");
        settings.SetFieldValueByKey("moren", "1");
        settings.SetFieldValueByKey("caozuoId", String.valueOf(OPERATOR));
        BillDocumentArray docs = new BillDocumentArray(context.getEnv());
        docs.init(1);
        docs.setDocument(0, settings);
        MBillOperation.MidOperation(context, "Save", 0, docs);
        context.getDBM().setComplete();

        assertEquals("发送成功", send());
        assertEquals(1, smtp.getReceivedMessages().length);
        assertEquals("MyERP", smtp.getReceivedMessages()[0].getSubject());
    }
}
