/*
 * Defines a rowset filter that matches a BaseRow or field values and exposes its IndexFilter
 * array.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.IndexFilter;
import com.sun.rowset.internal.BaseRow;

public interface RowSetFilter {
  public boolean matches(BaseRow row);

  public boolean matchesAny(String[] fieldValues);

  public IndexFilter[] getFilters();
}
