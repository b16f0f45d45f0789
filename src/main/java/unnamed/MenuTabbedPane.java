/*
 * A tabbed pane with tabs on top that exposes the selected tab's component as an IMenuPane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IMenuPane;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * 描述: 带有功能菜单的Tab面板
 */
public final class MenuTabbedPane extends JTabbedPane {

	/**
	 * 构造方法
	 */
	public MenuTabbedPane() {
		super(JTabbedPane.TOP);
	}
	
	/**
	 * 取当前选中的功能菜单面板
	 * @return 当前选中的功能面板实例，如果当前没有选中任何Tab，则返回null
	 */
	public IMenuPane getSelectedMenuPane() {
		int index = getSelectedIndex();
		// Returns null both when no tab is selected and when the selected component does not
		// implement IMenuPane.
		if (index == -1) {
			return null;
		}
		Component comp = getComponentAt(index);
		if (comp != null && comp instanceof IMenuPane) {
			return (IMenuPane) comp;
		}
		return null;
	}
	
}
