package com.vellelia.myerp.billui.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The client formula MapProp2ID (the ID of the dictionary row whose property has a value), answered by the middle
 * tier's MBillFunctionStub (sub-command 2).
 */
class MapProp2IDTest {

    @Test
    void findsTheIDOfADictionaryRowByItsTextCode() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        // the client's shared Env, made before the middle tier's start, as in OperatorTest
        Env env = App.getLocalGlobalEnv();
        Server server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true;
        Request.FACTORY = new RequestFactory();
        env.setServer("127.0.0.1:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setDSN("MYERP");
        env.setDBType(3);
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        try {
            context.getDBM().executeUpdate("delete from T_MATERIAL where ID=9903");
            context.getDBM().executeUpdate("insert into T_MATERIAL (ID, Code, Name) values (9903, 'M9903', 'Bolt')");
            context.getDBM().setComplete();
            assertEquals(9903, new BillUIMiscFunction().eval(null, "MapProp2ID", new Object[] { "Material", "Code", "M9903" }));
        } finally {
            context.getDBM().executeUpdate("delete from T_MATERIAL where ID=9903");
            context.getDBM().setComplete();
            context.close();
            server.stop();
        }
    }
}
