package com.vellelia.myerp.mid.BillMidBiz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A message sent by one operator arrives unread in the other's inbox and is counted as new until he opens it.
 */
class MMessageTest {

    private static final int SENDER = 9923;
    private static final int RECEIVER = 9924;

    private static Server server;
    private static MBillContext sender;
    private static MBillContext receiver;

    private static MBillContext context(int operator) throws Throwable {
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        context.getEnv().setOperatorID(operator);
        return context;
    }

    @BeforeAll
    static void start() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        sender = context(SENDER);
        receiver = context(RECEIVER);
    }

    @AfterAll
    static void stop() throws Throwable {
        sender.getDBM().executePrepareUpdate("delete from scm_messagedtl where receiveuserid=?", new Object[] { RECEIVER });
        sender.getDBM().executePrepareUpdate("delete from scm_messagehead where senduserid=?", new Object[] { SENDER });
        sender.getDBM().setComplete();
        sender.close();
        receiver.close();
        server.stop();
    }

    @Test
    void sentMessageArrivesUnreadAndIsReadWhenOpened() throws Throwable {
        int headID = MMessage.SendMessage(sender, new Integer[] { RECEIVER }, new BKDate(), 0, "hello", "body");

        assertEquals(1, MMessage.GetNewMessageNumber(receiver));
        BKRowSet inbox = MMessage.GetMessageList(receiver, MMessage.GML_RECEIVE);
        inbox.bkFirst();
        assertEquals(headID, inbox.bkGetInt("headid"));
        assertEquals("hello", inbox.bkGetString("messagetopic"));

        MMessage.OpenMessage(receiver, headID);
        assertEquals(0, MMessage.GetNewMessageNumber(receiver));
    }
}
