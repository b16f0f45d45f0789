package com.vellelia.myerp.mid.BillMidLib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.midproxy.Env;

import org.junit.jupiter.api.Test;

import unnamed.MidBillContext;

/**
 * A sub-context of an in-process request context (as CDBRights.getRightsFilter builds one to
 * initialize a dictionary) carries that context's MapRequest, which has no context path: it
 * answers the global service, as its parent does, without asking LoginCenter.getServiceName.
 */
class MBillContextServiceNameTest {

    @Test
    void aSubContextOfAnInProcessContextAnswersTheGlobalService() {
        String service = Env.getGService();
        Env.setGService("yigo");
        try {
            MBillContext sub = new MBillContext(new MidBillContext(new Env()));
            assertEquals("yigo", sub.getServiceName());
        } finally {
            Env.setGService(service);
        }
    }
}
