/*
 * Presents one panel of a bill viewer as a tab, addressed by its panel key. Each call looks the
 * panel up again in the viewer's panel container rather than holding it. Caption changes go to the
 * panel itself, and visibility changes are handed to BillUIForm.doSetTabVisible.
 */
package unnamed;

import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.dev.ui.ITab;

public final class BillTabAdapter implements ITab
{
	private final BillViewer viewer;
	
	private final String panelKey;
	
	public BillTabAdapter(final BillViewer viewer, final String panelKey) {
		this.viewer = viewer;
		this.panelKey = panelKey;
	}
	
	@Override
	public final void setCaption(final String caption) {
		final String current;
		// Returns early when the caption is unchanged, so the parent's tab layout is not redone
		// for nothing.
		if ((current = this.getCaption()) != null && current.equals(caption)) {
			return;
		}
		final PanelContainer container = this.viewer.BFUI().getPanelContainer();
		final IBillFormPanel panel;
		if ((panel = container.getPanel(this.panelKey)) != null) {
			final IBillFormPanel parentPanel;
			// The title is only set when the panel sits inside a parent panel. That parent's tab
			// layout is then rebuilt so the tab header shows the new title.
			if ((parentPanel = panel.getParentPanel()) != null) {
				panel.setTitle(caption);
				parentPanel.layoutTabPanel();
			}
		}
	}
	
	@Override
	public final String getCaption() {
		final PanelContainer container = this.viewer.BFUI().getPanelContainer();
		final IBillFormPanel panel = container.getPanel(this.panelKey);
		return panel.getTitle();
	}
	
	@Override
	public final void setVisible(final boolean b) {
		try {
			BillUIForm.doSetTabVisible(this.viewer, this.viewer.BFUI().getPanelContainer(), this.panelKey, b);
		}
		catch (Throwable $ex) {
			throw rethrow($ex);
		}
	}

	/**
	 * Throws any Throwable unchanged, checked or not, by casting it to a type parameter the
	 * compiler infers as unchecked. This lets callers avoid a throws clause.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T)thrown;
	}
}
