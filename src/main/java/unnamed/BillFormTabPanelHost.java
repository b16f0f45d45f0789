/*
 * Wraps a BillFormTabPanel in a JYIGOPanel so it can be hosted as a panel, and getPanel returns
 * the wrapped tab panel.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.panel.IPanelHostImpl;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Graphics;

/**
 * @说明 将{@link BillFormTabPanel}封装在{@link JYIGOPanel}中
 */
public final class BillFormTabPanelHost extends JYIGOPanel implements
		IPanelHostImpl {
	
	private BillFormTabPanel tabPanel = null;

	/**
	 * 构造函数
	 * 
	 * @param panel
	 *            {@link BillFormTabPanel}
	 */
	public BillFormTabPanelHost(BillFormTabPanel panel) {
		this.tabPanel = panel;
	}

	@Override
	public final void paint(Graphics g) {
		if (!App.canPaint()) {
			return;
		}
		try {
			super.paint(g);
			// Tabs are painted after the base panel so they appear on top of it. Painting is
			// skipped while App.canPaint() returns false, and any error is logged rather than
			// thrown.
			tabPanel.paintTabs(g);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	@Override
	public final IBillFormPanel getPanel() {
		return this.tabPanel;
	}
}
