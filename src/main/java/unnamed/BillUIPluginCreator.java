/*
 * Acts as a factory for bill UI plugins: each call to createPuluin makes a new BillUIPlugin,
 * passes every argument unchanged to openBill, and returns that plugin.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIPlugin;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IPluginCreator;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.ArrayList;

public final class BillUIPluginCreator implements IPluginCreator {
   @Override
   public final IPlugin createPuluin(Env env, IBillViewerMgr viewerMgr, BillMetaLinkedTable linkedTable, ArrayList list, BillViewer viewer, String firstText, String secondText, String thirdText, PluginContext context) {
      BillUIPlugin plugin = new BillUIPlugin();
      // openBill runs before the plugin is returned, so callers always get an already opened
      // instance rather than a blank one.
      plugin.openBill(env, viewerMgr, linkedTable, list, viewer, firstText, secondText, thirdText, context);
      return plugin;
   }
}
