package com.vellelia.myerp.billui.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 物料: the user clicks a material in the tree, 修改, types another 名称 and 取消: the form shows the
 * material's stored 代码 and 名称 again, read-only, and nothing is written. 修改, another 名称 and 保存:
 * the new 名称 is stored, the form still shows the material with it, read-only.
 */
class MaterialDictionaryEditTest {

    private static String storedName(Env env) throws Throwable {
        BKRowSet rows = BillMidLib.MBillContext_DBQuery("select Name from T_MATERIAL where ID=9958", env);
        rows.bkFirst();
        return rows.bkGetString(1);
    }

    @Test
    void cancelShowsTheStoredMaterialAndSaveStoresTheNewName() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Env env = App.getLocalGlobalEnv(); // the client's env, which its login fills
        Server server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true; // as in the client's JVM (the middle tier's start cleared it)
        // The Swing form cannot be built headless (its grid takes a DropTarget): the form is the in-memory
        // one of the factories the middle tier installed, whose controls paint nothing on a web call.
        DataConstant.isWebCall.set(true);
        try {
            env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
            env.setService("yigo");
            env.setCorpID(999);
            env.setOperatorID(1);
            env.setRoleID(1);
            env.setRoleList("1");
            BillMidLib.MBillContext_DBQuery("delete from T_MATERIAL where ID=9958 or Code='MDE58'", env);
            // a top-level material as a save leaves it: after the last node of the nested set
            BillMidLib.MBillContext_DBQuery("insert into T_MATERIAL (ID, Code, Name, CorpID, NodeType, Status, Level,"
                    + " TLeft, TRight, ParentID) select 9958, 'MDE58', '螺栓', 999, 0, 0, 1, max(TRight)+1, max(TRight)+2, 0"
                    + " from T_MATERIAL", env);

            // the menu's open: the entry operation, ShowBill()+InitDic() on the tree of the top-level materials
            BillDocument doc = new BillDocument(env, BillUIHelp.getMetaTable("Material"));
            BillViewer viewer = new BillViewer(null, null, doc, false);
            viewer.setMbShowed(true); // on screen: each operation's show refreshes the form, no window manager
            viewer.execEntryuiOperation(null, doc);
            assertTrue(viewer.getBillUIForm().isReadOnly());
            int row = 1;
            while (ModDictionary.getRowID(viewer.BFUI(), row) != 9958) {
                row++;
            }
            // a click on the row: it becomes the active row of the tree and the grid's EventClick runs
            viewer.setActiveGrid(0);
            viewer.setActiveRow(row);
            viewer.getUIExp().evaluate(viewer.getMetaTable().getUIGrid(0).EventClick, "点击");
            assertEquals("螺栓", viewer.getUIValue("Name"));

            viewer.UIOperation("DicModify");
            viewer.setValue("Name", "螺母");
            viewer.UIOperation("DicCancel");
            assertEquals("MDE58", viewer.getUIValue("Code"));
            assertEquals("螺栓", viewer.getUIValue("Name"));
            assertTrue(viewer.getBillUIForm().isReadOnly(), "取消 leaves the form read-only");
            assertEquals("螺栓", storedName(env));

            viewer.UIOperation("DicModify");
            viewer.setValue("Name", "垫圈");
            viewer.UIOperation("DicSave");
            assertEquals("垫圈", storedName(env));
            assertEquals("MDE58", viewer.getUIValue("Code"));
            assertEquals("垫圈", viewer.getUIValue("Name"));
            assertTrue(viewer.getBillUIForm().isReadOnly(), "保存 leaves the form read-only");
        } finally {
            DataConstant.isWebCall.remove();
            server.stop();
        }
    }
}
