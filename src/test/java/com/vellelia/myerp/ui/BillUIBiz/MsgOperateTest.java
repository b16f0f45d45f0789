package com.vellelia.myerp.ui.BillUIBiz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 消息: on an open message, 下一条 shows the inbox's next read message, whose 主题 and 内容 hold a brace of
 * their own, with them.
 */
class MsgOperateTest {

    private static final int OPERATOR = 9941; // an operator with no messages of his own on the server

    private static Server server;
    private static Env env;

    @BeforeAll
    static void start() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        env = App.getLocalGlobalEnv(); // the client's env, which its login fills
        server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true; // as in the client's JVM (the middle tier's start cleared it)
        DataConstant.isWebCall.set(true); // the in-memory forms: no Swing form is built headless
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setCorpID(999);
        env.setOperatorID(OPERATOR);
        env.setRoleID(1);
        env.setRoleList("1");
    }

    @AfterAll
    static void stop() throws Throwable {
        DataConstant.isWebCall.remove();
        server.stop();
    }

    /** The inbox's item of a read message, as the client makes it from the server's row. */
    private static void inInbox(int id, String text) throws Throwable {
        ClsMsgItem item = new ClsMsgItem();
        item.setMsgID(id);
        item.setMsgTopic(text);
        item.setMsgBody(true, "Normal:" + text); // as the client's SendMessage stores a plain message
        item.setSendItem(false);
        item.setReciverView(1);
        ClsMsgClient.getInstance(env).getMessageInbox(env).put("" + id, item);
    }

    @Test
    void nextShowsTheNextMessageWithItsTopicAndBody() throws Throwable {
        inInbox(994101, "Thanks :-}");
        BillViewer message = new BillViewer(null, null, new BillDocument(env, BillUIHelp.getMetaTable("MsgOperate")), false);
        message.setMbShowed(true); // on screen: each operation's show refreshes the form, no window manager
        message.getUIExp().evaluate("ExtraValueSet({MsgStatus},{INBOX})+ExtraValueSet({MsgNextKey},{994101})", "");

        message.UIOperation("Next");

        assertEquals("Thanks :-}", message.getUIValue("Topic"));
        assertEquals("Thanks :-}", message.getUIValue("Body"));
    }
}
