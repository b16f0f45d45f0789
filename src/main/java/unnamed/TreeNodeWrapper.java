/*
 * Tree node whose label, taken from toString, is the display name of the configuration item it
 * wraps.
 */
package unnamed;

import javax.swing.tree.DefaultMutableTreeNode;

final class TreeNodeWrapper extends DefaultMutableTreeNode {

	public TreeNodeWrapper(AbstractConfigItem item) {
      super(item);
   }

   @Override
   public final String toString() {
      AbstractConfigItem item = (AbstractConfigItem)getUserObject();
      return item.getDisplayName();
   }
}
