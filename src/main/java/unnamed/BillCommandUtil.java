/*
 * Looks up and prunes bill commands by name, comparing names case-insensitively. removeCommands
 * feeds each name from a caller's iterator to removeCommand, which first walks the whole menu tree
 * under the panel's rootMenu and deletes the command from the collection only when no menu item at
 * any depth refers to it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;

import java.util.Iterator;

public final class BillCommandUtil
{
  /**
   * Returns the first command whose Name matches, or null when none does; commandName must not be
   * null, while a command with a null Name simply never matches.
   */
  public static BillCommand findCommand(BillCommandCollection commandCollection, String commandName)
  {
    for (Iterator iterator = commandCollection.iterator(); iterator.hasNext(); ) {
      BillCommand command = (BillCommand)iterator.next();
      if (commandName.equalsIgnoreCase(command.Name)) {
        return command;
      }

    }

    return null;
  }

  public static void removeCommands(MenuTreePanel menuTreePanel, BillCommandCollection commandCollection, Iterator iterator)
  {
    while (iterator.hasNext()) {
      // The iterator must yield Strings; any other element makes this cast throw
      // ClassCastException.
      String commandName = (String)iterator.next();
      removeCommand(menuTreePanel, commandCollection, commandName);
    }
  }

  public static void removeCommand(MenuTreePanel menuTreePanel, BillCommandCollection commandCollection, String commandName)
  {
    Iterator menuIterator = menuTreePanel.rootMenu.iterator();
    boolean noMenuUsesCommand = noMenuUsesCommand(menuIterator, commandName);
    if (noMenuUsesCommand) {
      int count = commandCollection.Count();
      for (int j = 0; j < count; j++) {
        BillCommand command = commandCollection.Item(j);
        if (commandName.equalsIgnoreCase(command.Name)) {
          // Only the first match is removed; a later duplicate with the same name stays in the
          // collection.
          commandCollection.Remove(j);
          return;
        }
      }
    }
  }

  private static boolean noMenuUsesCommand(Iterator iterator, String commandName)
  {
    while (iterator.hasNext()) {
      BillMenuItem menuItem = (BillMenuItem)iterator.next();
      // Depth-first search: an item's children are checked before the item itself, and an empty
      // iterator yields true.
      boolean noMenuUsesCommand = noMenuUsesCommand(menuItem.iterator(), commandName);
      if (!noMenuUsesCommand) {
        return false;
      }
      if (commandName.equalsIgnoreCase(menuItem.Command)) {
        return false;
      }
    }
    return true;
  }
}
