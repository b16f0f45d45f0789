package com.vellelia.myerp.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.common.QueryFunctionHelper;
import com.vellelia.myerp.common.BillCommonTools;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;

/**
 * The main window's System menu against a real middle tier, as the desktop client runs it: log off
 * (MDIMainObject's 注销 runs BillCommonTools.cleanup) and change password (the shipped SetPassWord form).
 */
class SystemMenuTest {

    @TempDir
    static Path cacheDir;

    private static Server server;
    private static String serverName;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // The login behind the licence check (only in tests).
        System.setProperty("3490134879492992357", "linux");
        // The client's own Env, made before the middle tier's start turns this JVM into a web middle tier
        // (whose global Env keeps no session or password of its own).
        Env clientEnv = App.getLocalGlobalEnv();
        server = MidSrvMain.start(0, "src/main/webapp");
        // This JVM is the desktop client too (the web application start set the in-process mode).
        DataConstant.STARTWITHAPP = true;
        Request.FACTORY = new RequestFactory();
        PathUtil.PATHUTIL = () -> cacheDir.toString();
        serverName = "localhost:" + server.getConnectors()[0].getLocalPort();
        clientEnv.setServer(serverName);
        clientEnv.setService("yigo");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    /** As the login dialog's OK, taking over a session the operator left open elsewhere (another test's). */
    private static void login(String password) throws Throwable {
        assertTrue(Login.doLoginKillOld(serverName, "MYERP", 999, "", "ADMINISTRATOR", password, 1, true, 3, 1, "系统管理员"));
    }

    private static int loginRows(int sessionID) throws Throwable {
        return BKMSysBase.SysLoginV8_Query("select SessionID from S_Login where SessionID=" + sessionID,
                App.getGlobalEnv()).bkSize();
    }

    @Test
    void logOffEndsTheSessionOnTheMiddleTier() throws Throwable {
        login("test");
        int sessionID = App.getGlobalEnv().getSessionID();
        assertEquals(1, loginRows(sessionID));

        BillCommonTools.cleanup(serverName);

        assertEquals(0, App.getGlobalEnv().getSessionID(), "the next start asks for a login");
        assertEquals(0, loginRows(sessionID));
    }

    @Test
    void passwordChangedByTheShippedFormHoldsAtTheNextLogin() throws Throwable {
        login("test");
        Env env = App.getGlobalEnv();
        // The form comes from the middle tier (an empty one failed in BillMetaLinkedTable.writeExternal).
        BillMetaLinkedTable form = BillUIHelp.getMetaTable("SetPassWord");
        assertEquals(EBillTableType.ebttMultiBill, form.TableType);
        // Its OK checks the old password against what the login kept ...
        assertEquals(PwdEncryptor.encryptPWD("test", env), env.getEnvValue("_userPassword"));
        assertNotEquals(PwdEncryptor.encryptPWD("wrong", env), env.getEnvValue("_userPassword"));
        // ... and runs its DBSQLPre update with the encrypted new password and the operator.
        Matcher update = Pattern.compile("DBSQLPre\\(\\{([^}]*)\\}").matcher(form.getUIOpt("OK").runAsExp);
        assertTrue(update.find());
        int operatorID = env.getOperatorID();
        QueryFunctionHelper.doDBSQLPre(env, new Object[] { update.group(1), PwdEncryptor.encryptPWD("abc1", env), operatorID });
        try {
            BillCommonTools.cleanup(serverName);
            login("abc1");
            assertTrue(App.getGlobalEnv().getSessionID() > 0);
        } finally {
            QueryFunctionHelper.doDBSQLPre(env, new Object[] { update.group(1), PwdEncryptor.encryptPWD("test", env), operatorID });
            BillCommonTools.cleanup(serverName);
        }
    }
}
