/*
 * Builds explorer popup menus from an array of action codes. Each code maps to a fixed label, and
 * each item reports its code to the supplied listener through its own item listener.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.explorer.node.PopupMenuActionListener;

import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ExplorerPopupMenus {
	/**
	 * Keys are Integer action codes from 1 to 17. Code 0 is kept for separators and is never
	 * looked up here.
	 */
	private static Hashtable labels;

	static {
		(ExplorerPopupMenus.labels = new Hashtable()).put(1, "打开");
		ExplorerPopupMenus.labels.put(2, "新建");
		ExplorerPopupMenus.labels.put(3, "删除");
		ExplorerPopupMenus.labels.put(4, "打开文件");
		ExplorerPopupMenus.labels.put(5, "打开文件所在目录");
		ExplorerPopupMenus.labels.put(6, "新增java源文件");
		ExplorerPopupMenus.labels.put(7, "引入界面jar");
		ExplorerPopupMenus.labels.put(8, "引入服务器jar");
		ExplorerPopupMenus.labels.put(9, "属性");
		ExplorerPopupMenus.labels.put(10, "新建表单");
		ExplorerPopupMenus.labels.put(12, "新建数据映射");
		ExplorerPopupMenus.labels.put(13, "新建数据源定义");
		ExplorerPopupMenus.labels.put(11, "新建流程图");
		ExplorerPopupMenus.labels.put(14, "新建业务模型图");
		ExplorerPopupMenus.labels.put(15, "新建分组");
		ExplorerPopupMenus.labels.put(16, "新建马甲");
		ExplorerPopupMenus.labels.put(17, "生成马甲映射");
	}

	public static JPopupMenu buildMenu(final int[] array, final PopupMenuActionListener popupMenuActionListener) {
		final JPopupMenu popupMenu = new JPopupMenu();
		for (final int n : array) {
			// For example, {1, 0, 3} gives the open item, a separator and the delete item. A code
			// with no label gives a menu item with null text rather than an error.
			if (n == 0) {
				popupMenu.addSeparator();
			} else {
				final JMenuItem menuItem;
				(menuItem = new JMenuItem((String) ExplorerPopupMenus.labels.get(n))).addActionListener(new PopupMenuItemListener(popupMenuActionListener, n));
				popupMenu.add(menuItem);
			}
		}
		return popupMenu;
	}
}
