/*
 * Plugin that supplies one BillViewerChildPanel as its form. The panel is built in init, so
 * getPanel returns null until init has run. The caption, plugin type 0, empty UI options and not
 * showing at once are fixed answers.
 */
package unnamed;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;

public final class BillViewerPlugin2 implements IPlugin {
	private BillViewerChildPanel panel;

	@Override
	public final IChildForm getPanel() {
		return this.panel;
	}

	@Override
	public final String getCaption() {
		return null;
	}

	@Override
	public final int getPluginType() {
		return 0;
	}

	@Override
	public final void runUIOpt(String optKey) {
	}

	@Override
	public final boolean isShowNow() {
		return false;
	}

	@Override
	public final void init(Env env, IBillViewerManager viewerManager, String key) {
		// The viewer manager is cast to IBillViewerMgr, so init throws ClassCastException for any
		// other IBillViewerManager implementation.
		this.panel = new BillViewerChildPanel(env, (IBillViewerMgr) viewerManager, key);
	}
}
