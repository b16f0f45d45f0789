/*
 * Subclass of GridPartialRefresh implementing IBillViewer2JsonImpl whose overrides answer false
 * for grid border, toolbar, panel visibility and editability.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.mid.web.billui.IBillViewer2JsonImpl;

public final class BillViewerJsonBase extends GridPartialRefresh implements IBillViewer2JsonImpl {
	protected final boolean isShowGridBorder() {
		return false;
	}

	protected final boolean isShowToolbar() {
		return false;
	}

	protected final boolean isVisibleInPanel(BillMetaUIPanel panel) {
		return false;
	}

	protected final boolean isEditableInPanel() {
		return false;
	}
}
