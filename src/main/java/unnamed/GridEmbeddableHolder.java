/*
 * The constructor takes a command, an embeddable, a property and old and new values but stores
 * none of them.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;

final class GridEmbeddableHolder {
   public GridEmbeddableHolder(GridFieldPropertyCmd command, IGridEmbeddable embeddable, EControlProperty property, Object oldValue, Object newValue) {
   }
}
