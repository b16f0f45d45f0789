/*
 * Builds the plugin a bill viewer asks for. It maps the run mode to a plugin type, attaches a new
 * PlanModelPanel to a BillViewerPlugin and shows that panel as a child form of the owner before
 * returning the plugin. Any failure, checked or not, leaves unchanged through the rethrow helper,
 * even though the interface method declares no checked exception.
 */
package com.vellelia.myerp.presentation.plan.main;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IPluginCreator;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.PluginContext;
import com.vellelia.myerp.common.midproxy.Env;

import java.util.ArrayList;

import unnamed.BillViewerPlugin;
import unnamed.PlanModelPanel;

public class WGraphPluginCreator implements IPluginCreator {

	@Override
	public IPlugin createPuluin(Env jdoEnv, IBillViewerMgr owner, BillMetaLinkedTable table,
			@SuppressWarnings("rawtypes") ArrayList compTablePropItems, BillViewer billViewer, String pluginName, String runMode,
			String type, PluginContext context) {
		try {
			int pluginType;
			// "Run" in any letter case gives type 0; a null or any other mode gives 1.
			if ((runMode != null) && runMode.equalsIgnoreCase("Run")) {
				pluginType = 0;
			} else {
				pluginType = 1;
			}
			
			BillViewerPlugin billViewerPlugin = new BillViewerPlugin(pluginType);

			billViewerPlugin.panel = new PlanModelPanel(jdoEnv, owner, billViewerPlugin.type, table);
			owner.showChildForm(billViewerPlugin.getPanel(), false);

			return billViewerPlugin;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable unchanged, without wrapping it in a checked exception
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
