/*
 * Finds and deletes bill commands by name, ignoring case. Deletion first searches the whole menu
 * tree depth-first with isCommandAbsent, and drops a command only when no menu item at any depth
 * names it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;

import java.util.Iterator;

/**
 * 单据菜单命令UTIL
 *
 */
public final class BillMenuCommands {
	/**
	 * Returns the first match in iteration order, or null when nothing matches or the collection
	 * is empty.
	 */
	public static BillCommand findCommand(BillCommandCollection commands, String name) {
		Iterator iterator = commands.iterator();

		while (iterator.hasNext()) {
			BillCommand command = (BillCommand) iterator.next();
			//忽略大小写比较
			if (name.equalsIgnoreCase(command.Name)) {
				return command;
			}
		}

		return null;
	}

	public static void removeCommands(BillMenuTree menuTree, BillCommandCollection commands, Iterator names) {
		while (names.hasNext()) {
			removeCommand(menuTree, commands, (String) names.next());
		}
	}

	public static void removeCommand(BillMenuTree menuTree, BillCommandCollection commands, String name){
		//只有没有任何菜单引用该命令时才删除它
		Iterator menuIterator = menuTree.getAllMenu().iterator();
		if (isCommandAbsent(menuIterator, name)) {
			int i = commands.Count();
			
			//删除第一个同名的命令
			for (int k = 0; k < i; k++) {
				BillCommand command = commands.Item(k);
				if (name.equalsIgnoreCase(command.Name)) {
					// Only the first match is removed; the break also ends the loop before Remove
					// shifts later items under k and leaves the count i stale.
					commands.Remove(k);
					break;
				}
			}
		}
	}

	//递归在所有菜单中查找，结果只有true／false，而不返回找到的结果
	private static boolean isCommandAbsent(Iterator<BillMenuItem> menuItems, String name) {
		while(true) {
			BillMenuItem billMenuItem;
			while (menuItems.hasNext()) {
				billMenuItem = menuItems.next();
				// A match anywhere among the children returns false at once, before this item's
				// own command is checked.
				if (isCommandAbsent(billMenuItem.iterator(), name)) {
					if (name.equalsIgnoreCase(billMenuItem.Command)) {
						return false;
					}
				} else {
					return false;
				}
			}

			return true;
		}
	}
}
