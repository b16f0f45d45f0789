/*
 * Holds open design panes as tabs, each with a TabCloseHeader as its tab component, and keeps
 * paneMap, an index from pane key to pane, in step with those tabs. addDesignTab and openMetaTable
 * add tabs and register keys, while remove, removeTabAt and closeTabsByKey drop the key along with
 * the tab. closeTabsByKey and closeAllWithConfirm walk the tabs from last to first, so removing
 * one never shifts an index still to be visited. A change listener sends selection changes to
 * onSelectedTabChanged, which tells the main pane which tool the newly selected pane has active.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billform.common.JMultiLineToolTip;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.skin.windows.WindowsTabbedPaneUI;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.TabbedPaneUI;

public final class BillDesignTabbedPane extends JTabbedPane
{
	// 对主面板的引用
	BillDesignMainPane mainPane = null;

	/**
	 * Maps each pane's getKey() to the pane for containsPane and selectPane, so every path that
	 * removes a tab must also remove its key here.
	 */
	private HashMapKeyIgnoreCase paneMap = new HashMapKeyIgnoreCase();

	/**
	 * Prefix for a tab whose pane has unsaved changes: refreshTabTitle turns a stored title
	 * "Order" into "*Order " and back into "Order ".
	 */
	private static String modifiedMarker = "*";

	public BillDesignTabbedPane(BillDesignMainPane _mainPane)
	{
		// Only the WindowsTabbedPaneUI skin is given tab style 1; other look-and-feels keep their
		// default tabs.
		if (getUI() instanceof WindowsTabbedPaneUI)
		{
			((WindowsTabbedPaneUI) getUI()).setTabStyle(1);
		}
		mainPane = _mainPane;
		addChangeListener(new DesignTabChangeListener(this));
	}

	/**
	 * 添加设计标签页并选中
	 */
	public final void addDesignTab(String _title, IDesignPane _pane, IDesignCallback _callback)
	{

		// The new tab goes at the end, so its index equals the count before insertion, and that
		// index is reused for the header and the selection.
		int curIdx = getTabCount();
		insertTab(_title, null, _pane.toComponent(), _title, curIdx);
		TabCloseHeader headerPanel = new TabCloseHeader(this, mainPane, _pane.toComponent(), _callback, _title, 0);
		setTabComponentAt(curIdx, headerPanel);
		this.setSelectedIndex(curIdx);
		paneMap.put(_pane.getKey(), _pane);
		// Must run after setTabComponentAt, because refreshTabTitle finds the tab through the
		// header's content field; a pane that is already modified shows the marker at once.
		refreshTabTitle(_pane, _pane.isModified());
	}

	public final void remove(Component component)
	{
		// Components that are not design panes are removed without touching paneMap.
		if (component instanceof IDesignPane)
		{
			IDesignPane pane = (IDesignPane) component;
			this.paneMap.remove(pane.getKey());
		}
		super.remove(component);
	}

	public final void closeCurrentTab()
	{
		int currentTabn = getSelectedIndex();
		this.removeTabAt(currentTabn);
	}

	public final void removeTabAt(int index)
	{
		// The key is read before super.removeTabAt, after which this index no longer points to the
		// component.
		Component component = getComponentAt(index);
		if (component instanceof IDesignPane)
		{
			IDesignPane pane = (IDesignPane) component;
			this.paneMap.remove(pane.getKey());
		}
		super.removeTabAt(index);
	}

	public final boolean containsPane(String key)
	{
		return this.paneMap.exists(key);
	}

	public final void openMetaTable(BillMetaTable metaTable)
	{
		BillFormDesignPane designPane = new BillFormDesignPane(this.mainPane, BillDesignSetting.getMetaData());
		designPane.loadTable(metaTable);
		addDesignTab(metaTable.Caption, designPane, this.mainPane.getCallback());
	}

	public final void selectPane(String key)
	{
		IDesignPane pane = (IDesignPane) this.paneMap.get(key);
		// An unknown key means paneMap and the tabs are out of step, so this throws instead of
		// silently selecting nothing.
		if (pane == null)
		{
			throw new RuntimeException("\u7a97\u53e3\u96c6\u5408\u5904\u7406\u5f02\u5e38");
		}
		setSelectedComponent(pane.toComponent());
	}

	public final void updateMetaTable(BillMetaTable metaTable)
	{
		// Reloads only the selected tab and assumes it holds a BillFormDesignPane; any other
		// content makes the cast throw ClassCastException.
		TabCloseHeader headerPanel = (TabCloseHeader) getTabComponentAt(getSelectedIndex());
		BillFormDesignPane designPane = (BillFormDesignPane) headerPanel.content;
		designPane.loadTable(metaTable);
	}

	public final void closeTabsByKey(String key)
	{
		if (key == null)
		{
			return;
		}
		// Every tab whose linked table key matches, ignoring case, is closed, not only the first
		// one.
		for (int i = getTabCount() - 1; i >= 0; i--)
		{
			TabCloseHeader headerPanel = (TabCloseHeader) getTabComponentAt(i);
			if ((headerPanel.content instanceof BillFormDesignPane))
			{
				BillFormDesignPane designPane = (BillFormDesignPane) headerPanel.content;
				if (key.equalsIgnoreCase(designPane.getLinkedTable().Key)) // 匹配表名的窗口需关闭
				{
					removeTabAt(i);
				}
			}
		}
	}

	public final void closeAllTabs()
	{
		removeAll();
	}

	// 关闭所有标签，如果有编辑则提示
	public final void closeAllWithConfirm()
	{
		for (int i = getTabCount() - 1; i >= 0; i--)
		{
			IDesignPane curePane = (IDesignPane) getComponentAt(i);
			curePane.endEdit();
			if (curePane.isModified()) // 已经改变过设计才进行询问
			{
				int choose = JOptionPaneEx.showConfirmDialog(this, "\u5f53\u524d\u754c\u9762\u5df2\u4fee\u6539,\u662f\u5426\u4fdd\u5b58\uff01", "\u754c\u9762\u8bbe\u8ba1", JOptionPane.YES_NO_CANCEL_OPTION);
				// Yes saves and then closes, Cancel keeps only this tab open and carries on with
				// the rest, and any other answer closes the tab unsaved.
				if (choose == JOptionPane.YES_OPTION)
				{
					curePane.save();

				} else if (choose == JOptionPane.CANCEL_OPTION)
				{
					continue;
				}
			}
			removeTabAt(i);
		}
	}

	/**
	 * @return true编辑通过，false取消了编辑
	 */
	public final boolean confirmSaveAll()
	{
		// 逐个检查标签，如果有编辑则提示保存
		int count = getTabCount();
		// Unlike closeAllWithConfirm, Cancel here ends the whole pass with false, while panes
		// saved earlier in the loop stay saved and no tab is closed.
		for (int i = count - 1; i >= 0; i--)
		{
			IDesignPane curePane = (IDesignPane) getComponentAt(i);
			curePane.endEdit();
			if (curePane.isModified()) // 已经改变过设计才进行询问
			{
				// Selects the tab before asking, so the dialog appears over the design it refers
				// to.
				setSelectedIndex(i);
				int choose = JOptionPaneEx.showConfirmDialog(this, "\u5f53\u524d\u754c\u9762\u5df2\u4fee\u6539,\u662f\u5426\u4fdd\u5b58\uff01", "\u754c\u9762\u8bbe\u8ba1", JOptionPane.YES_NO_CANCEL_OPTION);
				if (choose == JOptionPane.YES_OPTION)
				{
					curePane.save();

				} else if (choose == JOptionPane.CANCEL_OPTION)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 当前设计条目已经改变，刷新其标签名，增加标示符
	 * 
	 * @param _currentEditPane
	 */
	public final void refreshTabTitle(IDesignPane _currentEditPane, boolean _append)
	{
		int count = getTabCount();
		// The title is always rebuilt from the header's stored title, so repeated calls never
		// stack markers.
		for (int i = 0; i < count; i++)
		{
			TabCloseHeader headerPanel = (TabCloseHeader) getTabComponentAt(i);
			Object uiComponent = headerPanel.content;
			if (_currentEditPane.toComponent() == uiComponent)
			{
				String title = ((TabCloseHeader) getTabComponentAt(i)).title;
				if (_append)
				{
					title = modifiedMarker + title;
				}
				headerPanel.titleLabel.setText(title + " ");
				headerPanel.titleLabel.invalidate();
			}
		}
	}

	public final JToolTip createToolTip()
	{
		// Every tooltip on this pane is a JMultiLineToolTip rather than the default JToolTip.
		JToolTip tip = new JMultiLineToolTip();
		tip.setComponent(this);
		return tip;
	}

	public final String getToolTipText(MouseEvent event)
	{
		String retValue = null;
		// tabForCoordinate gives -1 off any tab; a pane's own tooltip wins, and when it is null
		// the tab tooltip set in insertTab, the title, is shown.
		int i = ((TabbedPaneUI) this.ui).tabForCoordinate(this, event.getX(), event.getY());
		if (i >= 0)
		{
			IDesignPane pane = (IDesignPane) getComponentAt(i);
			retValue = pane.getTooltip();
		}
		if (retValue == null)
			retValue = super.getToolTipText(event);
		return retValue;
	}

	// 切换标签页时通知主面板当前设计页的活动工具
	static void onSelectedTabChanged(BillDesignTabbedPane tabbedPane, ChangeEvent event)
	{
		int selectedIndex = tabbedPane.getSelectedIndex();
		// The index is -1 once no tab is selected, for example after the last tab closes, and then
		// no tool change is fired.
		if (selectedIndex != -1)
		{
			IDesignPane pane = (IDesignPane) tabbedPane.getComponentAt(selectedIndex);
			if (pane.getSourcePanel() != null)
			{
				pane.getSourcePanel();
			}
			tabbedPane.mainPane.fireToolChanged(pane, pane.getActiveToolID());
		}
	}
}
