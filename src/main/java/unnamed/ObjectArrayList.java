/*
 * An untyped ArrayList whose constructor ignores its GridFieldSyncer argument and starts empty.
 */
package unnamed;

import java.util.ArrayList;

public final class ObjectArrayList extends ArrayList
{
   public ObjectArrayList(GridFieldSyncer instance)
   {
   }
}
