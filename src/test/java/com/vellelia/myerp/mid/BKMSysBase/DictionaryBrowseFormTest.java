package com.vellelia.myerp.mid.BKMSysBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The "..." button of a dictionary cell (SaleOrder's 物料) opens the built-in form DicTreeBlur, which the client
 * downloads from the middle tier (configDownload); the empty built-in failed in BillMetaLinkedTable.writeExternal.
 */
class DictionaryBrowseFormTest {

    @Test
    void theBrowseFormOfADictionaryCellComesFromTheMiddleTier() throws Throwable {
        // the licence check of the middle-tier calls (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        try {
            byte[] bytes = SysFileBank.configDownload(context, "DicTreeBlur", "", 0);
            BillMetaLinkedTable form = new BillMetaLinkedTable(context.getBillMetaData().MetaTables);
            SerializeUtil.readObjectNotNull(form, bytes);
            assertEquals(EBillTableType.ebttMultiBill, form.TableType);
            // the tree of the dictionary the browsed field names, and 确定 puts the chosen item into that field
            assertEquals("=GetDicBrowseItemKey()", form.getUIGrid(0).itemKey);
            assertTrue(form.getUIOpt("OK").runAsExp.contains("SetTreeReturnID(GetVariable(DicTreeFieldKey))"));
        } finally {
            context.close();
            server.stop();
        }
    }
}
