/*
 * Its constructor creates an ArrayList and keeps no reference; instances hold no state.
 */
package unnamed;

import java.util.ArrayList;

public final class ListHolder {
   public ListHolder() {
      new ArrayList();
   }
}
