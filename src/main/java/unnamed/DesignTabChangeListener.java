package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 切换标签页时通知主面板当前设计页的活动工具。
 */
final class DesignTabChangeListener implements ChangeListener
{
	private BillDesignTabbedPane tabbedPane;

	DesignTabChangeListener(BillDesignTabbedPane tabbedPane)
	{
		this.tabbedPane = tabbedPane;
	}

	@Override
	public final void stateChanged(ChangeEvent event)
	{
		BillDesignTabbedPane.onSelectedTabChanged(this.tabbedPane, event);
	}
}
