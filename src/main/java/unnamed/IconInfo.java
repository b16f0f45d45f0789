/*
 * Mutable pair of an Icon, null by default, and an index starting at 0.
 */
package unnamed;

import javax.swing.Icon;

public final class IconInfo {
   public Icon icon = null;
   public int index = 0;
}
