/*
 * Builds the workflow plugin for a bill viewer. It creates the plugin and gives it a new
 * WorkFlowClientForm built from the application environment, the linked table and the viewer
 * manager. It then shows the plugin's panel as a child form and returns the plugin. Any failure
 * along the way is rethrown unchanged, without wrapping.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IPluginCreator;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkFlowClientForm;

import java.util.ArrayList;

public final class WorkFlowPluginCreator implements IPluginCreator {
	
	@Override
	public final IPlugin createPuluin(Env env, IBillViewerMgr secBillViewerMgr, BillMetaLinkedTable bmLinkedTable, ArrayList parentTaskList, BillViewer billViewer, String subSystemKey, String billTypeKey, String wftNameKey, PluginContext pluginContext) {
		try {
			WorkFlowPlugin workFlowPlugin =new WorkFlowPlugin();
			workFlowPlugin.workFlowForm= new WorkFlowClientForm(App.getEnv(null), bmLinkedTable, secBillViewerMgr);
			secBillViewerMgr.showChildForm(workFlowPlugin.getPanel(), false);
			return workFlowPlugin;
		} catch (Throwable d) {
			// The throw keyword lets the method end without a return statement; rethrow itself
			// never returns normally.
			throw rethrow(d);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
