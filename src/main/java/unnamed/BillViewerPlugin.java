/*
 * Plugin that builds a plan model panel in init and returns it as its child form, so the panel is
 * null before init. Caption, plugin type and show-now return fixed values, and UI operations are
 * ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;

public final class BillViewerPlugin implements IPlugin {
	/**
	 * Passed to the panel constructor in init.
	 */
	public int type = 0;
	public PlanModelPanel panel = null;

	public BillViewerPlugin(int type) {
		this.type = type;
	}

	@Override
	public final String getCaption() {
		return null;
	}

	@Override
	public final IChildForm getPanel() {
		return this.panel;
	}

	@Override
	public final int getPluginType() {
		return 0;
	}

	@Override
	public final boolean isShowNow() {
		return false;
	}

	@Override
	public final void runUIOpt(String opt) {
	}

	@Override
	public final void init(Env env, IBillViewerManager viewerManager, String formKey) {
		// The meta table is looked up by form key. The viewer manager must also be an
		// IBillViewerMgr, or the cast throws ClassCastException.
		panel = new PlanModelPanel(env, (IBillViewerMgr) viewerManager, type, BillUIHelp.getMetaTable(formKey));
	}
}
