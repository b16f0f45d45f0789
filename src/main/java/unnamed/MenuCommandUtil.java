package unnamed;

import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;

import java.util.Iterator;

/**
 * Command lookups for the menu designer trees, matching names ignoring case.
 */
final class MenuCommandUtil {

	static BillCommand findCommand(BillCommandCollection commands, String commandName) {
		return BillCommandUtil.findCommand(commands, commandName);
	}

	static void removeCommands(MenuTreePanel panel, BillCommandCollection commands, Iterator names) {
		BillCommandUtil.removeCommands(panel, commands, names);
	}

	/**
	 * Removes the first command of that name, but only when no menu item of the tree, at any
	 * depth, still refers to it.
	 */
	static void findAndRemoveCommand(BillMenuTree tree, BillCommandCollection commands, String commandName) {
		if (isUsed(tree.getAllMenu().iterator(), commandName)) {
			return;
		}
		int count = commands.Count();
		for (int i = 0; i < count; i++) {
			if (commandName.equalsIgnoreCase(commands.Item(i).Name)) {
				commands.Remove(i);
				return;
			}
		}
	}

	private static boolean isUsed(Iterator items, String commandName) {
		while (items.hasNext()) {
			BillMenuItem item = (BillMenuItem) items.next();
			if (isUsed(item.iterator(), commandName) || commandName.equalsIgnoreCase(item.Command)) {
				return true;
			}
		}
		return false;
	}
}
