package com.vellelia.myerp.workflow.engine.participator;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The workflow's role dictionary (BillMetaWorkflowSetting Role = OperatorRole), as the designer's
 * participant dialog (字典设置 → 操作员角色) reads it from the middle tier: it lists the roles, so the
 * role ADMIN can be picked as a participant.
 */
class OperatorRoleDictionaryTest {

	@Test
	void listsTheRoles() throws Throwable {
		// the licence check that the middle tier runs on a count of calls
		System.setProperty("3490134879492992357", "linux");
		Server server = MidSrvMain.start(0, "src/main/webapp");
		try {
			DataConstant.STARTWITHAPP = true;
			Request.FACTORY = new RequestFactory();
			Env.setGServer("localhost:" + server.getConnectors()[0].getLocalPort());
			Env.setGService("yigo");
			Env env = new Env();
			env.setOperatorID(1);
			env.setRoleID(1);
			IDictionary roles = BKDictionarys.INSTANCE.getDictionaryInstance(env, "OperatorRole");

			Integer[] ids = roles.getChildren(0, null, EnumItemMatchMask.eimmDefualt);
			assertTrue(Arrays.asList(ids).contains(1), Arrays.toString(ids));
			assertTrue(roles.getItemCaption(1, null).contains("ADMIN"), roles.getItemCaption(1, null));
		} finally {
			server.stop();
		}
	}
}
