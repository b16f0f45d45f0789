package com.vellelia.myerp.mid.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.mid.ConfigXMLtoBMC;

import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * The file IDs the middle tier hands to the clients, which keep a cached file while its ID is
 * unchanged.
 */
class SPMTest {

	/**
	 * The compiled forms are rewritten after the IDs were first read (as at a start with changed
	 * bill files): a client asking for one gets the new file's size and time, so its cached copy
	 * is replaced.
	 */
	@Test
	void rewrittenCompiledFormIsListedWithItsNewSizeAndTime() throws Throwable {
		SharedBundle.setServerPath(new File("src/main/webapp").getCanonicalPath());
		SPM.seriCacheMap();
		File bmcDir = new File(SPM.getServerConfigPath(), "Module/SCM/bmc");
		new File(bmcDir, ".lastConfig").delete();
		ConfigXMLtoBMC.configXMLtoBMCAgain();

		File bmc = new File(bmcDir, "Bill_SaleOrder.bmc");
		HashMap ids = new HashMap();
		SerializeUtil.readObjectNotNull(ids, SPM.seriCacheMap("Module/SCM/bmc/Bill_SaleOrder.bmc", "", ""));
		assertEquals(bmc.length() + "_" + bmc.lastModified(), ids.get("module_scm_bmc_bill_saleorder_bmc"));
	}
}
